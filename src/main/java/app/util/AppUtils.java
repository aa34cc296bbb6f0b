/*
 * Static helpers for the app's screens: toasts, resource strings and colours with fallbacks,
 * soft-keyboard control, dp-to-pixel conversion, bitmap downsampling, an email pattern check,
 * typeface styling, StringBuilder shortcuts and blank-text tests. Most of them reach the system
 * through App.getContext(), so App must be initialised before they run; dpToPx and getScreenWidth
 * read the system resources instead. The helpers build on each other: showToastRes and appendRes
 * depend on getStringSafe's empty-string fallback, and createDividerDecoration combines
 * getColorSafe with dpToPx. No state is kept between calls.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.fenleto.liveplus.App;
import com.golive.android.R;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    static {
        new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        new SimpleDateFormat("MM/dd/yyyy hh:mm a");
    }

    /**
     * Any failure is printed and swallowed, so the caller gets no signal that the system stream
     * was left unchanged.
     */
    public static  void setAudioMuted(boolean val) {
        try {
            ((AudioManager) App.getContext().getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty text shows nothing, but whitespace-only text is still shown because
     * TextUtils.isEmpty does not trim.
     */
    public static void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Unlike showToast this skips the emptiness check, so the toast appears even when
     * getStringSafe returned its empty fallback.
     */
    public static void showToastRes(int res) {
        String text = getStringSafe(res);
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any lookup failure, such as an unknown id, yields an empty string instead of an exception.
     */
    public static String getStringSafe(int res) {
        try {
            return App.getContext().getResources().getString(res);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Trims, then uppercases only the first character with the default locale and keeps the rest
     * as is: "  hello World " becomes "Hello World"; null or blank input gives an empty string.
     */
    public static String capitalize(String str) {
        if (str != null) {
            str = str.trim();
        }
        if (str != null && str.isEmpty() == false) {
            return String.valueOf(str.charAt(0)).toUpperCase() + str.subSequence(1, str.length());
        }
        return "";
    }

    /**
     * Thickness is dpToPx(0.30) but never below one pixel: at density 2.0 the product 0.6
     * truncates to 0 and Math.max lifts it to 1; at density 4.0 it is 1.2, truncated to 1.
     */
    public static HorizontalDividerItemDecoration createDividerDecoration() {
        HorizontalDividerItemDecoration.Builder dividerBuilder = new HorizontalDividerItemDecoration.Builder(App.getContext().getApplicationContext());
        dividerBuilder.color(getColorSafe(R.color.white30));
        dividerBuilder.size(Math.max(1, dpToPx(0.30f)));
        return dividerBuilder.build();
    }


    /**
     * The keyboard is requested only when the view actually takes focus, and SHOW_IMPLICIT leaves
     * the input method free to decline; a null view throws.
     */
    public static void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static int getColorSafe(int id) {
        try {
            return ContextCompat.getColor(App.getContext(), id);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            try {
                InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }


    /**
     * FileProvider throws IllegalArgumentException when the file lies outside the paths configured
     * for this authority.
     */
    public static Uri getFileUri(File file) {
        Uri uri = FileProvider.getUriForFile(App.getContext().getApplicationContext(),
                "com.golive.android.fileprovider", file);
        return uri;
    }

    /*
     * Validating email id from pattern
     */

    public static boolean isValidEmail(String email) {
        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();

    }


    public static Bitmap decodeSampledBitmap(byte[] imgBuffer, int requestWidth, int requestHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imgBuffer, 0, imgBuffer.length, options);
        // An undecodable buffer leaves both bounds at -1, so sample size stays 1 and the second
        // decode returns null.
        int imgHeight = options.outHeight;
        int imgWidth = options.outWidth;
        int sampleSize = 1;
        // Sample size is the smaller rounded ratio: a 4000x3000 image with a 1000x1000 request
        // gives ratios 4 and 3, so 3 is asked for and the decoder rounds it down to a power of
        // two, decoding 2000x1500. If only one side exceeds, the other ratio can round to 0, which
        // the decoder treats as 1.
        if (imgHeight > requestHeight || imgWidth > requestWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) imgHeight / (float) requestHeight);
            final int widthRatio = Math.round((float) imgWidth / (float) requestWidth);
            sampleSize = Math.min(heightRatio, widthRatio);
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(imgBuffer, 0, imgBuffer.length, options);
    }

    /**
     * Truncates rather than rounds, using the system display density: 1.5 dp at density 1.5 is
     * 2.25, giving 2.
     */
    public static int dpToPx(Number dp) {
        return (int) (dp.floatValue() * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Runs on the calling thread until the provider check finishes; none of the failures reach the
     * caller.
     */
    public static void updateSecurityProvider(Activity activity) {
        try {
            ProviderInstaller.installIfNeeded(activity);
        } catch (GooglePlayServicesRepairableException e) {
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), activity, 0);
        } catch (GooglePlayServicesNotAvailableException e) {
            // Play services unavailable; provider cannot be updated
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }

    /**
     * Sets the text font (Poppins).
     */
    public static void styleText(TextView view) {
        if (view != null) {
            view.setTypeface(App.getFonts().getPoppins());
        }
    }

    /**
     * Sets the icon font (FontAwesome) for views whose text is an icon glyph.
     */
    public static void styleIcon(TextView view) {
        if (view != null) {
            view.setTypeface(App.getFonts().getFontAwesome());
        }
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Each piece goes through String.valueOf, so newBuilder("x=", 5, ";") gives "x=5;" and a null
     * value appends "null"; null text throws.
     */
    public static StringBuilder newBuilder(String text, Object value, String next) {
        return new StringBuilder(text).append(value).append(next);
    }

    public static StringBuilder appendAll(StringBuilder sb, Object value, char c, String next) {
        return sb.append(value).append(c).append(next);
    }

    /**
     * Appends the string resource and then the separator.
     */
    public static StringBuilder appendRes(int res, StringBuilder sb, String separator) {
        return sb.append(getStringSafe(res)).append(separator);
    }

    /**
     * For example concat("", 2) gives "2".
     */
    public static String concat(String prefix, Object value) {
        return prefix + value;
    }

    /**
     * Null, empty or only blanks.
     */
    public static boolean isEmpty(CharSequence text) {
        // trim strips every char up to U+0020, so " \n\t" counts as empty while a non-breaking
        // space does not.
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * True when the field's text is null, empty or only blanks.
     */
    public static boolean isEmpty(TextView field) {
        return field == null || isEmpty(field.getText());
    }

    /**
     * True when the id is the signed-in user's id.
     */
    public static boolean isCurrentUser(String userId) {
        return !isEmpty(userId) && userId.equals(App.getSession().getUserId());
    }
}
