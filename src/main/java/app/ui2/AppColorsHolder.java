/*
 * Maps an integer app constant to per-app presentation data: a set of four theme colours and an
 * alternate set, icon, title, label and background drawable ids, a store package string and an
 * ARGB accent colour. Callers go through the static factory instance, since the nested class's
 * constructor is private. Every method is an independent switch with a fallback value for
 * constants it does not list, so an unknown constant yields fallback resources instead of an
 * error. Only the two colour-set methods take a Context, which they use to resolve colour
 * resources through ContextCompat.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import app.model.ThemeColorsModel;

import com.renrinix.passwordsecure.R;

/**
 * Abstract and holding only the static factory, so it is used as a holder rather than
 * instantiated.
 */
public abstract class AppColorsHolder
{
    /**
     * The instance carries no fields, so every result depends only on the arguments passed.
     */
    public final static AppColors factory = new AppColors();

    /**
     * Its constructor is private, so only code in this file can create instances; factory is the
     * one it creates.
     */
    public final static class AppColors
    {
        private AppColors() {}

        /**
         * Builds a new ThemeColorsModel on each call from four colour resources in a fixed order;
         * the resolved values follow the Context's current configuration, such as night mode, when
         * the resources define variants.
         */
        public final ThemeColorsModel getAppColors( Context ctx, int appConstant )
        {
            ThemeColorsModel appColors;

            switch( appConstant )
            {
                case 1001:
                    // The third colour comes from a shared common resource, which 1004, 100401 and
                    // 100402 also use.
                    appColors = new ThemeColorsModel(ContextCompat.getColor(ctx, R.color.passwordPrimary),
                            ContextCompat.getColor(ctx, R.color.passwordSecondary),
                            ContextCompat.getColor(ctx, R.color.commonTertiary),
                            ContextCompat.getColor(ctx, R.color.passwordQuaternary)
                    );
                    // Every case ends with break; dropping one would fall through and overwrite
                    // appColors with the next case's colours.
                    break;

                case 1006:
                    appColors = new ThemeColorsModel( ContextCompat.getColor(ctx, R.color.trippiePrimary),
                            ContextCompat.getColor(ctx, R.color.trippieSecondary),
                            ContextCompat.getColor(ctx, R.color.trippieTertiary),
                            ContextCompat.getColor(ctx, R.color.trippieQuaternary)
                            );
                    break;

                case 1004:
                    appColors = new ThemeColorsModel( ContextCompat.getColor(ctx, R.color.slatePrimary),
                            ContextCompat.getColor(ctx, R.color.slateSecondary),
                            ContextCompat.getColor(ctx, R.color.commonTertiary),
                            ContextCompat.getColor(ctx, R.color.slateQuaternary)  );
                    break;

                case 1003:
                    appColors = new ThemeColorsModel(ContextCompat.getColor(ctx, R.color.listyPrimary),
                            ContextCompat.getColor(ctx, R.color.listySecondary),
                            ContextCompat.getColor(ctx, R.color.listyTertiary),
                            ContextCompat.getColor(ctx, R.color.listyQuaternary)
                    );
                    break;

                // 100401 and 100402 build exactly the same colours as 1004.
                case 100401:
                    appColors = new ThemeColorsModel( ContextCompat.getColor( ctx, R.color.slatePrimary ),
                            ContextCompat.getColor( ctx, R.color.slateSecondary ),
                            ContextCompat.getColor( ctx, R.color.commonTertiary ),
                            ContextCompat.getColor( ctx, R.color.slateQuaternary )
                    );
                    break;

                case 100402:
                    appColors = new ThemeColorsModel( ContextCompat.getColor( ctx, R.color.slatePrimary ),
                            ContextCompat.getColor( ctx, R.color.slateSecondary ),
                            ContextCompat.getColor( ctx, R.color.commonTertiary ),
                            ContextCompat.getColor( ctx, R.color.slateQuaternary )
                    );
                    break;


                // Unlisted constants, for example 1002 or 1005, get the default set, which reuses
                // the default primary colour as its fourth value.
                default:
                    appColors = new ThemeColorsModel( ContextCompat.getColor( ctx, R.color.defaultPrimary),
                            ContextCompat.getColor(ctx, R.color.defaultSecondary),
                            ContextCompat.getColor(ctx, R.color.defaultTertiary),
                            ContextCompat.getColor(ctx, R.color.defaultPrimary)  );
                    break;
            }

            return appColors;
        }

