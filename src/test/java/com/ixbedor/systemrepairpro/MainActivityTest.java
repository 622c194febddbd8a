/*
 * Tests the main screen under Robolectric. The device info text is built from HTML, so its tags
 * must be gone and bold kept as spans. The battery percent picks one of four images by quarter
 * band. Each of the four menu buttons opens its screen and shows a pressed image until the main
 * screen comes back. The storage button only opens its screen when external storage is mounted.
 */
package com.ixbedor.systemrepairpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sets the battery capacity through RunApp before building, so the activity reads that value
     * during setup.
     */
    private static MainActivity showWithBattery(int percent) {
        RunApp.setBattery(RuntimeEnvironment.getApplication(), percent);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Gives the resource id the shown drawable was inflated from, or 0 when it came from no
     * resource, so images can be compared by id.
     */
    private static int imageOf(MainActivity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheBuildFieldsFromHtmlAndTheBatteryLevel() {
        MainActivity screen = showWithBattery(60);
        CharSequence info = ((TextView) screen.findViewById(R.id.tv_decvice_info)).getText();
        assertTrue(info.toString().contains("MODEL : " + Build.MODEL));
        assertFalse(info.toString().contains("<b>"));
        // The tags are parsed rather than shown, and the bold part survives as at least one
        // StyleSpan.
        assertTrue(((Spanned) info).getSpans(0, info.length(), StyleSpan.class).length > 0);
        assertEquals("60%", ((TextView) screen.findViewById(R.id.tv_level_battery)).getText().toString());
        // 60 lies in the 51–75 band, so the image is battery_level_2.
        assertEquals(R.drawable.battery_level_2, imageOf(screen, R.id.iv_img_battery));
    }

    @Test
    public void batteryImageFollowsTheQuarterBands() {
        // Each pair is a percent and its expected image, taken at both edges of each band, so 25
        // and 26 fall on different sides.
        int[][] bands = {{0, R.drawable.battery_level_0}, {25, R.drawable.battery_level_0},
                {26, R.drawable.battery_level_1}, {50, R.drawable.battery_level_1},
                {51, R.drawable.battery_level_2}, {75, R.drawable.battery_level_2},
                {76, R.drawable.battery_level_3}, {100, R.drawable.battery_level_3}};
        for (int[] band : bands) {
            assertEquals("at " + band[0] + "%", band[1], imageOf(showWithBattery(band[0]), R.id.iv_img_battery));
        }
    }

    @Test
    public void eachMenuButtonOpensItsScreenPressedUntilTheMainScreenShowsAgain() throws Exception {
        // Mounting an SD card first lets the storage button open its screen instead of showing a
        // toast.
        RunApp.insertSdCard(RuntimeEnvironment.getApplication(), folder.getRoot());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity screen = controller.get();
        int[][] buttons = {{R.id.iv_btn_system, R.drawable.system, R.drawable.system2},
                {R.id.iv_btn_boot, R.drawable.boot, R.drawable.boot2},
                {R.id.iv_btn_cache, R.drawable.cache_1, R.drawable.cache_2},
                {R.id.iv_btn_storage, R.drawable.file, R.drawable.file2}};
        Class<?>[] opened = {SystemRepairActivity.class, BootRepairActivity.class,
                ClearCacheActivity.class, StorageRepairActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i][0]).performClick();
            assertEquals(opened[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertEquals(buttons[i][2], imageOf(screen, buttons[i][0]));
            // A full pause, stop, restart, start and resume cycle brings the main screen back, and
            // the button image must then return to its normal drawable.
            controller.pause().stop().restart().start().resume();
            assertEquals(buttons[i][1], imageOf(screen, buttons[i][0]));
        }
    }

    @Test
    public void storageRepairNeedsMountedStorageBuiltInOrRemovable() throws Exception {
        MainActivity screen = showWithBattery(50);
        screen.findViewById(R.id.iv_btn_storage).performClick();
        // Nothing is mounted here yet, so the click gives a toast, but the button still switches
        // to its pressed image.
        assertEquals("The SD card is not available !", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.file2, imageOf(screen, R.id.iv_btn_storage));

        // The storage is mounted but not marked removable, so built-in storage is enough; the
        // toast count stays at 1, meaning no second toast.
        ShadowEnvironment.setExternalStorageDirectory(folder.getRoot().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.findViewById(R.id.iv_btn_storage).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(StorageRepairActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
