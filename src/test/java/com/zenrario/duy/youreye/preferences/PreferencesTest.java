/*
 * Checks the App's preference fields on a new store: they default to 0 and the empty string, read
 * back what setValue wrote, and are all wiped by clear on a single field.
 */
package com.zenrario.duy.youreye.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zenrario.duy.youreye.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void storedValuesReadBackAndClearEmptiesTheWholeStore() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(0, app.bestScore.get());
        assertEquals("", app.name.get());

        app.bestScore.setValue(17);
        app.name.setValue("Ann");
        app.account.setValue("ann@x.com");
        assertEquals(17, app.bestScore.get());
        assertEquals("Ann", app.name.get());
        // Values land in the preferences file your_eyes under the key your_name, so code reading
        // that file directly sees them.
        assertEquals("Ann", app.getSharedPreferences("your_eyes", Context.MODE_PRIVATE).getString("your_name", null));

        app.uid.clear();
        assertEquals(0, app.bestScore.get());
        assertEquals("", app.name.get());
        assertEquals("", app.account.get());
    }
}
