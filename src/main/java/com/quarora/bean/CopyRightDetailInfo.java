/*
 * Serializable holder of a work's name, status, nested song and lyric info, lists of settlement,
 * message and record entries, and price strings. Two lookups turn the status code into a label and
 * a color string; both compare with the literal first, as in "1".equals(status), so a null or
 * unknown status yields an empty string rather than an exception.
 */
package com.quarora.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class CopyRightDetailInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String work_name;
    public String status;
    public String other_signature_name;
    public SongLyricInfo song_info;
    public ArrayList<SettleInfo> settle_list;
    public ArrayList<MoreMessageInfo> more_message;
    public ArrayList<RecordInfo> record_list;
    public LyricInfo lyric_info;
    public String have_lyric;
    public String need_signature;
    public String introduce;
    public String is_show_record_settle;
    public String buyout_lyric_price;
    public String buyout_song_price;
    public String authorization_schemes;
    /**
     * Only status 8 reads a second field: other_signature_name is spliced into the label when it
     * is non-empty.
     */
    public String getStatusText(){
        String text = "";
        if("1".equals(status)){
            text = "编辑中";
        }else if("2".equals(status)){
            text = "等待确认";
        }else if("3".equals(status)){
            text = "审核中";
        }else if("4".equals(status)){
            text = "审核未通过";
        }else if("5".equals(status)){
            text = "出售中";
        }else if("6".equals(status)){
            text = "合约到期，请您续约";
        }else if("7".equals(status)){
            text = "暂停出售";
        }else if("8".equals(status)){
            if (TextUtils.isEmpty(other_signature_name)) {
                text = "等待作者确认";
            } else {
                text = "等待" + other_signature_name + "确认";
            }
        }
        return text;
    }

    /**
     * Codes 1, 5 and 8 share #58afc4 and 2, 4 and 6 share #f11717; code 7 uses the eight-digit
     * #AARRGGBB form.
     */
    public String getStatusColor(){
        String color = "";
        if("1".equals(status)){
            color = "#58afc4";
        }else if("2".equals(status)){
            color = "#f11717";
        }else if("3".equals(status)){
            color = "#f29d49";
        }else if("4".equals(status)){
            color = "#f11717";
        }else if("5".equals(status)){
            color = "#58afc4";
        }else if("6".equals(status)){
            color = "#f11717";
        }else if("7".equals(status)){
            color = "#33000000";
        }else if("8".equals(status)){
            color = "#58afc4";
        }
        return color;
    }
}
