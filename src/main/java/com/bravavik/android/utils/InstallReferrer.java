/*
 * Finds which package launched an activity by reading Activity's hidden mReferrer field through
 * reflection. On a background thread, it then looks up that package's app name, system-app flag
 * and last install time through AppInfo, logs them, and passes them to StatusReporter. When no
 * referrer is found, an empty name, false and 0 are reported instead. Any Throwable is printed and
 * swallowed, so a failure never reaches the caller.
 */
package com.bravavik.android.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.bravavik.android.report.StatusReporter;

import java.lang.reflect.Field;

public class InstallReferrer {

    public static void reportReferrer(final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String packageName;
                    String appName;
                    long lastTime = 0;
                    boolean isSysApp = false;
                    // The referrer is read inside the thread, so if the activity has finished by
                    // then, getReferrer returns an empty string.
                    String referrer = getReferrer(activity);
                    if (!TextUtils.isEmpty(referrer)) {
                        packageName = referrer;
                        appName = AppInfo.getAppName(activity, packageName);

                        isSysApp = AppInfo.isSystemApp(activity, packageName);
                        lastTime = AppInfo.getLastInstallTime(activity, packageName);
                    }
                    else {
                        appName = "";
                        // TextUtils.isEmpty covers both null and "", so the package name reported
                        // here can be either.
                        packageName = referrer;
                    }

                    LogUtil.INSTANCE.log("获取启动来源：packageName:" + packageName
                            + " appName:" + appName
                            + " isSysApp:" + isSysApp
                            + " lastInstallTime:" + lastTime);
                    StatusReporter.AppInfoReporter.reportAppInfo(packageName, appName, isSysApp, lastTime);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static String getReferrer(Activity activity) {
        // A finishing or destroyed activity returns "" without touching reflection.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return "";
        }

        try {
            Class<?> clazz = Class.forName("android.app.Activity");
            Field field = clazz.getDeclaredField("mReferrer");
            field.setAccessible(true);
            // The field value is returned as it is, so the result can be null.
            String ref = (String) field.get(activity);
            return ref;
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        return "";
    }

}
