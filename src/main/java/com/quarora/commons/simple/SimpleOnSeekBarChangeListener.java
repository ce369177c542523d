/*
 * Every callback ignores its arguments, so an anonymous subclass can handle only
 * onStopTrackingTouch, for example, while the other two events pass silently.
 */
package com.quarora.commons.simple;

import android.widget.SeekBar;

/**
 * OnSeekBarChangeListener with empty bodies; override only the callbacks needed.
 */
public class SimpleOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
