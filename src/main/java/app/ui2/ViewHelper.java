/*
 * Groups UI chores used by screens, reached through the static factory instance: colouring the
 * status bar and toolbar while routing back presses to a Navigation destination or finishing the
 * activity, binding a header layout, detecting dark mode, drawing dp-sized rounded backgrounds,
 * and launching intents for the store, a URL, email and image sharing. Back handling goes on the
 * activity's OnBackPressedDispatcher, tied to the lifecycle owner of the given view's tree, so the
 * callback is removed when that owner is destroyed. Launch failures are caught and reported with a
 * toast or an indefinite snackbar instead of propagating.
 */
package app.ui2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.snackbar.Snackbar;

import com.renrinix.passwordsecure.R;

import app.model.ThemeColorsModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

public abstract class ViewHelper
{
    public final static ViewHelperImpl factory = new ViewHelperImpl();

    public final static class ViewHelperImpl
    {
        private ViewHelperImpl() {}

        /**
         * Passing -1 as the destination makes back finish the activity instead of navigating; the
         * status bar colour comes from the theme model.
         */
        public final void applyStatusBarAndBack( View parentVw, AppCompatActivity activity, int idDestinationFragment, ThemeColorsModel appColors )
        {
            //---  method variables  ---
            int status_bar_color = appColors.getStatusBarColor();

            //---  status bar  ---
            Window wnd = activity.getWindow();
            wnd.setStatusBarColor( status_bar_color );

            //---  processes  ---
            OnBackPressedDispatcher obpd = activity.getOnBackPressedDispatcher();
            OnBackPressedCallback op_callback = new OnBackPressedCallback(true)
            {
                @Override
                public void handleOnBackPressed()
                {
                    if( idDestinationFragment != -1 )
                    {
                        // The controller is looked up from parentVw when back is pressed, not at
                        // registration, so the view must still sit in a navigation host's view
                        // tree then or the lookup throws.
                        NavController navCont = Navigation.findNavController(parentVw);
                        navCont.navigate(idDestinationFragment);
                    }
                    else
                        activity.finish();
                }
            };
            // Each call adds a callback for the life of the fragment's view, and the most recently
            // added enabled callback is the one that handles back.
            obpd.addCallback(ViewTreeLifecycleOwner.get(parentVw), op_callback);
        }

        /**
         * With -1 as the destination the back icon is still shown, but this method attaches
         * neither a click listener nor a back callback.
         */
        public final void setupToolbar( Toolbar customToolBar, View parentVw, AppCompatActivity activity, String toolBar_TitleStr, int idDestinationFragment, ThemeColorsModel appColors )
        {
            //---  method variables  ---
            int color_toolBar = appColors.getToolbarColor();
            int status_bar_color = appColors.getStatusBarColor();

            //---  toolbar  ---
            customToolBar.setNavigationIcon( R.drawable.backIcon );
            customToolBar.setTitle( toolBar_TitleStr );
            customToolBar.setBackgroundColor( color_toolBar );

            //---  status bar  ---
            Window wnd = activity.getWindow();
            wnd.setStatusBarColor( status_bar_color );

            //---  processes  ---
            if( idDestinationFragment != -1 )
            {
                // The toolbar's back icon and the system back both navigate to the same
                // destination id.
                customToolBar.setNavigationOnClickListener(v -> {
                    NavController navCont = Navigation.findNavController( parentVw );
                    navCont.navigate(idDestinationFragment);
                } );

                OnBackPressedDispatcher obpd = activity.getOnBackPressedDispatcher();
                OnBackPressedCallback op_callback = new OnBackPressedCallback(true)
                {
                    @Override
                    public void handleOnBackPressed()
                    {
                        NavController navController = Navigation.findNavController(parentVw);
                        navController.navigate(idDestinationFragment);
                    }
                };
                obpd.addCallback(ViewTreeLifecycleOwner.get(parentVw), op_callback);
            }
        }

