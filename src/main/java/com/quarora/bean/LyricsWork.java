package com.quarora.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class LyricsWork implements Serializable{
    private static final long serialVersionUID = 1L;
    public String id;
    public String work_name;
    public String type;//词曲标志：1单独作曲，2单独写词，12词曲
    public String status;//状态说明： 1->编辑中，2->等待作词人确认，3->待审核，4->审核未通过，5->出售中，6->合约到期，7->暂停出售，8->等待他人确认
    public String other_signature_name;//姓名
    public String have_lyric;//是否填写歌词 0没有、1有
    public String submit_status;//是否可以提交审核 0是不可以 1可以
    public String song_beat;
    public String song_rhythms;
    public String upload_uid;
    public String submit_user_name;
    public String upload_user_name;

    /**
     * Starts false on each new instance; no other member here reads or sets it.
     */
    public boolean isCheck = false;

    public String getStatusText() {
        String text = "";
        if ("1".equals(status)) {
            text = "编辑中";
        } else if ("2".equals(status)) {
            text = "等待我确认";
        } else if ("3".equals(status)) {
            text = "审核中";
        } else if ("4".equals(status)) {
            text = "审核未通过";
        } else if ("5".equals(status)) {
            text = "出售中";
        } else if ("6".equals(status)) {
            text = "合约到期，请您续约";
        } else if ("7".equals(status)) {
            text = "暂停出售";
        } else if ("8".equals(status)) {
            // Only status 8 reads another field: with other_signature_name null or empty a fixed
            // label is returned, otherwise the name is placed between 等待 and 确认.
            if (TextUtils.isEmpty(other_signature_name)) {
                text = "等待作者确认";
            } else {
                text = "等待" + other_signature_name + "确认";
            }
        }
        return text;
    }

    public String getStatusColor() {
        // Unknown codes return an empty string, which is not a valid color, so callers parsing the
        // result must allow for it; code 7 uses the eight-digit #AARRGGBB form.
        String color = "";
        if ("1".equals(status)) {
            color = "#58afc4";
        } else if ("2".equals(status)) {
            color = "#f11717";
        } else if ("3".equals(status)) {
            color = "#f29d49";
        } else if ("4".equals(status)) {
            color = "#f11717";
        } else if ("5".equals(status)) {
            color = "#58afc4";
        } else if ("6".equals(status)) {
            color = "#f11717";
        } else if ("7".equals(status)) {
            color = "#33000000";
        } else if ("8".equals(status)) {
            color = "#58afc4";
        }
        return color;
    }
}
