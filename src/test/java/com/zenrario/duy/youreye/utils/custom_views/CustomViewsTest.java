/*
 * Checks that the custom text views take their typeface from XML attributes: ButtonPlus from
 * customFont and TextViewPlus from textFont, while TextViewAwesome sets one with no attribute at
 * all. A plain AppCompatTextView's typeface is the baseline that the custom views must differ
 * from.
 */
package com.zenrario.duy.youreye.utils.custom_views;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;

import com.zenrario.duy.youreye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    private static final String FONT = "fonts/NorthernTerritories.ttf";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void viewsTakeTheirFontFromTheXmlAttribute() {
        Typeface plain = new AppCompatTextView(context).getTypeface();

        ButtonPlus button = new ButtonPlus(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.customFont, FONT).build());
        assertNotNull(button.getTypeface());
        // assertSame shows the button uses the very Typeface object that TypefaceCache holds for
        // this path, not a newly loaded copy.
        assertSame(TypefaceCache.getTypeface(FONT, context), button.getTypeface());

        TextViewPlus text = new TextViewPlus(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.textFont, FONT).build());
        assertNotNull(text.getTypeface());
        assertNotEquals(plain, text.getTypeface());

        // An empty attribute set must still give a typeface other than the default one.
        TextViewAwesome icon = new TextViewAwesome(context, Robolectric.buildAttributeSet().build());
        assertNotNull(icon.getTypeface());
        assertNotEquals(plain, icon.getTypeface());
    }
}
