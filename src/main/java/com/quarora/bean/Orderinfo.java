/*
 * Serializable holder of twelve public strings, from type to team_id, plus a nested UserInfo user
 * and a TeamOrder team.
 */
package com.quarora.bean;

import java.io.Serializable;

public class Orderinfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String type;
	public String order_no;
	public String deadline;
	public String name;
	public String jobs;
	public String status;
	public String is_manager;
	public String is_comment;
	public String last_days;
	public String role;
	public String settlement_state;
	public String team_id;
	
	public UserInfo user;
	public TeamOrder team;
}
