package com.ixvonex.extractor.dex.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version information of an installed package, from the PackageManager.
 */
public final class AppInfoProvider {

    public static final class AppInfo {
        private final String packageName;
        private final String versionName;

        AppInfo(String packageName, String versionName) {
            this.packageName = packageName;
            this.versionName = versionName;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getVersionName() {
            return versionName;
        }
    }

    private AppInfoProvider() {
    }

    /** The package's info, or null when the context is missing or the package is not installed. */
    public static AppInfo getAppInfo(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info == null) {
                return null;
            }
            return new AppInfo(packageName, info.versionName != null ? info.versionName : "");
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
