package com.quarora.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the title row's text view and its container for reuse by an adapter.
 */
class TextViewHoloder {
    TextView tvtitle;
    LinearLayout app_ll_title;
}
