/*
 * Looks up an installed package's version name through the PackageManager and wraps it in a small
 * read-only holder.
 */
package com.ixvonex.extractor.dex.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version information of an installed package, from the PackageManager.
 */
public final class AppInfoProvider {

    public static final class AppInfo {
        private final String versionName;

        AppInfo(String versionName) {
            this.versionName = versionName;
        }

        public String getVersionName() {
            return versionName;
        }
    }

    private AppInfoProvider() {
    }

    /** The package's info, or null when the package is not installed. */
    public static AppInfo getAppInfo(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info == null) {
                return null;
            }
            // A missing version name becomes "", so callers only need to check the holder itself
            // for null.
            return new AppInfo(info.versionName != null ? info.versionName : "");
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // A package that is not installed and any runtime failure of the lookup both end here
            // as null.
            return null;
        }
    }
}
