/*
 * Plain holder for a user's uid, display name, head image and level, filled empty or all at once.
 */
package com.quarora.bean;

public class IMUser {
	public String uid;
	public String displayname;
	public String headimg;
	public String level;

	public IMUser() {
	}

	public IMUser(String uid, String displayname, String headimg, String level) {
		this.uid = uid;
		this.displayname = displayname;
		this.headimg = headimg;
		this.level = level;
	}
}
