/*
 * Builds a context whose resources follow a requested language. wrap compares the code with the
 * configuration's primary locale (the first of the locale list from API 24, the single locale
 * field before); if the code is non-empty and different, the new locale goes into the
 * configuration, and a configuration context wrapped in this class is returned either way.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context context) {
        super(context);
    }

    public static ContextWrapper wrap(Context context, String languageCode) {
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = config.getLocales().get(0);
        } else {
            sysLocale = config.locale;
        }

        if (!languageCode.equals("") && !sysLocale.getLanguage().equals(languageCode)) {
            Locale locale = new Locale(languageCode);
            // Also changes the process-wide default locale, which affects formatting across the
            // whole app, not only this context.
            Locale.setDefault(locale);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
        }

        context = context.createConfigurationContext(config);

        return new LocaleContextWrapper(context);
    }

}