        /**
         * Only 1001, 1004 and 1003 get their own icon; every other constant, including 1006,
         * 100401 and 100402, returns the default icon.
         */
        public final int getIconRes( int appConstant )
        {
            int icon_id;

            switch( appConstant )
            {
                case 1001:
                    icon_id = R.drawable.passwordIcon;
                    break;

                // 1006 has its own title and label drawables but not its own icon.
                case 1006:
                    icon_id = R.drawable.defaultIcon;
                    break;

                case 1004:
                    icon_id = R.drawable.slateIcon;
                    break;

                case 1003:
                    icon_id = R.drawable.listyIcon;
                    break;

                case 100401:
                    icon_id = R.drawable.defaultIcon;
                    break;

                case 100402:
                    icon_id = R.drawable.defaultIcon;
                    break;

                default:
                    icon_id = R.drawable.defaultIcon;
                    break;
            }

            return icon_id;
        }

        /**
         * Returns drawable resource ids; 1004, 100401, 100402 and any unlisted constant share the
         * default title drawable.
         */
        public final int getTitleRes( int appConstant )
        {
            int string_id;

            switch( appConstant )
            {
                case 1001:
                    string_id = R.drawable.passwordTitle;
                    break;

                case 1006:
                    string_id = R.drawable.trippieTitle;
                    break;

                case 1004:
                    string_id = R.drawable.defaultTitle;
                    break;

                case 1003:
                    string_id = R.drawable.listyTitle;
                    break;

                case 100401:
                    string_id = R.drawable.defaultTitle;
                    break;

                case 100402:
                    string_id = R.drawable.defaultTitle;
                    break;

                default:
                    string_id = R.drawable.defaultTitle;
                    break;
            }

            return string_id;
        }

        /**
         * 1001, 1006, 1004 and 1003 have label drawables; the others fall back to the default icon
         * drawable rather than to a label.
         */
        public final int getLabelRes(int appConstant )
        {
            int label_id;

            switch( appConstant )
            {
                case 1001:
                    label_id = R.drawable.passwordLabel;
                    break;

                case 1006:
                    label_id = R.drawable.trippieLabel;
                    break;

                case 1004:
                    label_id = R.drawable.slateLabel;
                    break;

                case 1003:
                    label_id = R.drawable.listyLabel;
                    break;

                case 100401:
                    label_id = R.drawable.defaultIcon;
                    break;

                case 100402:
                    label_id = R.drawable.defaultIcon;
                    break;

                default:
                    label_id = R.drawable.defaultIcon;
                    break;
            }

            return label_id;
        }

        /**
         * This switch also lists 1005 and 1002, which the other methods treat as unknown; unlisted
         * constants return the same string as 1001.
         */
        public final String getStorePackage(int appConstant)
        {
            String app_pkg;

            switch( appConstant )
            {
                case 1001:
                    app_pkg = "com.example.passwordsecure.interaction&hl=en";
                    break;

                case 1006:
                    app_pkg = "com.demo.example.app.trippie&hl=en-GB";
                    break;

                case 1004:
                    app_pkg = "com.sample.example.dslate&hl=en-GB";
                    break;

                case 1003:
                    app_pkg = "com.sample.example.listy&hl=en-GB";
                    break;

                case 1005:
                    app_pkg = "com.sample.example.pixmark&hl=en";
                    break;

                case 1002:
                    app_pkg = "com.example.timetracker&hl=en-GB";
                    break;

                case 100401:
                    app_pkg = "com.demo.example.app.mathstables";
                    break;

                case 100402:
                    app_pkg = "com.demo.example.app.arithmeticops";
                    break;

                default:
                    app_pkg = "com.example.passwordsecure.interaction&hl=en";
                    break;
            }

            return app_pkg;
        }

