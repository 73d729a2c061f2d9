/*
 * Loads three typefaces from the app's assets and hands them out through one lazily created shared
 * instance, so callers going through instanceFontManagerCustom read the asset files once. The
 * constructor takes its context from NikaApplication, so that instance must exist first, and a
 * missing asset file makes Typeface.createFromAsset throw during construction.
 */
package ru.pelrano.NikaMonitoring.controller.util;

import android.content.Context;
import android.graphics.Typeface;

import ru.pelrano.NikaMonitoring.NikaApplication;

public class FontManagerCustom
{

    private static FontManagerCustom fontManagerCustom;
    private Typeface fontSoftBold;
    private Typeface fontSoftLight;
    private Typeface fontSoftRegular;

    public static FontManagerCustom instanceFontManagerCustom()
    {
        if(fontManagerCustom == null)
        {
            fontManagerCustom = new FontManagerCustom();
        }
        return fontManagerCustom;
    }

    /**
     * Public, so direct construction bypasses the shared instance and loads all three fonts again.
     */
    public FontManagerCustom()
    {
        final Context context = NikaApplication.getInstance().getApplicationContext();


        fontSoftBold = Typeface.createFromAsset(context.getAssets(), "fonts/CorpidE1SCd_Bold.ttf");
        fontSoftLight = Typeface.createFromAsset(context.getAssets(), "fonts/CorpidE1SCd_Light.ttf");
        fontSoftRegular = Typeface.createFromAsset(context.getAssets(), "fonts/CorpidE1SCd_Regular.ttf");
    }

    public Typeface getFontSoftBold()
    {
        return fontSoftBold;
    }

    public Typeface getFontSoftLight()
    {
        return fontSoftLight;
    }

    public Typeface getFontSoftRegular()
    {
        return fontSoftRegular;
    }
}
