/*
 * Callback that receives a tap on a view, with the tap's x and y coordinates.
 */
package com.quarora.commons.widgets.photodraweeview;

import android.view.View;

public interface OnViewTapListener {

    /**
     * 单击
     */
    void onViewTap(View view, float x, float y);
}
