/*
 * Switches the app's language. updateResources gives back a context whose configuration carries
 * the new locale, and getLocale reads the first locale a configuration holds.
 */
package com.lordanor.leaperkim.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageConfig {

    public static Locale getLocale(Resources resources) {
        return resources.getConfiguration().getLocales().get(0);
    }

    /**
     * Returns a context whose resources use the given language, which also becomes the default
     * locale.
     */
    public static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // Changes the default locale for the whole process, not only for the returned context.
        Locale.setDefault(locale);
        // Works on a copy, so the configuration of the context passed in stays unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
