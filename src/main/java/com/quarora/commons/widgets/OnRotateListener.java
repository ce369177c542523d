/*
 * Package-private callback that receives three rotation values whenever they change.
 */
package com.quarora.commons.widgets;

interface OnRotateListener {
    /**
     * 在角度发生改变时的回调
     * 
     */
    void onRotate(float rx, float ry, float rz);
}
