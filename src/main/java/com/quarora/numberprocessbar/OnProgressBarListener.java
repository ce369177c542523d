/*
 * Callback contract for reporting a progress bar's current and maximum values.
 */
package com.quarora.numberprocessbar;

public interface OnProgressBarListener
{
    /**
     * 当进度条变化时调用
     */
    void onProgressChange(int cur, int max);
}
