/*
 * Turns an order's server status into what the current user sees. getMyStatus combines the raw
 * status with the user's settlement or comment flag to produce a finer code such as 6.1 or 7.2.
 * getText then maps that code, the viewer's role and the page type to a text and color pair. Among
 * the finished states, getText recognizes only the finer 6.x to 9.x codes, so a raw 6, 7, 8, 9, 10
 * or 11 yields null unless it passes through getMyStatus first. All codes, roles and page types
 * are compared as strings, and the public fields are not final.
 */
package com.quarora.commons.tools;

import java.util.HashMap;

public class OrderStatusTransferUtils {
	//订单状态相关辅助类
	
	public static String WAIT_FOR_PAY = "0";//0	待支付	
	public static String WAIT_FOR_MAKESURE_CONTRACT = "1";//1	待确认合约	
	public static String WAIT_FOR_OFFICAL_MAKESURE = "2";//2	平台确认接单(待官方确认)	
	public static String ORDER_WORKING = "3";//3	进行中	
	public static String WAIT_FOR_CLIENT_MAKESURE = "5";//5	待用户确认	提现状态无效？
	public static String ORDER_FINISH_WAIT_FOR_EVALUATE = "6";//6	订单完成(待评价)
	public static String ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_NOT_BALANCE = "6.1"; //已完成，待结算  6.1
	public static String ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_BALANCE ="6.2"; //已完成，已结算 6.2
	public static String ORDER_HAS_EVALUATE = "7";//7	交易完成(已评价)
	public static String ORDER_HAS_EVALUATE_HAS_NOT_BALANCE = "7.1"; //已完成，待结算7.1
	public static String ORDER_HAS_EVALUATE_HAS_BALANCE = "7.2"; //已完成，已结算  7.2
	public static String CANCEL_ORDER = "8";//8	取消订单
	public static String CANCEL_ORDER_HAS_NOT_BALANCE = "8.1";//已取消，待结算  8.1
	public static String CANCEL_ORDER_HAS_BALANCE = "8.2";//已取消，已结算 8.2
	public static String ORDER_CLOSE = "9";//9	订单关闭
	public static String ORDER_CLOSE_HAS_NOT_BALANCE = "9.1";//已关闭，待结算 9.1
	public static String ORDER_CLOSE_HAS_BALANCE = "9.2"; //已关闭，已结算 9.2
	public static String ORDER_FINISH_WAIT_FOR_PAY = "10";//10	交易完成(待打赏)
	public static String ORDER_FINISH_HAS_PAY = "11";//11	订单完成(已打赏)	
	/**
	 * Code 12 gets no refinement in getMyStatus, and getText shows it to buyers only.
	 */
	public static String ORDER_CANCEL_BY_BUYER = "12";
	//均本人结算状态；均本人是否已评论为依据	
	
	public static String ROLE_BUYER = "0"; //作为买家查询
	public static String ROLE_PRODUCER = "1";//作为制作方
	public static String ROLE_TEAM_MEMBER = "2";//作为制作方团员
	

	public static String PAGE_LIST = "page_list"; //列表页
	public static String PAGE_DETAIL = "page_detail";//详情页
	

	/**
	 * The eight-digit colors put an alpha byte before red, green and blue, in #AARRGGBB form. The
	 * six-digit blue has no alpha part.
	 */
	public static String TEXT_COLOR_RED = "#CCF74343"; //红色
	public static String TEXT_COLOR_BLUE = "#42BCFF"; //蓝色
	public static String TEXT_COLOR_GRAY = "#54000000"; //灰色
	/**
	 * These are the keys of the map that getText returns.
	 */
	public static String KEY_COLOR = "color";
	public static String KEY_CONTENT = "content";
	
