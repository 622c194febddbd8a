/*
 * Does the work behind the class comment. run sets up the fake device, then follow starts each
 * activity and pushes it onto a back stack. runToEnd then pumps the looper until the app is quiet.
 * After that it either follows the next started intent, or pops a finishing screen and resumes the
 * one below it, or prints the top screen. Taps always go to the top of the stack. The static
 * helpers are also shared with the other tests in this package.
 */
package com.ixbedor.systemrepairpro;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric plays the phone, and this class does the phone's part and no more. It gives
 * the phone a battery level (-Dbattery, 100 by default) and an SD card with installed apps (-Dsdcard), starts the
 * launcher activity named in the manifest, runs the main looper, follows the activities the app starts,
 * taps the views named in -Dtap and prints what each screen shows. The system root directory is the
 * ANDROID_ROOT environment variable, as on Android. Run: mvn -q test -Dtest=RunApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    /**
     * Acts as the back stack; push, peek and pop all work on the head, so the head is the screen
     * the user sees.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Holds the toast count already printed, so each print reports a toast only once.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setBattery(app, Integer.getInteger("battery", 100));
        File root = Environment.getRootDirectory();
        // Passes the host's real sizes for the system root to ShadowStatFs as block counts, so the
        // storage screen sees real totals.
        ShadowStatFs.registerStats(root, blocks(root.getTotalSpace()), blocks(root.getFreeSpace()), blocks(root.getUsableSpace()));
        // Registers this app with a zero cache size, so size queries for it are answered like
        // those for any other app.
        installApp(app, app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES), 0);
        if (System.getProperty("sdcard") != null) {
            insertSdCard(app, new File(System.getProperty("sdcard")).getAbsoluteFile());
        }
        follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Takes the tap list as comma-separated view ids; empty entries are skipped, so the
        // default empty string taps nothing.
        for (String name : System.getProperty("tap", "").split(",")) {
            if (!name.isEmpty()) {
                System.out.println("> tap " + name);
                // getIdentifier returns 0 for an unknown name, and findViewById then gives null,
                // which the check below turns into an error.
                View view = screens.peek().get().findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
                if (view == null) {
                    throw new IllegalArgumentException("no view " + name + " on this screen");
                }
                view.performClick();
                // Each tap runs until the app is quiet, so the next tap sees the screen the
                // previous one led to.
                runToEnd();
            }
        }
    }

    static void setBattery(Context context, int percent) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    /** Mounts dir as a removable SD card; each folder under dir/Android/data is an installed app. */
    static void insertSdCard(Context context, File dir) throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(dir, true);
        // listFiles returns null when Android/data is missing, and then no app is installed.
        File[] folders = new File(dir, "Android/data").listFiles(File::isDirectory);
        for (File folder : folders == null ? new File[0] : folders) {
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = folder.getName();
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = folder.getName();
            packageInfo.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
            // The app's external cache size is the total bytes of all files under its cache
            // folder, counted recursively.
            installApp(context, packageInfo, size(new File(folder, "cache")));
            shadowOf(context.getPackageManager()).setApplicationIcon(folder.getName(), new ColorDrawable(Color.BLUE));
        }
    }

    /** Every installed app, this one too, answers a size query with its external cache size. */
    static void installApp(Context context, PackageInfo packageInfo, long externalCacheSize) {
        PackageStats stats = new PackageStats(packageInfo.packageName);
        stats.externalCacheSize = externalCacheSize;
        shadowOf(context.getPackageManager()).addPackage(packageInfo, stats);
    }

    /**
     * Converts bytes to 4096-byte blocks and caps the result at Integer.MAX_VALUE, because
     * registerStats takes ints; 10 TiB is 2684354560 blocks, which would overflow.
     */
    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    /**
     * Adds a file's length to the sizes of all its children; listFiles is null for a plain or
     * missing file, so a missing path counts 0.
     */
    private static long size(File file) {
        File[] children = file.listFiles();
        long size = file.isFile() ? file.length() : 0;
        for (File child : children == null ? new File[0] : children) {
            size += size(child);
        }
        return size;
    }

    /** Shows the started activity, runs it until its timers are done and follows what it starts. */
    private void follow(Intent intent) throws Exception {
        // Pauses and stops the screen underneath before the new one starts, as the system would.
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Builds the activity with the intent so its extras reach it; setup runs create, start and
        // resume.
        screens.push(Robolectric.buildActivity(screen, intent).setup());
        runToEnd();
    }

    private void runToEnd() throws Exception {
        // quiet counts consecutive 100 ms steps with no scheduled looper task and no busy pool
        // thread; ten quiet steps end the loop, and 600000 ms of looper time caps it.
        for (int quiet = 0, ms = 0; quiet < 10 && ms < 600_000; ms += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // A short real pause lets the app's background tasks post their results.
            Thread.sleep(5);
            // Background work runs on AsyncTask's pool, so an active thread there means results
            // may still be posted.
            boolean working = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            quiet = shadowMainLooper().getNextScheduledTaskTime().isZero() && !working ? quiet + 1 : 0;
        }
        Activity top = screens.peek().get();
        // getNextStartedActivity removes the intent it returns, so the same start is not followed
        // twice.
        Intent next = shadowOf(top).getNextStartedActivity();
        if (next != null) {
            follow(next);
        } else if (top.isFinishing() && screens.size() > 1) {
            screens.pop().pause().stop().destroy();
            screens.peek().restart().start().resume();
            runToEnd();
        } else {
            print();
        }
    }

    private void print() {
        Activity top = screens.peek().get();
        System.out.println("== " + top.getClass().getSimpleName());
        print(top.getWindow().getDecorView());
        // When several toasts appeared since the last print, only the latest one is printed.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // Hidden views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // Prints the drawable's resource entry name, or [image] when it came from no resource.
            System.out.println(image == 0 ? "[image]" : "[" + view.getResources().getResourceEntryName(image) + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
