/*
 * Callback that receives a tap on a photo view, with its x and y coordinates.
 */
package com.quarora.commons.widgets.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {

    void onPhotoTap(View view, float x, float y);
}