	//根据最终状态("status")、我方是否结算(“settlementState”)、订单评价状态("commentState")，取得自身订单显示状态
	public static String getMyStatus(String status, String settlementState,
			String commentState) {
		// Statuses without a refinement, such as 0 to 5 or 12, come back unchanged, as does any
		// status whose flag is not matched.
		String myStatus = status;
		
		// For 6 to 9 the settlement flag picks the suffix: "0" gives .1 and "1" gives .2. So ("8",
		// "1", any) gives 8.2, and commentState is ignored.
		if ("6".equals(status)) {  //完成待评价
			// Literals are compared by calling equals on the constant, so a null flag does not
			// throw. Any flag other than "0" or "1" leaves the raw status, which getText does not
			// display.
			if("0".equals(settlementState)){ //待结算
				myStatus =  OrderStatusTransferUtils.ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_NOT_BALANCE;
			}else if("1".equals(settlementState)){ //已结算
				myStatus = OrderStatusTransferUtils.ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_BALANCE;
			}
		}else if ("7".equals(status)) { //完成已评价
			if("0".equals(settlementState)){ //待结算
				myStatus = OrderStatusTransferUtils.ORDER_HAS_EVALUATE_HAS_NOT_BALANCE;
			}else if("1".equals(settlementState)){ //已结算
				myStatus = OrderStatusTransferUtils.ORDER_HAS_EVALUATE_HAS_BALANCE;
			}
		}else if( "8".equals(status)){ //取消订单
			if("0".equals(settlementState)){ //待结算
				myStatus = OrderStatusTransferUtils.CANCEL_ORDER_HAS_NOT_BALANCE;
			}else if("1".equals(settlementState)){ //已结算
				myStatus = OrderStatusTransferUtils.CANCEL_ORDER_HAS_BALANCE;
			}
		}else if( "9".equals(status)){  //订单关闭
			if("0".equals(settlementState)){ //待结算
				myStatus = OrderStatusTransferUtils.ORDER_CLOSE_HAS_NOT_BALANCE;
			}else if("1".equals(settlementState)){ //已结算
				myStatus = OrderStatusTransferUtils.ORDER_CLOSE_HAS_BALANCE;
			}
		}
		
		/** 旧的用户待评增页面交互  begin **/
		else if ("10".equals(status)) { //完成待评价(旧的)
			if("0".equals(commentState)){ //待评价
				myStatus = OrderStatusTransferUtils.ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_NOT_BALANCE; //待评价用户订单交互
			}else if("1".equals(commentState)){ //已评价 
				myStatus = OrderStatusTransferUtils.ORDER_HAS_EVALUATE_HAS_NOT_BALANCE;
			}
		}else if ("11".equals(status)) { //完成已打赏（旧的）
			if("0".equals(commentState)){ //待评价
				myStatus = OrderStatusTransferUtils.ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_BALANCE;
			}else if("1".equals(commentState)){ //已评价 
				myStatus = OrderStatusTransferUtils.ORDER_HAS_EVALUATE_HAS_BALANCE;
			}
		}
		/** 旧的用户待评增页面交互  end **/
		
		return myStatus;
	}
	
