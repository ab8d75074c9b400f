/*
 * Collects stateless static helpers that the app's screens share. They start external activities
 * (links, store pages, email, share choosers), build GradientDrawable backgrounds and borders from
 * dp sizes converted to pixels, show toasts and snackbars, read or delete files, and wrap a text
 * codec used for stored field values. The share methods write an image into the external cache
 * directory, expose it through FileProvider and start a chooser, and any failure ends in a toast.
 * Many later methods are aliases that forward directly to the core helpers, so a change to a core
 * helper changes every alias. There are no fields, and all state comes from the passed Context and
 * View.
 */
package app.backup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.renrinix.passwordsecure.interaction.R;

import app.model2.Base64Codec;
import app.model2.FileStamp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public abstract class AppUtil {


    /**
     * Any exception from startActivity is caught and reported as an indefinite snackbar anchored
     * to view, not as a toast. That includes the case where no app handles the parsed URI.
     */
    public static void openLink(View view, Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        } catch (Exception e) {
            e.printStackTrace();
            AppUtil.showSnackbar(view, context.getString(R.string.no_supporting_app));
        }
    }


    /**
     * Maps the fixed codes 1001 to 1005 to stored link strings. Every other code, including 0 and
     * negative values, returns the default string.
     */
    public static String getUrl(int type) {
        String link;

        switch (type) {
            case 1001:
                link = "http://bit.ly/31D2ng5";
                break;
            case 1002:
                link = "http://bit.ly/2MCDKfe";
                break;
            case 1003:
                link = "http://bit.ly/2BCQw7b";
                break;
            case 1004:
                link = "http://bit.ly/31DVhYz";
                break;
            case 1005:
                link = "https://bit.ly/3jswBLT";
                break;
            default:
                link = "com.example.passwordsecure.interaction&hl=en";
                break;

        }
        return link;
    }

    /**
     * Expects an epoch time in milliseconds written as a decimal string. Long.parseLong throws
     * NumberFormatException for null, empty or non-numeric input, and nothing here catches it.
     * Calendar uses the device's default time zone, so the same instant can format to different
     * days on devices in different zones.
     */
    public static String formatDate(String date) {
        String format = "dd-MM-yyyy";
        // A new formatter on each call keeps this method free of shared state, since
        // SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(date));
        return formatter.format(calendar.getTime());
    }

    /**
     * Four fixed ids map straight to bundled drawable or mipmap resources and ignore str. Any
     * other id looks up a drawable named str in the app's own package. Resources.getIdentifier
     * returns 0 when no drawable has that name, so callers must treat 0 as not found.
     */
    public static int getIconResId(Context context, int id, String str) {
        int result;
        switch (id) {
            case 10001:
                result = R.drawable.ic_fingerprint;
                break;
            case 10003:
                result = R.drawable.ic_backup_notification;
                break;
            case 10010:
                result = R.drawable.ic_security;
                break;
            case 10011:
                result = R.mipmap.ic_lib_menu_feedback;
                break;
            default:
                result = context.getResources().getIdentifier(str, "drawable", context.getPackageName());
                break;
        }
        return result;
    }

    /**
     * Converts in place: each entry of dps is overwritten with its pixel value and the same array
     * is returned, so the caller's array no longer holds dp values. Every value goes through
     * dpToPx and is therefore rounded to a whole pixel count.
     */
    public static float[] toPxArray(Context context, float[] dps) {
        for (int i = 0; i < dps.length; i++)
            dps[i] = dpToPx(context, dps[i]);

        return dps;
    }

    /**
     * Rounds half up by adding 0.5 before the int cast truncates. At density 1.5, 3 dp gives 4.5 +
     * 0.5, which is 5 px, and 1 dp gives 1.5 + 0.5, which is 2 px. Negative results truncate
     * toward zero instead, so -1 dp at density 1 gives 0.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static void shareImageResource(Context context, String title, String description, int id) {

        // Installs a VM policy built with no detections, replacing for the whole process any VM
        // policy set earlier, before the cache file is shared.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        try {
            // decodeResource returns null when id is not a decodable image. The compress call
            // below then throws, and the outer catch shows the failure toast.
            Bitmap image = BitmapFactory.decodeResource(context.getResources(), id);

            String type = "image/jpeg";
            // getExternalCacheDir can return null when external storage is unavailable. The
            // resulting NullPointerException also ends in the outer catch.
            String imageDir = context.getExternalCacheDir().getPath();
            // Every call writes to the same fixed file name, so a new share overwrites the
            // previous share's image.
            String fileName = imageDir + "/Share.jpeg";
            File myFile = new File(fileName);
            try {
                // Writes at JPEG quality 100. The inner catch only logs and rethrows, so any write
                // failure still reaches the outer catch and its toast.
                OutputStream outputStream = new FileOutputStream(myFile);
                image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            // getUriForFile builds a content URI only if a FileProvider registered under this
            // authority covers the cache path; otherwise it throws IllegalArgumentException, which
            // is caught below. The File rebuilt here points at the same path as myFile.
            Uri contentUri = FileProvider.getUriForFile(context, "com.example.passwordsecure.interaction", new File(context.getExternalCacheDir().getPath(), "Share.jpeg"));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(type);
            // setDataAndType replaces the type set just above, so the final MIME type is whatever
            // the content resolver reports for the URI.
            shareIntent.setDataAndType(contentUri, context.getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + description);
            // The subject carries only the title, while the text joins title and description with
            // a blank line. For title T and description D, the text is T, an empty line, then D.
            context.startActivity(Intent.createChooser(shareIntent, "Share with"));

        } catch (Exception e) {
            e.printStackTrace();
            // Callers get no result, and every failure path ends in this short toast. The fresh
            // Toast is passed only so showToastReplacing has something to cancel.
            showToastReplacing(context, new Toast(context), context.getString(R.string.unable_to_perform));
        }

    }




    /**
     * Shares the file at filePath as a zip attachment through a chooser, and fileName only labels
     * the share. The content URI is built before the existence check. A path outside the
     * provider's configured roots therefore throws even when the file is missing. A covered but
     * absent path does nothing and shows nothing.
     */
    public static void shareFile(Context context, String filePath, String fileName) {


        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Log.e("AppUtil", "ShareFile > fileName : " + fileName);
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            File file = new File(filePath);
            Uri fileUri = FileProvider.getUriForFile(context, "com.example.passwordsecure.interaction.fileprovider", file);
            if (file.exists()) {
                intent.setType("application/zip");
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                intent.putExtra(Intent.EXTRA_TEXT, "Sharing Backup File...");
                intent.putExtra(Intent.EXTRA_TITLE, fileName);
                intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                context.startActivity(Intent.createChooser(intent, "Share File"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // This toast covers every exception in the block, including a URI that cannot be
            // built, not only a missing target app.
            showToastReplacing(context, new Toast(context), context.getString(R.string.app_not_found));
        }

    }

    /**
     * Follows the same flow as shareImageResource, but for a caller-supplied bitmap. The bitmap is
     * written to its own fixed cache file and shared without subject or text.
     */
    public static void shareBitmap(Context context, Bitmap bitmap) {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        try {
            String type = "image/jpg";
            // requireNonNull turns a missing external cache directory into a NullPointerException,
            // which the outer catch reports as a toast.
            String imageDir = Objects.requireNonNull(context.getExternalCacheDir()).getPath();
            String fileName = imageDir + "/Share.jpg";
            File myFile = new File(fileName);
            try {
                OutputStream outputStream = new FileOutputStream(myFile);
                // A null bitmap throws here, and the inner catch rethrows it to the outer one.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            // Uses the same provider authority as shareFile, which differs from the one
            // shareImageResource uses.
            Uri contentUri = FileProvider.getUriForFile(context, "com.example.passwordsecure.interaction.fileprovider", new File(context.getExternalCacheDir().getPath(), "Share.jpg"));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(type);
            shareIntent.setDataAndType(contentUri, context.getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            context.startActivity(Intent.createChooser(shareIntent, "Share with"));

        } catch (Exception e) {
            e.printStackTrace();
            showToastReplacing(context, new Toast(context), context.getString(R.string.unable_to_perform));
        }

    }

    /**
     * Null, empty or whitespace-only input returns an empty string without touching the codec. Any
     * other input is passed to Base64Codec.encode untrimmed, so surrounding spaces become part of
     * the stored value.
     */
    public static String encrypt(String input) {
        if (input != null && !input.trim().equals(""))
            return new Base64Codec().encode(input);
        else
            return "";
    }

    /**
     * Returns null only when building the FileStamp throws, such as for a null path. A path that
     * does not exist still yields a stamp, because File.length and File.lastModified return 0 for
     * missing files.
     */
    public static FileStamp getFileInfo(String filePath) {
        try {
            File file = new File(filePath);
            return new FileStamp(file.getName(), file.length(), file.lastModified());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns false without throwing when the path is null, when the file does not exist, or when
     * it is a directory that still has entries. File.delete removes only empty directories.
     */
    public static boolean deleteFile(String filePath) {
        boolean deleted;
        try {
            File file = new File(filePath);
            deleted = file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            deleted = false;
        }
        return deleted;
    }

    /**
     * Cancels the given toast, if there is one, and then shows a new short toast built with
     * makeText. The new toast is not returned, so a caller cannot later cancel the one this call
     * shows.
     */
    public static void showToastReplacing(Context context, Toast toast, String msg) {
        if (toast != null)
            toast.cancel();
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a plain short toast and cancels nothing, so rapid calls queue one toast after another.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * LENGTH_INDEFINITE keeps the bar on screen until OK is tapped or dismiss is called on the
     * returned instance.
     */
    public static Snackbar showSnackbar(View view, String msg) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("OK", v -> dismissSnackbar(snackbar, v));
        snackbar.show();
        return snackbar;
    }

    /**
     * Shows the same indefinite bar as showSnackbar, with app primary colors for the background
     * and the action text. Nothing is returned, so the caller has no reference with which to
     * dismiss it.
     */
    public static void showPrimarySnackbar(Context context, View view, String msg) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("OK", v -> dismissPrimarySnackbar(snackbar, v));
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));
        snackbar.show();
    }

    /**
     * Uses LENGTH_SHORT, so this bar hides on its own after the short duration; OK just hides it
     * sooner.
     */
    public static void showLongSnackbar(View view, String msg) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
        snackbar.setAction("OK", v -> dismissLongSnackbar(snackbar, v));
        snackbar.show();
    }

    /**
     * Recolors the bar's background, message text and action text from app color resources. The
     * message TextView is found by the snackbar_text id, and a null lookup would throw on the
     * setTextColor call.
     */
    public static void showThemedSnackbar(View view, String msg, Context context) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color));
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.app_theme_color));
        snackbar.setAction("OK", v -> dismissThemedSnackbar(snackbar, v));
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        snackbar.show();
    }

    /**
     * The four dismiss helpers ignore their view argument. Each one only dismisses the bar that
     * its lambda captured.
     */
    private static void dismissSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    private static void dismissPrimarySnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    private static void dismissThemedSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    private static void dismissLongSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    /**
     * Mirrors encrypt: null or blank input returns an empty string, and any other input goes to
     * Base64Codec.decode untrimmed.
     */
    public static String decrypt(String input) {
        if (input != null && !input.trim().equals(""))
            return new Base64Codec().decode(input);
        else
            return "";
    }


    /**
     * Draws a transparent fill with a 2 dp stroke in color and 4 dp corners. At density 3 that is
     * a 6 px stroke and a 12 px radius. It replaces whatever background the view had.
     */
    public static void setBorder(Context context, View view, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setStroke(AppUtil.dpToPx(context, 2), color);
        gradientDrawable.setCornerRadius(AppUtil.dpToPx(context, 4));
        view.setBackground(gradientDrawable);
    }

    /**
     * Stroke width and radius both go through dpToPx, so the fractional part of the float radius
     * is lost. For example, 2.3 dp at density 1 becomes 2.3 + 0.5, which truncates to 2 px.
     */
    public static void setRoundedBackground(Context context, View view, int ColorFill, int ColorStroke, int strokeWidthDps, float cornerRadiusDps) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(ColorFill);
        gradientDrawable.setStroke(AppUtil.dpToPx(context, strokeWidthDps), ColorStroke);
        gradientDrawable.setCornerRadius(AppUtil.dpToPx(context, cornerRadiusDps));
        view.setBackground(gradientDrawable);
    }

    public static void setCornerRadiiBackground(Context context, View view, int ColorFill, int ColorStroke, int strokeWidthDps, int[] cornerRadiusDps) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(ColorFill);
        gradientDrawable.setStroke(AppUtil.dpToPx(context, strokeWidthDps), ColorStroke);
        // GradientDrawable.setCornerRadii takes eight values, an x and a y radius for each corner
        // in the order top-left, top-right, bottom-right, bottom-left, so each dp entry is doubled
        // into a circular corner. cornerRadiusDps needs at least four entries or this throws
        // ArrayIndexOutOfBoundsException, and extra entries are ignored. For example, {8, 8, 0, 0}
        // at density 2 becomes {16,16,16,16,0,0,0,0}, which rounds only the top corners.
        float[] cornerRadius = new float[]{cornerRadiusDps[0], cornerRadiusDps[0],
                cornerRadiusDps[1], cornerRadiusDps[1],
                cornerRadiusDps[2], cornerRadiusDps[2],
                cornerRadiusDps[3], cornerRadiusDps[3]
        };
        // toPxArray converts this new local array in place, so the caller's int array is left
        // unchanged.
        gradientDrawable.setCornerRadii(AppUtil.toPxArray(context, cornerRadius));
        view.setBackground(gradientDrawable);
    }


    /**
     * Sets a fill with no stroke, so the shape has no border line.
     */
    public static void setSolidRoundedBackground(Context context, View view, int ColorFill, int cornerRadiusDps) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(ColorFill);
        gradientDrawable.setCornerRadius(AppUtil.dpToPx(context, cornerRadiusDps));
        view.setBackground(gradientDrawable);
    }

    /**
     * Passes the window token of the activity's content root, so it does not matter which view
     * holds focus. If the content view is missing nothing happens, and any exception is only
     * logged.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            View view = activity.findViewById(android.R.id.content);
            if (view != null) {
                InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Draws the same shape as setBorder, but with a 1 dp stroke.
     */
    public static void setThinBorder(Context context, View view, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setStroke(AppUtil.dpToPx(context, 1), color);
        gradientDrawable.setCornerRadius(AppUtil.dpToPx(context, 4));
        view.setBackground(gradientDrawable);
    }

    /**
     * The market scheme needs an installed app store app to handle it. When none is installed,
     * startActivity throws ActivityNotFoundException and a toast is shown instead. Other
     * exceptions are not caught here.
     */
    public static void openPlayStore(Context context, String packageName) {
        //Opens play store apps
        Uri url = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, url);
        try {
            context.startActivity(goToMarket);

        } catch (ActivityNotFoundException e) {
            showToastReplacing(context, new Toast(context), context.getString(R.string.app_not_found));
        }
    }

    /**
     * ACTION_SENDTO with a bare mailto URI limits the handlers to mail apps. The recipient comes
     * from a string resource, and only the subject is prefilled.
     */
    public static void sendEmail(Context context, String subject) {

        try {
            Intent i = new Intent(Intent.ACTION_SENDTO);
            i.setData(Uri.parse("mailto:"));
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.about_email)});
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            context.startActivity(Intent.createChooser(i, "Email via..."));
        } catch (Exception ex) {
            ex.printStackTrace();
            showToastReplacing(context, new Toast(context), context.getString(R.string.no_supporting_app));
        }

    }

    /**
     * Works like openPlayStore, but always targets this app's own package name.
     */
    public static void rateApp(Context context) {
        Uri url = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, url);
        //Opens play store apps
        try {
            context.startActivity(goToMarket);

        } catch (ActivityNotFoundException ex) {
            showToastReplacing(context, new Toast(context), context.getString(R.string.app_not_found));
        }
    }

    // The screens call the helpers above under these names as well.
    public static void setHintColor(Context context, View view, int color) { setBorder(context, view, color); }
    /**
     * Each alias forwards unchanged, so a change to setBorder changes the look of every one of
     * them, whatever its name suggests.
     */
    public static void setBorderColor(Context context, View view, int color) { setBorder(context, view, color); }
    public static void setInputLayoutColor(Context context, View view, int color) { setBorder(context, view, color); }
    public static void highlightError(Context context, View view, int color) { setBorder(context, view, color); }
    public static void applyHintColor(Context context, View view, int color) { setBorder(context, view, color); }
    public static void msgTintView(Context context, View view, int color) { setBorder(context, view, color); }
    /**
     * drawBorder, setBorderBackground and applyLayoutStyle also take a fill color, unlike the
     * border aliases above, which always use a transparent fill.
     */
    public static void drawBorder(Context context, View view, int fill, int stroke, int strokeDps, float radiusDps) { setRoundedBackground(context, view, fill, stroke, strokeDps, radiusDps); }
    public static void setBorderBackground(Context context, View view, int fill, int stroke, int strokeDps, float radiusDps) { setRoundedBackground(context, view, fill, stroke, strokeDps, radiusDps); }
    /**
     * This overload takes only a fill and a radius, so it draws no stroke. The six-argument
     * applyBorder further down does draw one.
     */
    public static void applyBorder(Context context, View view, int fill, int radiusDps) { setSolidRoundedBackground(context, view, fill, radiusDps); }
    public static void applyLayoutStyle(Context context, View view, int fill, int stroke, int strokeDps, float radiusDps) { setRoundedBackground(context, view, fill, stroke, strokeDps, radiusDps); }
    public static void applyRowStyle(Context context, View view, int fill, int stroke, int strokeDps, int[] radiiDps) { setCornerRadiiBackground(context, view, fill, stroke, strokeDps, radiiDps); }
    public static void openWebLink(View view, Context context, String url) { openLink(view, context, url); }
    /**
     * Shares its name with the two-argument showToast, but this overload cancels the passed toast
     * first.
     */
    public static void showToast(Context context, Toast toast, String msg) { showToastReplacing(context, toast, msg); }
    public static void showCustomToast(Context context, Toast toast, String msg) { showToastReplacing(context, toast, msg); }
    public static void showMessage(Context context, String msg) { showToast(context, msg); }
    /**
     * showMessage picks its form from its arguments: a Context alone gives a toast, a View gives
     * an indefinite snackbar, and a View with a Context gives the short themed bar.
     */
    public static void showMessage(View view, String msg) { showSnackbar(view, msg); }
    public static void showMessage(View view, String msg, Context context) { showThemedSnackbar(view, msg, context); }
    public static void showSnackbar(View view, String msg, Context context) { showThemedSnackbar(view, msg, context); }

    // Stored values are Base64 text: encode before saving, decode for display.
    public static String sanitize(String input) { return encrypt(input); }
    /**
     * Every one of these forwards to encrypt or decrypt, so all of them follow the rule that null
     * or blank input returns an empty string.
     */
    public static String encryptValue(String input) { return encrypt(input); }
    public static String formatName(String input) { return encrypt(input); }
    public static String unsanitize(String input) { return decrypt(input); }
    public static String decryptValue(String input) { return decrypt(input); }
    public static String decodeStr(String input) { return decrypt(input); }
    public static String toDisplayText(String input) { return decrypt(input); }
    public static void setRoundedBorder(Context context, View view, int fill, int stroke, int strokeDps, float radiusDps) { setRoundedBackground(context, view, fill, stroke, strokeDps, radiusDps); }
    public static void setCornerBorder(Context context, View view, int fill, int stroke, int strokeDps, int[] radiiDps) { setCornerRadiiBackground(context, view, fill, stroke, strokeDps, radiiDps); }
    public static void highlightInputLayout(Context context, View view, int color) { setBorder(context, view, color); }
    public static void shareImage(Context context, Bitmap bitmap) { shareBitmap(context, bitmap); }

    public static void setCornerBackground(Context context, View view, int fill, int stroke, int strokeDps, int[] radiiDps) { setCornerRadiiBackground(context, view, fill, stroke, strokeDps, radiiDps); }

    /** Sets the view's height: -1 (MATCH_PARENT) or -2 (WRAP_CONTENT) as given, else in dp. */
    public static void adjustLayout(Context context, View view, int heightDps) {
        // A null view is ignored. Otherwise the view must already have layout params, normally
        // from being added to a parent, or the assignment below throws. Any negative height is
        // passed through raw, not just -1 and -2; a positive value such as 48 dp at density 2
        // becomes 96 px.
        if (view == null) return;
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = heightDps < 0 ? heightDps : dpToPx(context, heightDps);
        view.setLayoutParams(params);
    }

    // The older login screen's names for the border, the error message and the sister app's store page.
    public static void applyBorder(Context context, View view, int fill, int stroke, int strokeDps, float radiusDps) { setRoundedBackground(context, view, fill, stroke, strokeDps, radiusDps); }
    public static void showError(View view, String msg) { showSnackbar(view, msg); }
    /**
     * Forwards to the factory held by AppColorsHolder, which decides the returned package.
     */
    public static String getLaunchTarget(int appId) { return app.ui2.AppColorsHolder.factory.getStorePackage(appId); }
    public static void launch(Activity activity, String storePackage) { openPlayStore(activity, storePackage); }

    // The older dashboard's and the notifications' names for the helpers above.
    public static void shareApp(Context context, String title, String description, int posterId) { shareImageResource(context, title, description, posterId); }
    public static String getPosterUri(int appId) { return getUrl(appId); }
    public static void openUrl(Context context, String storePackage) { openPlayStore(context, storePackage); }
    public static String formatPostedTime(String postedTime) { return formatDate(postedTime); }
    public static int getImageResource(Context context, int id, String name) { return getIconResId(context, id, name); }
    public static int getImageRes(Context context, int id, String name) { return getIconResId(context, id, name); }

    /** A random whole number from min up to, but not including, max. */
    public static int randomInt(int min, int max) {
        // Creates a new Random on each call. nextInt needs a positive bound, so max must exceed
        // min, and a difference that overflows int also throws IllegalArgumentException. For
        // example, randomInt(3, 7) returns 3, 4, 5 or 6.
        return min + new java.util.Random().nextInt(max - min);
    }

    /**
     * Opens a record in the older design's item screen (extra "recordId"), for lists shown outside
     * the navigation graph: item type 101 websites, 102 cards, 104 others; images have no such screen.
     */
    public static void openItemScreen(Context context, int itemType, int recordId) {
        // Only types 101, 102 and 104 resolve to a screen. Any other type returns silently without
        // starting anything.
        String screen = itemType == 101 ? "WebItemActivity" : itemType == 102 ? "CardsItemActivity" : itemType == 104 ? "MiscItemActivity" : null;
        if (screen == null) return;
        // The activity is addressed by a class-name string under the app's package. A renamed
        // activity therefore fails only at run time with ActivityNotFoundException, which is not
        // caught here.
        Intent intent = new Intent().setClassName(context, "com.renrinix.passwordsecure.interaction." + screen)
                .putExtra("recordId", recordId);
        // A non-Activity context, such as an application or service context, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns a new char array copied from the string, which can be overwritten without touching
     * the String. A null password throws.
     */
    public static char[] toBytes(String password) {
        return password.toCharArray();
    }

    // The older record screens' names: a field's text as stored (trimmed, encoded), the row
    // borders (the int is the stroke width in dp) and a field's error message.
    public static String getText(TextView field) { return encrypt(field.getText().toString().trim()); }
    /**
     * The field text is trimmed before encoding. A field holding only spaces gives an empty
     * string, and " ab " is stored as the encoding of "ab".
     */
    public static String getFieldText(TextView field) { return getText(field); }
    public static void setLayoutColor(Context context, View view, int color) { setBorder(context, view, color); }
    public static void setFieldColor(Context context, View view, int color) { setBorder(context, view, color); }
    public static void setViewColor(Context context, View view, int color) { setBorder(context, view, color); }
    /**
     * Draws a transparent fill with a caller-chosen stroke width and a fixed 4 dp radius.
     * setBorder draws the same shape with the stroke fixed at 2 dp.
     */
    public static void setLayoutState(Context context, View view, int color, int strokeDps) { setRoundedBackground(context, view, Color.TRANSPARENT, color, strokeDps, 4); }
    public static void restoreInputLayoutColor(Context context, View view, int color, int strokeDps) { setLayoutState(context, view, color, strokeDps); }
    public static void updateFieldColor(Context context, View view, int color, int strokeDps) { setLayoutState(context, view, color, strokeDps); }
    /**
     * Both error aliases show an indefinite snackbar rather than an error on the field itself, so
     * the message stays until OK is tapped.
     */
    public static void setErrorText(View view, String msg) { showSnackbar(view, msg); }
    public static void showFieldError(View view, String msg) { showSnackbar(view, msg); }
    // The older restore screen's name for the themed message.
    public static void showAlert(View view, String msg, Context context) { showThemedSnackbar(view, msg, context); }

    /** The items without the one at index (the older forms' rows skip the newer forms' Category / Card Type entry). */
    public static String[] withoutItem(String[] items, int index) {
        // Copies the elements before index, then those after it shifted left by one, so
        // {"A","B","C"} with index 1 gives {"A","C"}. index must lie between 0 and length - 1. An
        // empty array throws NegativeArraySizeException, and an out-of-range index makes arraycopy
        // throw.
        String[] rest = new String[items.length - 1];
        System.arraycopy(items, 0, rest, 0, index);
        System.arraycopy(items, index + 1, rest, index, items.length - index - 1);
        return rest;
    }

}
