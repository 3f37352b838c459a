/*
 * Turns every completed edit of one field into a callback that carries only that field's view id,
 * so a single listener can re-check whichever field changed.
 */
package com.zenrario.duy.youreye.utils.custom_views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Watches one form field and, after each edit, reports that field's id to its listener.
 */
public class FormTextWatcher implements TextWatcher {
    private final View view;
    private final ValidationListener listener;

    public FormTextWatcher(View view, ValidationListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the id is passed, so the listener has to read the field's text itself. This runs
        // for programmatic setText as well as for typing.
        listener.onFieldChanged(view.getId());
    }

    public interface ValidationListener {
        void onFieldChanged(int viewId);
    }
}
