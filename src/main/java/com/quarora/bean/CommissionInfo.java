package com.quarora.bean;

import java.io.Serializable;

public class CommissionInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String commission;//提成
	public String role_name;//roleId:1 词曲 rolename:roleId:7 词 roleId:6曲
	public String copyright_percent;
}
