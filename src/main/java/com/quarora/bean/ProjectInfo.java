/*
 * Holds one project record with every value kept as a string, plus its author as a UserInfo, a
 * list of interested users and arrays of image and thumbnail addresses. It has no logic. Flags
 * such as close and type are string codes, so a missing value stays null rather than reading as 0.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id ;
        public String uid ;
        public String close;//1为禁止投稿,0为可以投稿
        public String mtime ;
        public String message ;
        public String type ;//类型1为可以在分享的时候显示，0为不能
        public String price; //用户被邀请时的价格
        public String Time;
        public String best;
        public String del;
        public UserInfo user;
        public String EnjoyCount;
        public String Position;
        public String PhotoCount;
        public String Text;
        public String stateMsg;
        public String enjoy;
        public String status;
        public String tougaocount;
        public ArrayList<UserInfo> interested;
        public String[] images;
        public String[] thumbImages;
        public String[] level_need;//等级最低要求
        public String tougao_total;
        public String tougao_enjoy;
        public String tougao_count;
}
