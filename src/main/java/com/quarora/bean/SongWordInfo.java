/*
 * Wraps a single list of SongWordItemInfo works under the key my_relate_work_list.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SongWordInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public ArrayList<SongWordItemInfo> my_relate_work_list;
}