        //---  helpers  ---
        private void showErrorSnackbar(View view, String errorMsgStr)
        {
            // LENGTH_INDEFINITE keeps the message until OK is tapped; requireNonNull makes a null
            // view or message throw NullPointerException at once.
            Snackbar snackBar = Snackbar.make( Objects.requireNonNull(view), Objects.requireNonNull(errorMsgStr), Snackbar.LENGTH_INDEFINITE);
            snackBar.setAction("OK", v -> {
                dismissErrorSnackbar(snackBar, v );
            } );
            snackBar.show();
        }

        private static void dismissErrorSnackbar(Snackbar snackBar, View v )
        {
            snackBar.dismiss();
        }

        public final void showLongSnackbar(View view, String errorMsgStr)
        {
            // Unlike the error snackbar, this one hides itself after the long duration; OK only
            // dismisses it early.
            Snackbar snackBar = Snackbar.make( Objects.requireNonNull(view), Objects.requireNonNull(errorMsgStr), Snackbar.LENGTH_LONG);
            snackBar.setAction("OK", v -> {
                dismissSuccessSnackbar(snackBar, v);
            } );
            snackBar.show();
        }

        private static void dismissSuccessSnackbar(Snackbar snackBar, View v )
        {
            snackBar.dismiss();
        }

        private void showToast( Context ctx, String toastMsgStr )
        {
            Toast toast =  Toast.makeText(ctx, toastMsgStr, Toast.LENGTH_SHORT);
            toast.show();
        }

        /**
         * titleColor paints both the header background and the title text; a -1 icon_res hides the
         * icon with GONE, and a -1 iconColor skips tinting, so opaque white (0xFFFFFFFF, which is
         * -1) cannot be applied as a tint here.
         */
        public final void bindHeader(View parentLayout, int icon_res, int iconColor, int titleColor, String title_StringRes, String desc_str )
        {
            if( icon_res != -1 )
                ( ( ImageView ) parentLayout.findViewById( R.id.headerIcon ) ).setImageResource( icon_res );

            if( iconColor != -1 )
                ( ( ImageView ) parentLayout.findViewById( R.id.headerIcon ) ).setColorFilter(iconColor);
            ( ( ImageView ) parentLayout.findViewById( R.id.headerIcon ) ).setVisibility( icon_res != -1 ? View.VISIBLE : View.GONE );

            ( ( ImageView ) parentLayout.findViewById( R.id.headerBackground ) ).setBackgroundColor( titleColor );
            ( ( TextView ) parentLayout.findViewById( R.id.headerTitle ) ).setText( title_StringRes );
            ( ( TextView ) parentLayout.findViewById( R.id.headerTitle ) ).setTextColor( titleColor );

            ( ( TextView ) parentLayout.findViewById( R.id.headerDescription ) ).setText( desc_str );
        }

        public final boolean isDarkMode( Resources resources )
        {
            // Masks uiMode down to its night bits, so only UI_MODE_NIGHT_YES counts; NIGHT_NO and
            // NIGHT_UNDEFINED both return false.
            int nightModeFlags = resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            boolean is_darkModeOn = ( nightModeFlags == Configuration.UI_MODE_NIGHT_YES )?true:false;
            return is_darkModeOn;
        }

        public final void openPlayStore( Context ctx, String pkgId )
        {
            // The package id is appended as is, so anything after it, such as an "&hl=" part,
            // becomes extra query parameters of the details URI.
            Uri uri = Uri.parse("market://details?id=" + pkgId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                ctx.startActivity(intent);
            }
            catch( ActivityNotFoundException ex )
            {
                // Only a missing store handler is caught, and the toast is the user's feedback in
                // that case.
                showToast(ctx, ctx.getString( R.string.playStoreMissing ) );
            }
        }

