/*
 * Serializable holder of three public strings: content, team_name and list_image, with no
 * behavior.
 */
package com.quarora.bean;

import java.io.Serializable;

public class IMTeamInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String content;//"任务3详情",
	public String team_name;//"团队版 啥啥啥",
	public String list_image;

}
