/*
 * Base for the typed preferences: it holds an interned key and a Context, and each subclass reads
 * and writes that key in the shared "your_eyes" file.
 */
package com.zenrario.duy.youreye.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class Preference {
    private String key;
    protected Context context;

    protected Preference(Context context, String key) {
        this.key = key.intern();
        this.context = context;
    }

    protected abstract Object getValue();

    protected abstract void setValue(Object value);

    public String getKey() {
        return key;
    }

    public void clear() {
        SharedPreferences prefs = context.getSharedPreferences("your_eyes", Context.MODE_PRIVATE);

        // This removes every key in the file, not only this preference's key, and apply writes
        // asynchronously.
        prefs.edit().clear().apply();
    }
}