        /**
         * Builds a fully opaque ARGB colour from one RGB triple; the initial 255 is always
         * overwritten, and the 187/134/252 triple serves every constant other than 1001, 1003 and
         * 1004.
         */
        public final int getAccentColor(int appConstant, boolean is_darkModeOn)
        {
            int accent_color = 255;
            int red = 187;
            int green = 134;
            int blue = 252;

            switch( appConstant )
            {
                case 1001:
                    red = 1;
                    green = 131;
                    blue = 208;
                    break;

                // Only 1003 depends on the dark-mode flag; every other constant ignores it.
                case 1003:
                    if( is_darkModeOn == true )
                    {
                        red = 93;
                        green = 4;
                        blue = 2;
                    }
                    else
                    {
                        red = 197;
                        green = 99;
                        blue = 85;
                    }
                    break;

                case 1004:
                    red = 211;
                    green = 47;
                    blue = 47;
                    break;

                default:
                    break;
            }

            // Alpha is fixed at 255, so 1004, for example, gives argb(255, 211, 47, 47), which is
            // 0xFFD32F2F.
            accent_color = Color.argb(255, red, green, blue );
            return accent_color;
        }

        /**
         * Only 1003, 1001 and 1004 have alternate sets; every other constant gets the same default
         * set that getAppColors returns.
         */
        public final ThemeColorsModel getAlternateAppColors( Context ctx, int appConstant )
        {
            ThemeColorsModel appColors;

            switch( appConstant )
            {
                case 1003:
                    // The alternate set for 1003 keeps the regular tertiary colour; only the other
                    // three slots switch to alternates.
                    appColors = new ThemeColorsModel(ContextCompat.getColor( ctx, R.color.listyAltPrimary),
                            ContextCompat.getColor(ctx, R.color.listyAltSecondary),
                            ContextCompat.getColor(ctx, R.color.listyTertiary),
                            ContextCompat.getColor(ctx, R.color.listyAltQuaternary)
                    );
                    break;

                case 1001:
                    appColors = new ThemeColorsModel( ContextCompat.getColor( ctx, R.color.passwordAltPrimary),
                            ContextCompat.getColor(ctx, R.color.passwordAltSecondary),
                            ContextCompat.getColor(ctx, R.color.commonTertiary),
                            ContextCompat.getColor(ctx, R.color.passwordAltQuaternary)
                    );
                    break;

                case 1004:
                    appColors = new ThemeColorsModel( ContextCompat.getColor( ctx, R.color.slateAltPrimary),
                            ContextCompat.getColor(ctx, R.color.slateAltSecondary),
                            ContextCompat.getColor(ctx, R.color.slateAltTertiary),
                            ContextCompat.getColor(ctx, R.color.slateAltQuaternary)
                    );
                    break;

                default:
                    appColors = new ThemeColorsModel( ContextCompat.getColor( ctx, R.color.defaultPrimary),
                            ContextCompat.getColor(ctx, R.color.defaultSecondary),
                            ContextCompat.getColor(ctx, R.color.defaultTertiary),
                            ContextCompat.getColor(ctx, R.color.defaultPrimary)
                    );
                    break;
            }

            return appColors;
        }

        /**
         * colorIdx matters only for 1001; this switch has no default branch, so unlisted constants
         * keep the initial drawable.
         */
        public final int getBackgroundRes( int appConstant, int colorIdx )
        {
            int bg_res = R.drawable.defaultTitle;

            switch( appConstant )
            {
                case 1001:
                    // Only a colorIdx of exactly 1 selects the main background; 0, 2 or any other
                    // value selects the alternate.
                    if( colorIdx == 1 )
                        bg_res = R.drawable.passwordBackground;
                    else
                        bg_res = R.drawable.passwordBackgroundAlt;
                    break;

                // An empty case, so 1006 leaves bg_res at its initial drawable exactly like an
                // unlisted constant.
                case 1006:

                    break;

                case 1004:
                    bg_res = R.drawable.slateBackground;
                    break;

                case 1003:
                    bg_res = R.drawable.listyBackground;
                    break;
            }

            return bg_res;
        }
    }
}