	//根据role和status取得显示文字和颜色
	//@param pageType 列表页：PAGE_LIST；详情页：PAGE_DETAIL
	//@param role	作为买家：0；作为制作方：1；作为制作方团员：2
	//@param status 服务器的该条订单current_status的字段
	public static HashMap<String,String> getText(String pageType,String role,String status){
		// Returns a map holding KEY_COLOR and KEY_CONTENT, or null when this viewer should see no
		// status text, so callers must check for null. Every comparison calls equals on a
		// constant, so null arguments do not throw; they simply match no status, role or page.
		HashMap<String,String>resultStringMap=new HashMap<String,String>();
		// Status 0 is shown only to a buyer on the list page, in red. The detail page and other
		// roles get null.
		if (OrderStatusTransferUtils.WAIT_FOR_PAY.equals(status) ) {//0 待支付
			if(OrderStatusTransferUtils.PAGE_LIST.equals(pageType) && OrderStatusTransferUtils.ROLE_BUYER.equals(role)){//0 待支付 提醒买家在列表页面立即支付
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_RED);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "等您支付");
			}else{//其他情况都不用显示
				resultStringMap=null;
			}
		}else if (OrderStatusTransferUtils.WAIT_FOR_MAKESURE_CONTRACT.equals(status) ) {//1 待确认合约 //只有买家可以在列表页和详情页进行　确认或取消
			if (OrderStatusTransferUtils.ROLE_BUYER.equals(role)) {
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_RED);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "等您确认合约");
			}else{//不用显示
				resultStringMap=null;
			}
		}else if (OrderStatusTransferUtils.WAIT_FOR_OFFICAL_MAKESURE.equals(status) ) {//2:平台确认接单(待官方确认)
			if (OrderStatusTransferUtils.ROLE_BUYER.equals(role)) {
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_BLUE);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "幕后圈正在确认您的预约");
			}else{//不用显示
				resultStringMap=null;
			}
		}else if (OrderStatusTransferUtils.ORDER_WORKING.equals(status) ) {//3 进行中
			if(OrderStatusTransferUtils.ROLE_BUYER.equals(role)) {
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_BLUE);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "进行中");
			}else if (OrderStatusTransferUtils.ROLE_PRODUCER.equals(role) || OrderStatusTransferUtils.ROLE_TEAM_MEMBER.equals(role) ) {
				if (OrderStatusTransferUtils.PAGE_LIST.equals(pageType)) {
					resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_RED);
					resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "进行中");
				}else if(OrderStatusTransferUtils.PAGE_DETAIL.equals(pageType)){
					resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_BLUE);
					resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "进行中");
				}else{//不用显示
					resultStringMap=null;
				}
			}else{//不用显示
				resultStringMap=null;
			}
		}else if (OrderStatusTransferUtils.WAIT_FOR_CLIENT_MAKESURE.equals(status) ) {//5 待用户确认 
			if (OrderStatusTransferUtils.ROLE_BUYER.equals(role)) {
				if (OrderStatusTransferUtils.PAGE_LIST.equals(pageType)) {
					resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_RED);
					resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "已完成，请您确认");
				}else if(OrderStatusTransferUtils.PAGE_DETAIL.equals(pageType)){
					resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_BLUE);
					resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "已完成，请您确认");
				}else{
					resultStringMap=null;
				}
			}else if (OrderStatusTransferUtils.ROLE_PRODUCER.equals(role) || OrderStatusTransferUtils.ROLE_TEAM_MEMBER.equals(role)) {
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_BLUE);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "已交付，验收中");
			}else{//不用显示
				resultStringMap=null;
			}
		}else if (OrderStatusTransferUtils.ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_NOT_BALANCE.equals(status) ) {//6.1 已完成，待评价,待结算
			if (OrderStatusTransferUtils.ROLE_BUYER.equals(role) ) {
				if (OrderStatusTransferUtils.PAGE_LIST.equals(pageType)) {//只有买家在列表页提醒进行评论
					resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_RED);
					resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "已确认，请评价");
				}else if(OrderStatusTransferUtils.PAGE_DETAIL.equals(pageType)){
					resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_BLUE);
					resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "已确认，请评价");
				}else{//其他页面其他情况 都不做显示
					resultStringMap=null;
				}
			}else if(OrderStatusTransferUtils.ROLE_PRODUCER.equals(role) || OrderStatusTransferUtils.ROLE_TEAM_MEMBER.equals(role) ){
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_BLUE);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "已完成，等待结算");
			}else{//不用显示
				resultStringMap=null;
			}
		}else if ( OrderStatusTransferUtils.ORDER_FINISH_WAIT_FOR_EVALUATE_HAS_BALANCE.equals(status) ) {//6.2 已完成，待评价，已结算
			if (OrderStatusTransferUtils.ROLE_BUYER.equals(role) ) {//只有买家在列表页提醒进行评论
				if (OrderStatusTransferUtils.PAGE_LIST.equals(pageType)) {
					resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_RED);
					resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "已确认，请评价");
				}else if(OrderStatusTransferUtils.PAGE_DETAIL.equals(pageType)){
					resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_BLUE);
					resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "已确认，请评价");
				}else{
					resultStringMap=null;
				}
			}else if(OrderStatusTransferUtils.ROLE_PRODUCER.equals(role) || OrderStatusTransferUtils.ROLE_TEAM_MEMBER.equals(role) ){
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_GRAY);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "已完成，已结算");
			}else{//不用显示
				resultStringMap=null;
			}
		}else if (OrderStatusTransferUtils.ORDER_HAS_EVALUATE_HAS_NOT_BALANCE.equals(status)) {//7.1 已完成，已评价  待结算
			if (OrderStatusTransferUtils.ROLE_BUYER.equals(role) ) {
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_GRAY);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "已完成，您已评价");
			}else if(OrderStatusTransferUtils.ROLE_PRODUCER.equals(role) || OrderStatusTransferUtils.ROLE_TEAM_MEMBER.equals(role) ){
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_BLUE);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "已完成，等待结算");
			}else{//其他情况不用显示
				resultStringMap=null;
			}
		}else if(OrderStatusTransferUtils.ORDER_HAS_EVALUATE_HAS_BALANCE.equals(status) ) {//7.2 已完成，已评价  已结算
			if (OrderStatusTransferUtils.ROLE_BUYER.equals(role) ) {
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_GRAY);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "已完成，您已评价");
			}else if(OrderStatusTransferUtils.ROLE_PRODUCER.equals(role) || OrderStatusTransferUtils.ROLE_TEAM_MEMBER.equals(role) )  {
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_GRAY);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "已完成，已结算");
			}else{//其他情况不用显示
				resultStringMap=null;
			}
		}else if (OrderStatusTransferUtils.CANCEL_ORDER_HAS_NOT_BALANCE.equals(status) ) {//8.1 已取消，待结算
			if (OrderStatusTransferUtils.ROLE_BUYER.equals(role)) {
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_GRAY);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "幕后圈取消了您的预约");
			}else{//其他情况不用显示
				resultStringMap=null;
			}
		}else if (OrderStatusTransferUtils.CANCEL_ORDER_HAS_BALANCE.equals(status)) {//8.2 已取消，已结算
			if (OrderStatusTransferUtils.ROLE_BUYER.equals(role)) {
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_GRAY);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "幕后圈取消了您的预约，已结算");
			}else{//其他情况不用处理
				resultStringMap=null;
			}
		}else if ( OrderStatusTransferUtils.ORDER_CLOSE_HAS_NOT_BALANCE.equals(status)) {//9.1 已关闭，待结算
			resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_GRAY);
			resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "订单已关闭");
		}else if (OrderStatusTransferUtils.ORDER_CLOSE_HAS_BALANCE.equals(status)) {//9.2 已关闭，已结算
			if (OrderStatusTransferUtils.PAGE_LIST.equals(pageType)) {
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_GRAY);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "订单已关闭，已结算");
			}else if(OrderStatusTransferUtils.PAGE_DETAIL.equals(pageType)){
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_GRAY);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "订单已关闭");
			}else{//其他情况不用处理
				resultStringMap=null;
			}
		}else if (OrderStatusTransferUtils.ORDER_CANCEL_BY_BUYER.equals(status)) {
			if (OrderStatusTransferUtils.ROLE_BUYER.equals(role)) {
				resultStringMap.put(OrderStatusTransferUtils.KEY_COLOR, OrderStatusTransferUtils.TEXT_COLOR_GRAY);
				resultStringMap.put(OrderStatusTransferUtils.KEY_CONTENT, "订单已取消");
			}else{//对制作方不展示“已取消”
				resultStringMap=null;
			}
		}else{
			resultStringMap=null;
		}
		return resultStringMap;
	}
}
