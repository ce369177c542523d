/*
 * Callback that reports a scale factor together with the focus point of the scaling.
 */
package com.quarora.commons.widgets.photodraweeview;

public interface OnScaleChangeListener {

    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
