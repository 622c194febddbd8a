/*
 * Tests the System, Boot and Storage repair screens under Robolectric. Each screen walks a
 * directory taken from Environment's system root or the SD card, lists rows while it works and
 * then shows a summary with totals and a back button. Environment's root field is rewritten by
 * reflection to point at a temporary folder. Timers run in simulated time with idleMainLooper, so
 * each test drives the screen to a known point and checks the views.
 */
package com.ixbedor.systemrepairpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RepairActivitiesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Makes dir with three folders and two files, and returns it. */
    private static File withEntries(File dir) throws Exception {
        for (String name : new String[] {"app", "bin", "etc"}) {
            assertTrue(new File(dir, name).mkdirs());
        }
        assertTrue(new File(dir, "build.prop").createNewFile());
        assertTrue(new File(dir, "fonts.xml").createNewFile());
        return dir;
    }

    /** The phone's system root directory, as Environment reads it from ANDROID_ROOT. */
    private static void setSystemRoot(File root) {
        // Writes the static field Environment caches its root in, so getRootDirectory returns
        // root; the name has to match the framework's private field.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", root);
    }

    /**
     * Runs setup and then 30 s of looper time, which is enough for the timer-driven screens to
     * reach their summary.
     */
    private static <T extends Activity> T runToEnd(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        return activity;
    }

    private static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }

    /**
     * A finished screen hides its list, shows the done icon and both totals, and closes when back
     * is tapped.
     */
    private static void assertSummaryAndBack(Activity screen, String totalFiles) {
        assertEquals(View.GONE, screen.findViewById(R.id.listview).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_task_complet).getVisibility());
        assertEquals(totalFiles, text(screen, R.id.tv_total_file));
        assertEquals("Errors : 0", text(screen, R.id.tv_total_error));
        screen.findViewById(R.id.iv_btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void systemRepairSlidesOutOneRowATickThenCountsTheSystemRoot() throws Exception {
        setSystemRoot(withEntries(folder.newFolder("system")));
        SystemRepairActivity screen = Robolectric.buildActivity(SystemRepairActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        // At 500 ms the list holds four rows with the first checked; after another 1050 ms one row
        // has gone, so rows leave one per tick.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(4, list.getChildCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ic_checked).getVisibility());
        ShadowLooper.idleMainLooper(1050, TimeUnit.MILLISECONDS);
        assertEquals(3, list.getChildCount());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertSummaryAndBack(screen, "Total files : 5");
    }

    @Test
    public void bootRepairCountsTheParentOfTheSystemRoot() throws Exception {
        // The root is temp/bin, so its parent is temp with the five entries; a root whose parent
        // does not exist counts 0 files and still reports no errors.
        setSystemRoot(new File(withEntries(folder.getRoot()), "bin"));
        assertSummaryAndBack(runToEnd(BootRepairActivity.class), "Total files : 5");
        setSystemRoot(new File(folder.getRoot(), "missing/system"));
        assertSummaryAndBack(runToEnd(BootRepairActivity.class), "Total files : 0");
    }

    @Test
    public void leavingSystemOrStorageRepairStopsItsScan() throws Exception {
        setSystemRoot(withEntries(folder.newFolder("system")));
        RunApp.insertSdCard(RuntimeEnvironment.getApplication(), withEntries(folder.newFolder("sdcard")));
        for (Class<? extends Activity> screen : Arrays.asList(SystemRepairActivity.class, StorageRepairActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // Tapping back and destroying the screen must stop the scan: after 30 s more the list
            // is still visible, so the summary never replaced it.
            controller.get().findViewById(R.id.iv_btn_back).performClick();
            controller.pause().stop().destroy();
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.listview).getVisibility());
        }
    }

    @Test
    public void storageRepairListsTheSdCardThenShowsTheSystemPartition() throws Exception {
        File root = folder.newFolder("system");
        setSystemRoot(root);
        // ShadowStatFs uses 4096-byte blocks, so the total is 4096000000 bytes and 250000 blocks,
        // or 1024000000 bytes, are free.
        ShadowStatFs.registerStats(root, 1_000_000, 250_000, 250_000);
        RunApp.insertSdCard(RuntimeEnvironment.getApplication(), withEntries(folder.newFolder("sdcard")));

        StorageRepairActivity screen = runToEnd(StorageRepairActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.listview).getVisibility());
        View arc = screen.findViewById(R.id.arc_progress);
        assertEquals(View.VISIBLE, arc.getVisibility());
        // The arc counts in MiB: 4096000000 / 1048576 = 3906.25 gives max 3906, and the 750000
        // used blocks give 3072000000 / 1048576 = 2929.69, which becomes 2929.
        assertEquals(3906, (int) ReflectionHelpers.getField(arc, "max"));
        assertEquals(2929, (int) ReflectionHelpers.getField(arc, "progress"));
        // 4096000000 / 1024^3 = 3.8147, shown as 3.81 Gb; 1024000000 / 1048576 = 976.5625, shown
        // as 976.56 Mb.
        assertEquals("Total Memory : 3.81 Gb", text(screen, R.id.tv_totale_space));
        assertEquals("Free Memory : 976.56 Mb", text(screen, R.id.tv_free_space));
    }

    @Test
    public void bytesToHumanPicksTheUnitBand() {
        // Below 1024 the value stays in bytes; 1536 / 1024 = 1.5 Kb, and 2304 MiB / 1024 = 2.25
        // Gb.
        assertEquals("1023 byte", StorageRepairActivity.bytesToHuman(1023));
        assertEquals("1.5 Kb", StorageRepairActivity.bytesToHuman(1536));
        assertEquals("3 Mb", StorageRepairActivity.bytesToHuman(3L * 1048576));
        assertEquals("2.25 Gb", StorageRepairActivity.bytesToHuman(2304L * 1048576));
        // floatForm rounds to two decimals and drops a zero fraction, so 2.0 gives 2.
        assertEquals("1.46", StorageRepairActivity.floatForm(1.456));
        assertEquals("2", StorageRepairActivity.floatForm(2.0));
    }
}
