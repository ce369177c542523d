/*
 * Holds one lyric work with its name, introduction, co-author name and buyout prices. It also
 * turns the work's status code into display text and a color string. Both methods test the same
 * codes, 1 to 8, so a new status needs an entry in each.
 */
package com.quarora.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class SongWordItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String work_name;
	public String status; //1为编辑中,2为等待我确认,3为审核中,4为审核未通过,5为出售中,6为合约到期，请您续约，7为暂停出售,8为让词人确认
	public String introduce;
	public String other_signature_name; //有合作者的署名 
	public String buyout_lyric_price;
	public String buyout_song_price;

    public String have_lyric;

	
	/**
	 * An unknown, null or empty status gives an empty string. For status 8 the co-author's name
	 * goes into the text: "X" gives "等待X确认". An empty or null name falls back to the generic text.
	 */
	public String getStatusText() {
		String ret = "";

		if ("1".equals(status))
			ret = "编辑中";
		else if ("2".equals(status))
			ret = "等待我确认";
		else if ("3".equals(status))
			ret = "审核中";
		else if ("4".equals(status))
			ret = "审核未通过";
		else if ("5".equals(status))
			ret = "出售中";
		else if ("6".equals(status))
			ret = "合约到期，请您续约";
		else if ("7".equals(status))
			ret = "暂停出售";
		else if ("8".equals(status)) {
			if(TextUtils.isEmpty(other_signature_name)){
				ret = "等待作者确认";
			}else {
				ret = "等待" + other_signature_name + "确认";
			}
		}

		return ret;
	}
	
	/**
	 * Returns a hex color string, or an empty string for unknown codes. Several codes share one
	 * color, and only code 7 uses an eight-digit value.
	 */
	public String getStatusColor() {
		String color = "";

		//1为编辑中,2为等待我确认,3为审核中,4为审核未通过,5为出售中,6为合约到期，请您续约,7为暂停出售,8为让词人确认
		if ("1".equals(status))
			color = "#58afc4";
		else if ("2".equals(status))
			color = "#f11717";
		else if ("3".equals(status))
			color = "#f29d49";
		else if ("4".equals(status))
			color = "#f11717";
		else if ("5".equals(status))
			color = "#58afc4";
		else if ("6".equals(status))
			color = "#f11717";
		else if ("7".equals(status))
			color = "#33000000";
		else if ("8".equals(status))
			color = "#58afc4";

		return color;
	}
}
