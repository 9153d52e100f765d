/*
 * Reports device RAM and app heap sizes as readable strings, and warns when available RAM is low.
 * Total RAM is parsed from the first line of /proc/meminfo, available RAM comes from
 * ActivityManager, and heap figures come from Runtime. Each figure is converted to kibibytes
 * before formatSize scales it. validateRAM compares available kibibytes to a threshold and, if
 * below it, shows a dialog that ends the process.
 */
package com.solvorio.jagdaufsicht;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemoryStatus extends MainActivity {
    /**
     * Activity whose system services and resources are used in place of this instance's own.
     */
    MainActivity mActivity;

    public MemoryStatus(MainActivity activity2) {
        mActivity = activity2;
        mu = new MyUtils(mActivity);
	}

	MyUtils mu = null;

    static final int ERROR = -1;

    RandomAccessFile reader = null;
    
    public void validateRAM() {
        // The threshold is in KB: 153600 / 1024 = 150 MiB.
        if (getAvailableRAM_L() < 153600) {
            showWarning(R.string.memory_warning_message);
        }
    }
    
    /**
     * Returns total RAM size read from /proc/meminfo
     *
     * @return formatted size with unit
     */
    public String getTotalRAM() {

        long totSize = 0;

        String firstLine = null;

        String loadStat = "";

        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            firstLine = reader.readLine();

            // Any run of digits matches, so the loop keeps the last number on the line, e.g.
            // "MemTotal: 3882456 kB" yields 3882456.
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(firstLine);

            while (m.find()) {
            	loadStat = m.group(1);
            }

            reader.close();
            // If reading fails, totSize stays 0 and the result is "0 KiB".
            totSize = Long.valueOf(loadStat);

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException ee) {
                ee.printStackTrace();
            }
        }

        return formatSize(totSize);
    }
    
    /**
     * @note use it to validate RAM availability
     * @return in kilo bytes(long value)
     */
    public long getAvailableRAM_L() {

        long Size = 0;

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // availMem is in bytes; integer division truncates to whole kibibytes.
        Size = mi.availMem / 1024;

        return Size;

    }
    
    /**
     * Returns current RAM Available
     * @return formatted size with unit
     */
    public String getAvailableRAM_S() {

        long Size = 0;

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        Size = mi.availMem / 1024; // in KB

        return formatSize(Size);
    }
    
    /**
     * Returns Heap Memory Used by Application
     *
     * @return formatted size with unit
     */
    public String getUsedHeapMemory() {
        long usedMemory = 0;
        Runtime rt = Runtime.getRuntime();
        // Heap in use is the heap currently reserved minus its free part.
        usedMemory = (rt.totalMemory() - rt.freeMemory()) / 1024; // Used in KB
        return formatSize(usedMemory);
    }
    
    /**
     * Returns Maximum Heap Memory that can be allocated
     * @return formatted size with unit
     */
    public String getMaxHeapMemory() {
        long maxMemory = 0;
        Runtime rt = Runtime.getRuntime();
        maxMemory = rt.maxMemory() / 1024; // in KB
        return formatSize(maxMemory);
    }
    
    /**
     * Takes kibibytes and picks the largest unit whose value exceeds 1, up to three decimals: 2048
     * gives inMb 2 and "2 MiB", while exactly 1024 gives inMb 1, which is not above 1, so "1024
     * KiB".
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.###");
        double inKb = size;
        double inMb = size / 1024.0;
        double inGb = size / 1048576.0;

        return inGb > 1 ? df.format(inGb).concat(" GiB")
                : inMb > 1 ? df.format(inMb).concat(" MiB")
                : df.format(inKb).concat(" KiB");
    }
    
    private void showWarning(int msg) {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(mActivity,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder2.setTitle(R.string.show_warning);
        builder2.setMessage(mActivity.getResources().getString(msg))
                .setIcon(R.drawable.fail)
                .setCancelable(false)
                .setPositiveButton(R.string.okbutton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // OK ends the whole process, not just the dialog.
                                System.exit(0);
                            }
                        });
        AlertDialog alert2 = builder2.create();
        alert2.show();
    }

}
