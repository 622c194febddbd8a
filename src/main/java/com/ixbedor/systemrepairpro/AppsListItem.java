/*
 * Holds one app's package name, label, icon and cache size, fixed at construction; only the
 * package name and the icon can be read back.
 */
package com.ixbedor.systemrepairpro;

import android.graphics.drawable.Drawable;

/**
 * One app with cache, as the Clear cache screen lists it.
 */
public class AppsListItem {
    private final String packageName;
    private final String applicationName;
    private final Drawable applicationIcon;
    private final long cacheSize;

    /**
     * Stores the four values as given, with no checks, so null names or a null icon are kept.
     */
    public AppsListItem(String packageName, String applicationName, Drawable applicationIcon, long cacheSize) {
        this.packageName = packageName;
        this.applicationName = applicationName;
        this.applicationIcon = applicationIcon;
        this.cacheSize = cacheSize;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getApplicationIcon() {
        return applicationIcon;
    }
}
