/*
 * Keeps a static reference to the running Application, set in both the constructor and onCreate,
 * so the two static getters and showToast can reach an application context without one being
 * passed in. The base context is wrapped by LanguageManager before it is attached, and the locale
 * is applied again on configuration changes. restartApp starts MainActivity in a fresh task and
 * then ends the current process.
 */
package com.lordanor.leaperkim;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.Toast;

import com.lordanor.leaperkim.home.MainActivity;
import com.lordanor.leaperkim.utils.LanguageManager;
import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {

    private static MyApplication me;

    public MyApplication() {
        // Assigned here as well as in onCreate, so getInst and getInstance return this object even
        // before onCreate runs.
        me = this;
    }

    public static MyApplication getInst() {
        return me;
    }
    public static MyApplication getInstance() {
        return me;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        me = this;
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The locale must be applied to the context before it is attached, so that resources
        // loaded through this Application use the chosen language.
        super.attachBaseContext(LanguageManager.setLocale(context));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageManager.setLocale(this);
    }

    public void restartApp() {
        Intent i = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK drops
        // the activities already in that task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        int pid = android.os.Process.myPid();
        // Killing the process resets all static state, including the field me, which is set again
        // when the process starts.
        android.os.Process.killProcess(pid);
        System.exit(0);
    }

    public static void showToast(String str) {
        Toast.makeText(me, str, Toast.LENGTH_SHORT).show();
    }
}
