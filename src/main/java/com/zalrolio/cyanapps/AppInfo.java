package com.zalrolio.cyanapps;

import java.text.DecimalFormat;

public class AppInfo {

    private int uid;
    private String label;
    private int sizeBytes;
    String[] units = {"KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
    private String packageName;
    private String versionName;
    private int versionCode;

    /**
     * Keeps the list's index matching, because rows are read from this list by position.
     */
    public AppInfo(int uid, String label, int sizeBytes, String packageName, String versionName, int versionCode) {
        this.uid = uid;
        this.label = label;
        this.sizeBytes = sizeBytes;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    /**
     * Whole values print with no decimal point and others keep at most two decimals, so 3.0 gives
     * "3" and 1.456 gives "1.46".
     */
    public static String formatNumber(double d) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (d == (long) d)
            return String.format("%d", (long) d);
        else
            return df.format(d);
    }

    public int getUid() {
        return uid;
    }

    /**
     * The first unit is KB, so the value counts as kilobytes. 500 stays "500 KB", and 1536 becomes
     * "1.5 MB".
     */
    public String formatSize(double bytes) {
        int i = 0;
        while (i < units.length && !(bytes < 1024)) {
            bytes /= 1024;
            i++;
        }
        return formatNumber(bytes) + " " + units[i];
    }

    public String getLabel() {
        return this.label;
    }

    public String getSizeText() {
        return formatSize(this.sizeBytes);
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public int getVersionCode() {
        return this.versionCode;
    }
}
