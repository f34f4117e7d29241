/*
 * Static factories that each build a new Color2 from a color value and a pair of bytes. The color
 * comes from an index of the customization options table, from a PreparedAnswer, or from
 * IntResolver.resolve when the caller may supply one. The byte pair is either constant or a font
 * style and size taken from the EngineConfig, where non-null arguments override the config.
 * Nothing is cached between calls.
 */
package com.bridelin.zenlaro.client.h.factory;

import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.customization.CustomizationApplier;
import com.bridelin.zenlaro.client.util.numeric.IntResolver;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.util.ColorUtils;

public final class RouteFactory
{
    /**
     * The three fixed factories differ only in the option index read (3, 8 or 4) and the byte
     * pair, which is 0 then 1 except for index 4, where it is 1 then 0.
     */
    public static Color2 newRouteType3(ManagerFactory _instanceManager)
    {
        return new Color2((byte) 0, (byte) 1, _instanceManager.customization.options.getInt(3));
    }
    public static Color2 newRouteType8(ManagerFactory _instanceManager)
    {
        return new Color2((byte) 0, (byte) 1, _instanceManager.customization.options.getInt(8));
    }
    public static Color2 newRouteType4(ManagerFactory _instanceManager)
    {
        return new Color2((byte) 1, (byte) 0, _instanceManager.customization.options.getInt(4));
    }

    public static Color2 newRouteFromProfile(ManagerFactory _instanceManager)
    {
        final Byte alpha = _instanceManager.config.moveletCategoryNameFontStyle;
        final Byte som = _instanceManager.config.moveletCategoryNameFontSize;
        final int color = _instanceManager.customization.options.getInt(39);

        return new Color2(alpha, som, color, (byte) 0, (byte) 1);
    }

    public static Color2 newRouteFromPreferences(PreparedAnswer preferenceClasses,
                                                 CustomizationApplier customizer)
    {
        // A null preferences object falls back to size 1 and style 0; the style is passed to
        // Color2 first, the same style-then-size order the config-based factories use.
        final byte dom = (preferenceClasses != null ? preferenceClasses.labelFontSize : (byte) 1);
        final byte som = (preferenceClasses != null ? preferenceClasses.labelFontStyle : (byte) 0);
        // Option 3 is used when there are no preferences or no background color; otherwise the
        // background color's int value goes through ColorUtils.withOpaqueAlpha.
        final int color = (preferenceClasses == null || preferenceClasses.bgColor == null)
                ? customizer.options.getInt(3)
                : ColorUtils.withOpaqueAlpha(preferenceClasses.bgColor.intValue());
        return new Color2(som, dom, color);
    }

    public static Color2 newRouteWithFlag(final boolean flag, final Byte alpha, final Byte som,
                                          final EngineConfig _config, final CustomizationApplier customizer)
    {
        // A null style or size falls back to the config's header text settings; the two factories
        // below follow the same pattern with back text and ok text settings.
        final Byte a = (alpha != null ? alpha : _config.headerTextFontStyle);
        final Byte s = (som != null ? som : _config.headerTextFontSize);
        // The flag selects the average of bar 1 or option 2, and the choice goes through
        // IntResolver.
        final int c = IntResolver.resolve(null, true, (flag
                ? (customizer.options.items[1]).average()
                : customizer.options.getInt(2)));
        return new Color2(a, s, c, (byte) 0, (byte) 1);
    }

    /**
     * Differs from newRouteWithIntegerB only in the config fields; both hand the caller's integer,
     * which may be null, and option 7 to IntResolver.resolve.
     */
    public static Color2 newRouteWithIntegerA(final Byte alpha, final Byte som, final Integer integer,
                                              final EngineConfig _config, final CustomizationApplier customizer)
    {
        final Byte a = (alpha != null ? alpha : _config.backTextFontStyle);
        final Byte s = (som != null ? som : _config.backTextFontSize);
        final int c = IntResolver.resolve(integer, true, customizer.options.getInt(7));
        return new Color2(a, s, c, (byte) 0, (byte) 1);
    }

    public static Color2 newRouteWithIntegerB(final Byte alpha, final Byte som, final Integer integer,
                                              final EngineConfig _config, final CustomizationApplier customizer)
    {
        final Byte a = (alpha != null ? alpha : _config.okTextFontStyle);
        final Byte s = (som != null ? som : _config.okTextFontSize);
        final int c = IntResolver.resolve(integer, true, customizer.options.getInt(7));
        return new Color2(a, s, c, (byte) 0, (byte) 1);
    }
}
