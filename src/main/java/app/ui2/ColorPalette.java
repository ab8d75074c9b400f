/*
 * Maps an integer app constant to theme configuration: an AppInfoModel holding four resource ids,
 * and a title string id. Callers use the static factory instance, as the nested class's
 * constructor is private, and constants not listed fall back to default-title entries.
 */
package app.ui2;

import app.model.AppInfoModel;

import com.renrinix.passwordsecure.R;

public abstract class ColorPalette
{
    public final static ColorPaletteImpl factory = new ColorPaletteImpl();

    public final static class ColorPaletteImpl
    {
        private ColorPaletteImpl() {}

        /**
         * Returns a new AppInfoModel per call; for 1001, 1003 and 1004 the first id is a style
         * resource, while 1006 and the default pass a string id in that slot.
         */
        public final AppInfoModel getThemeConfig( int appConstant )
        {
            AppInfoModel themeConfig;

            switch( appConstant )
            {
                case( 1001 ):
                    themeConfig = new AppInfoModel( R.style.passwordTheme, R.string.passwordTitle, R.string.passwordDescription, R.string.commonNote );
                    break;

                case( 1006 ):
                    themeConfig = new AppInfoModel( R.string.trippieTitle, R.string.trippieTitle, R.string.trippieDescription, R.string.commonNote );
                    break;

                case( 1003 ):
                    themeConfig = new AppInfoModel( R.style.listyTheme, R.string.listyTitle, R.string.listyDescription, R.string.commonNote );
                    break;

                case( 1004 ):
                    // 1004 is the only entry with its own note string; the other listed constants
                    // share the common note.
                    themeConfig = new AppInfoModel( R.style.slateTheme, R.string.slateName, R.string.slateDescription, R.string.slateNote );
                    break;

                default:
                    // The default passes -1 in the last two slots in place of resource ids.
                    themeConfig = new AppInfoModel( R.string.defaultTitle, R.string.defaultTitle, -1, -1 );
                    break;
            }

            return themeConfig;
        }

        /**
         * 1006 maps to the default title here, although getThemeConfig gives it its own title
         * string.
         */
        public final int getTitleStringRes(int appConstant )
        {
            int label_id;

            switch( appConstant )
            {
                case 1001:
                    label_id = R.string.passwordTitle;
                    break;

                case 1006:
                    label_id = R.string.defaultTitle;
                    break;

                case 1004:
                    label_id = R.string.slateTitle;
                    break;

                case 1003:
                    label_id = R.string.listyTitle;
                    break;

                default:
                    label_id = R.string.defaultTitle;
                    break;
            }

            return label_id;
        }
    }
}
