/*
 * Lazily created singleton that loads the app's bundled Poppins and FontAwesome typefaces from
 * assets. Only the context from the first getInstance call is kept; later contexts are ignored.
 * Each getter builds a new Typeface from the asset on every call.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontProvider {

    public static Context context;

    public static FontProvider instance;

    public static synchronized FontProvider getInstance(Context context) {
        if (instance == null) {
            instance = new FontProvider();
            FontProvider.context = context;
        }
        return instance;
    }

    public Typeface getPoppins() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Poppins-Regular.ttf");
    }

    public Typeface getFontAwesome() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
    }
}
