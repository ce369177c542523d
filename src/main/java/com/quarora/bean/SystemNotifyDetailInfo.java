/*
 * Holds the body of one notice: a header string, then lists of content entries and footer entries.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SystemNotifyDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String header;
    public ArrayList<ContentInfo> content;
    public ArrayList<FooterInfo>footer;

}
