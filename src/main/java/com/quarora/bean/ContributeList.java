/*
 * Non-serializable holder pairing a StausContribute status, a non-static inner class needing an
 * enclosing instance, with a ContriButeRole list.
 */
package com.quarora.bean;

import java.util.ArrayList;

public class ContributeList{
	public StausContribute status;
	public class StausContribute{
		public String surplus_time;//时间
        public String modify_status;//状态，0：编辑  1：只读
    }

    public ArrayList<ContriButeRole> list;
}