        public final void sendEmail( View view, Context context, String subject )
        {
            try {
                // ACTION_SENDTO with a bare mailto: URI limits the choice to apps that handle
                // email addresses; the support address goes in EXTRA_EMAIL as a one-element array.
                Intent email_intent = new Intent(Intent.ACTION_SENDTO);
                email_intent.setData(Uri.parse("mailto:"));
                email_intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString( R.string.supportEmail)});
                email_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                context.startActivity(Intent.createChooser(email_intent, "Email via..."));
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
                // Any exception while building or starting the intent shows an error snackbar on
                // view that stays until dismissed.
                showErrorSnackbar( view, context.getString( R.string.actionFailed ) );
            }
        }

        public final void openUrl( View view, Context context, String url)
        {
            try
            {
                // Uri.parse does not check the scheme, so whichever app handles the parsed URI
                // opens it; a null url throws inside the try and ends in the snackbar.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
                showErrorSnackbar( view, context.getString( R.string.actionFailed ) );
            }
        }

        public final void openWebLink(View view, Context context, String weblink)
        {
            try
            {
                // Same flow as openUrl: view the parsed link, or show the error snackbar if
                // starting the activity fails.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
                context.startActivity(intent);
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
                showErrorSnackbar( view, context.getString( R.string.actionFailed ) );
            }
        }

        /**
         * strokeWidth and cornerRadius are in dp and go through dpToPx; a 1 dp stroke at density
         * 2.75 becomes (int)(2.75 + 0.5) = 3 px.
         */
        public final void drawRoundedBackground(Context context, View animVw, int fillColor, int strokeColor, int strokeWidth, float cornerRadius ) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor( fillColor );
            drawable.setStroke( dpToPx( context, strokeWidth), strokeColor);
            drawable.setCornerRadius( dpToPx( context, cornerRadius ) );
            animVw.setBackground( drawable );
        }

        /**
         * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 gives
         * (int)(4.5 + 0.5) = 5. If the density cannot be read it stays 0, and every value converts
         * to (int)0.5 = 0 px.
         */
        private int dpToPx( Context ctx, float dpVal )
        {
            float density = 0;
            try
            {
                Float val;
                if( ctx != null && ctx.getResources() != null && ctx.getResources().getDisplayMetrics() != null )
                    val = ctx.getResources().getDisplayMetrics().density;
                else
                    val = null;

                if( val != null )
                    density = val;
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
            }

            return (int) (dpVal * density + 0.5f );
        }

        public final void shareImage(String appId, Context ctx, String appName, String webLink, int drawableRes)
        {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            try {
                // decodeResource returns null when the resource cannot be decoded as a bitmap; the
                // compress call below then throws, ending in the failure toast.
                Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), drawableRes);

                //---  save to the external cache  ---
                String imageDirPath2  = ctx.getExternalCacheDir().getPath() + "/" + "Share.jpeg";
                // Every share writes the same Share.jpeg, replacing the previous image; a null
                // external cache dir throws on the line above and is caught by the outer handler.
                File imageFile2 = new File(imageDirPath2);
                FileOutputStream outputStream2 = null;

                // A write failure is logged and stops the share, which then shows its failure message.
                try
                {
                    outputStream2 = new FileOutputStream(imageFile2);
                    // Quality 100 is the highest JPEG setting; the flush and the close in finally
                    // complete the file before its URI is built.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream2);
                    outputStream2.flush();
                }
                catch ( Exception ex )
                {
                    ex.printStackTrace();
                    throw ex;
                }
                finally
                {
                    // Closing in finally runs on success and failure alike; an exception from
                    // close itself also ends in the outer catch.
                    if( outputStream2 != null )
                        outputStream2.close();
                }

                final File f2 = new File(ctx.getExternalCacheDir().getPath(), "Share.jpeg");

                // The authority must match a FileProvider declared as appId + ".fileprovider"
                // whose paths include the external cache, or getUriForFile throws and the share
                // ends in the toast.
                Uri uri = FileProvider.getUriForFile(ctx, appId + ".fileprovider", f2);

                //---  share image through different channels ---
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                // setDataAndType replaces the type set just above with the one the provider
                // reports for the .jpeg file.
                share.setDataAndType(uri, ctx.getContentResolver().getType(uri));
                share.putExtra(Intent.EXTRA_STREAM, uri);
                String shareMessage = appName + "\n" + webLink;
                share.putExtra(Intent.EXTRA_SUBJECT, appName);
                // The text carries the app name and the link on separate lines, with the name also
                // as the subject.
                share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                ctx.startActivity(Intent.createChooser(share, "Share with"));
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
                showToast(ctx, ctx.getString( R.string.shareFailed ) );
            }
        }
    }
}
