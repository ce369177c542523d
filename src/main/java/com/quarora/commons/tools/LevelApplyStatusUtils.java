/*
 * Parses a level-application status string into an integer and tests it. isApplying is true for
 * any non-zero code, isApplyingNext only for 1 and isApplyingPro only for 2.
 */
package com.quarora.commons.tools;

public class LevelApplyStatusUtils {

	
	public static int statusIntValue(String status) {
		int result = 0;
		// Null or empty gives 0. Any other non-integer text, such as "1.5", makes parseInt throw
		// NumberFormatException.
		if(status != null && !"".equals(status))
		result = Integer.parseInt("" + status);
		return result;
	}
	
	
	public static boolean isApplying(int status ){
		return status !=0;
	}
	
	public static boolean isApplying(String status){
		return isApplying(statusIntValue(status));
	}

	//是否正在申请中级脑残
	public static boolean isApplyingNext(int status ){
		return status ==1;
	}
	
	public static boolean isApplyingNext(String status ){
		return isApplyingNext(statusIntValue(status));
	}
	

	//是否正在申请专业脑残
	public static boolean isApplyingPro(int status ){
		return status ==2;
	}
	
	public static boolean isApplyingPro(String status ){
		return isApplyingPro(statusIntValue(status));
	}
	
}
