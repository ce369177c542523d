/*
 * Callbacks for drag offsets, a fling's start point and velocity, scaling about a focus point, and
 * a scale gesture's end.
 */
package com.quarora.commons.widgets.photodraweeview;

public interface OnScaleDragGestureListener {


    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();
}
