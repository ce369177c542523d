/*
 * Serializable holder of an order's identifiers, state, timestamps, money figures and settlement
 * flags as strings, plus nested customer, leader and team service objects and three lists.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String song_id;
    public String order_state;
    public String order_at;
    public String pay_at;
    public String settle_at;
    public String dead_line;

    public String order_amount; // 合约金额
    public String price; // 特殊情况
    public String copyright_percent; // 版权百分比
    public String refund_money; // 退款金额
    public String discount_info;

    public String settlement_commission_total;
    public String settlement_copyright_percent_total;
    public String isSettle; //是否关注结算信息 -1 关注 0未关注
    public String settle_comment;
    public String is_comment;//是否评论0:未评论1:已评论
    public String leader_role_name;//团队订单 主理人职位

    public ArrayList<CommissionInfo> commissions;
    public ArrayList<OrderTimelineInfo> timeline;
    public CustomerInfo customer;
    public LeaderInfo leader;


    public TeamServiceGoodInfo team_service_good;
    public ArrayList<CoopTeamMemberInfo> member;


    /**
     * Fills commissions, timeline and member with empty lists so a fresh instance can be iterated
     * without null checks; customer, leader and team_service_good stay null until assigned.
     */
    public OrderDetailInfo() {
        commissions = new ArrayList<CommissionInfo>();
        timeline = new ArrayList<OrderTimelineInfo>();
        member = new ArrayList<>();
    }

}
