/*
 * Stores one int under a key in the private "your_eyes" SharedPreferences file and returns the
 * constructor's default until a value is written; get and setValue(int) give typed access to the
 * boxed Object methods from Preference.
 */
package com.zenrario.duy.youreye.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class IntPreference extends Preference {
    private int defaultValue;

    public IntPreference(Context context, String key, int defaultValue) {
        super(context, key);
        this.defaultValue = defaultValue;
    }

    @Override
    public Object getValue() {
        SharedPreferences prefs = context.getSharedPreferences(
                "your_eyes", Context.MODE_PRIVATE);

        return prefs.getInt(getKey(), defaultValue);
    }

    public void setValue(int value) {
        setValue(Integer.valueOf(value));
    }

    @Override
    public void setValue(Object value) {
        SharedPreferences prefs = context.getSharedPreferences(
                "your_eyes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The cast throws ClassCastException for anything but an Integer, and a null Integer fails
        // when it is unboxed for putInt.
        editor.putInt(getKey(), (Integer) value);
        editor.commit();
    }

    public int get() {
        return (Integer) getValue();
    }
}
