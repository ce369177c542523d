/*
 * Callback that reports progress as a current value out of a maximum.
 */
package com.quarora.commons.widgets.numberprocessbar;

public interface OnProgressBarListener {

    public void onProgressChange(int current, int max);
}
