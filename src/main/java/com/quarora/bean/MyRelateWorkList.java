/*
 * Serializable holder splitting LyricsWork items into two lists, enable_submit and disable_submit.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyRelateWorkList implements Serializable{
	private static final long serialVersionUID = 1L;
	public ArrayList<LyricsWork> enable_submit;
	public ArrayList<LyricsWork> disable_submit;
}
