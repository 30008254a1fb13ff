/*
 * Chooses the app's UI language and persists its code through SharePrefsManager under
 * KEY_LANGUAGE. setLocale uses the stored code if there is one, otherwise the system locale's
 * language, otherwise "en". It stores that code and returns the context produced by
 * LanguageConfig.updateResources. switchLanguage stores a supported code and restarts the app 400
 * ms later.
 */
package com.lordanor.leaperkim.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lordanor.leaperkim.MyApplication;
import com.lordanor.leaperkim.R;

import io.reactivex.rxjava3.core.Observable;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LanguageManager {
    public static final String KEY_LANGUAGE = "KEY_LANGUAGE";
    private static final String TAG = "LanguageManager";

    public static Context setLocale(Context context) {
        String language = getPersistLanguage(context);
        if (TextUtils.isEmpty(language)) {
            Locale systemLocale = LanguageConfig.getLocale(context.getResources());
            if (systemLocale != null) {
                language = systemLocale.getLanguage();
            } else {
                language = "en";
            }
        }
        persistLanguage(context, language);
        // Reads the stored value back after writing it, so the resources always match what was
        // persisted.
        return LanguageConfig.updateResources(context, getPersistLanguage(context));
    }

    /**
     * True only when the stored code is exactly "zh"; if no language is stored, it returns false.
     */
    public static boolean isZHLanguage() {
        String language = getPersistLanguage(MyApplication.getInst());
        return "zh".equals(language);
    }

    public static void switchLanguage(Context context, String language) {
        // Names that are not supported map to "en", so switching to an unknown name selects
        // English.
        String name = getLanguageFromName(language);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        persistLanguage(context, name);
        //延迟400毫秒后重启应用
        Observable.timer(400, TimeUnit.MILLISECONDS).subscribe((aLong) -> {
            MyApplication.getInst().restartApp();
        });
    }

    public static void persistLanguage(Context context, String language) {
        SharePrefsManager.with(context).setString(KEY_LANGUAGE, language);
    }

    public static String getPersistLanguage(Context context) {
        return SharePrefsManager.with(context).getString(KEY_LANGUAGE);
    }

    /**
     * Example: "de" is returned as is if R.array.supported_languages lists it, while "xx" gives
     * "en".
     */
    public static String getLanguageFromName(String name) {
        if (Arrays.asList(getLanguages(MyApplication.getInst())).contains(name)) {
            return name;
        }
        return "en";
    }

    public static String[] getLanguages(Context context) {
        return context.getResources().getStringArray(R.array.supported_languages);
    }
}
