/*
 * Input filter that rejects the whole inserted text when it holds any UTF-16 surrogate, such as
 * most emoji; otherwise it accepts it unchanged.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;

public final class EmojiInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int index = start; index < end; index++) {

            int type = Character.getType(source.charAt(index));

            if (type == Character.SURROGATE) {
                return "";
            }
        }
        return null;
    }
}
