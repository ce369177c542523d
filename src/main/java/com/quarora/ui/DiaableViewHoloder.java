/*
 * Groups one row's checkbox and three text views in one object.
 */
package com.quarora.ui;

import android.widget.CheckBox;
import android.widget.TextView;

class DiaableViewHoloder {
    CheckBox rbCheck;
    TextView songBeatRhms;
    TextView songname;
    TextView app_tv_status;
}
