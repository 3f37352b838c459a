/*
 * Stores one String under a key in the private "your_eyes" file and returns the constructor's
 * default when the key is absent; setValue(String) and get give typed access to the protected
 * Object methods.
 */
package com.zenrario.duy.youreye.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class StringPreference extends Preference {
    private String defaultValue;

    public StringPreference(Context context, String key, String defaultValue) {
        super(context, key);
        this.defaultValue = defaultValue;
    }

    @Override
    protected Object getValue() {
        SharedPreferences prefs = context.getSharedPreferences(
                "your_eyes", Context.MODE_PRIVATE);

        return prefs.getString(getKey(), defaultValue);
    }

    @Override
    protected void setValue(Object value) {
        SharedPreferences prefs = context.getSharedPreferences(
                "your_eyes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(getKey(), (String) value);
        // commit writes before it returns, unlike the apply used by clear.
        editor.commit();
    }

    public void setValue(String value) {
        // The cast selects the protected Object override; passing the String directly would call
        // this overload again and recurse forever.
        setValue((Object) value);
    }

    public String get() {
        return (String) getValue();
    }
}
