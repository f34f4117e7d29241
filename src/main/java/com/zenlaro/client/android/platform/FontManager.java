/*
 * Collects font files from the assets folder fonts and applies one of them by name as the app's
 * default font. The constructor builds two parallel arrays, of file names and of display names,
 * both starting with SystemFont, and getAll returns the display names. add matches a name against
 * the file array and sets both the shared TextMetrics typeface and Calligraphy's default font
 * path.
 */
package com.zenlaro.client.android.platform;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.bridelin.zenlaro.client.queue.StringQueue;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.TextMetrics;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public final class FontManager implements StringQueue
{
    private final AssetManager assets;
    private final String fontDirectory = "fonts";
    private String[] fontFiles;
    private String[] fontNames;

    public FontManager(AssetManager assets)
    {
        this.assets = assets;
        try
        {
            // Only files whose first dot is past the first character are kept, and the display
            // name is cut at that dot. Roboto.Bold.ttf is listed as Roboto, and .hidden is
            // skipped. If listing throws, both arrays stay null.
            String[] list = this.assets.list(fontDirectory);
            List<String> fileList = new ArrayList<String>();
            fileList.add("SystemFont");
            List<String> nameList = new ArrayList<String>();
            nameList.add("SystemFont");
            for(String fileName : list)
            {
                int firstPoint = fileName.indexOf(".");
                if (firstPoint > 0)
                {
                    String nameWitoutExt = fileName.substring(0, firstPoint);
                    fileList.add(fileName);
                    nameList.add(nameWitoutExt);
                }
            }
            fontFiles = fileList.toArray(new String[0]);
            fontNames = nameList.toArray(new String[0]);
        }
        catch (Exception exc)
        {
        }
    }

    @Override
    public final String[] getAll()
    {
        return fontNames;
    }

    @Override
    public final void add(String fontName)
    {
        try
        {
            // The match is a case-insensitive prefix test on file names, and the first hit in
            // listing order wins. No match, null arrays or any failure while loading leaves
            // TextMetrics.typeface null.
            for (int i = 0; i < fontFiles.length; i++)
            {
                if (fontFiles[i].toLowerCase().startsWith(fontName.toLowerCase()))
                {
                    String fontFile = fontDirectory + "/" + fontFiles[i];
                    TextMetrics.typeface = Typeface.createFromAsset(assets, fontFile);

                    CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                            .setDefaultFontPath(fontFile)
                            .setFontAttrId(R.attr.fontPath)
                            .build());

                    return;
                }
            }
            TextMetrics.typeface = null;
        }
        catch (Exception exc)
        {
            TextMetrics.typeface = null;
        }
    }
}
