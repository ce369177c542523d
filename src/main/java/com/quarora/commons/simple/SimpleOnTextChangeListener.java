/*
 * All three callbacks are empty, so a subclass that overrides only afterTextChanged gets the final
 * Editable and ignores the earlier two notifications.
 */
package com.quarora.commons.simple;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher with empty bodies; override only the callbacks needed.
 */
public class SimpleOnTextChangeListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
