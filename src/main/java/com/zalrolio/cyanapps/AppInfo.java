/*
 * Holds one app's display data (icon resource id, label, size in kilobytes, folder, file name and
 * minimum SDK) and turns its size into readable text. getSizeText passes the kilobyte count to
 * formatSize, which divides by 1024 until the value is below 1024 and picks the matching unit,
 * then formatNumber prints it.
 */
package com.zalrolio.cyanapps;

import java.text.DecimalFormat;

public class AppInfo {

    private int iconId;
    private String label;
    /**
     * Size in kilobytes, which is why units starts at "KB".
     */
    private int sizeKb;
    String[] units = {"KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
    private String folder;
    private String fileName;
    private int minSdk;

    public AppInfo(int iconId, String label, int sizeKb, String folder, String fileName, int minSdk) {
        this.iconId = iconId;
        this.label = label;
        this.sizeKb = sizeKb;
        this.folder = folder;
        this.fileName = fileName;
        this.minSdk = minSdk;
    }

    public static String formatNumber(double d) {
        DecimalFormat df = new DecimalFormat("#.##");
        // Whole values print with no decimal point, e.g. 3.0 gives "3"; others round to at most
        // two decimals, e.g. 1.25 gives "1.25".
        if (d == (long) d)
            return String.format("%d", (long) d);
        else
            return df.format(d);
    }

    public int getIconId() {
        return iconId;
    }

    public String formatSize(double size) {
        int i = 0;
        // Example: 1536 KB becomes 1.5 with i = 1, giving "1.5 MB"; an int kilobyte count stops by
        // "TB".
        while (i < units.length && !(size < 1024)) {
            size /= 1024;
            i++;
        }
        return formatNumber(size) + " " + units[i];
    }

    public String getLabel() {
        return this.label;
    }

    public String getSizeText() {
        return formatSize(this.sizeKb);
    }

    public String getFolder() {
        return this.folder;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getMinSdk() {
        return this.minSdk;
    }
}
