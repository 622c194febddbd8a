/*
 * Tests the Clear cache screen under Robolectric, using a temporary folder mounted through RunApp
 * as the SD card. Each folder under Android/data there counts as an installed app whose cache size
 * is the byte total of its cache folder. Each scan test builds the files, starts the activity and
 * then polls the main looper with short real pauses until a view appears, because the screen's
 * work runs on background tasks and posts back to the looper. formatFileSize and deleteCache are
 * also called directly as static helpers.
 */
package com.ixbedor.systemrepairpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates dir when it is missing, then writes size zero bytes to a new file there. The
     * assertion fails the test if dir cannot be made. Callers take getParentFile of the returned
     * file to reach the folder they need.
     */
    private static File file(File dir, String name, int size) throws Exception {
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Runs the main looper, with real pauses for the background tasks, until done holds. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 600 rounds of 100 ms of looper time each, about 60 s simulated, and sleeps
        // 5 ms of real time per round so pool threads can post their results; the final assert
        // fails the test if done never held.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static ClearCacheActivity scan(File sdcard) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registers this test app itself with a zero cache size, so the package manager also
        // answers a stats query for it.
        RunApp.installApp(context, context.getPackageManager().getPackageInfo(context.getPackageName(), 0), 0);
        RunApp.insertSdCard(context, sdcard);
        return Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
    }

    @Test
    public void listsTheAppsWithCacheThenClearsTheirCacheFolders() throws Exception {
        File data = new File(folder.getRoot(), "Android/data");
        // notesCache is org.example.notes/cache, two levels above a.bin, and holds 300000 bytes in
        // a subfolder; mapsCache holds 2048 bytes; mapsFiles sits outside any cache folder and
        // must survive the clear; the empty app reports 0.
        File notesCache = file(new File(data, "org.example.notes/cache/images"), "a.bin", 300000).getParentFile().getParentFile();
        File mapsCache = file(new File(data, "org.example.maps/cache"), "b.bin", 2048).getParentFile();
        File mapsFiles = file(new File(data, "org.example.maps/files"), "c.bin", 10);
        assertTrue(new File(data, "org.example.empty").mkdirs());

        ClearCacheActivity screen = scan(folder.getRoot());
        ListView list = screen.findViewById(R.id.listview);
        runUntil(() -> list.getAdapter() != null);
        // The countdown's first tick has already taken one of the two apps with cache.
        assertEquals(1, list.getAdapter().getCount());
        TextView cacheSize = screen.findViewById(R.id.tv_cache_size);
        runUntil(() -> cacheSize.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        // 300000 + 2048 = 302048 bytes, and 302048 / 1024 = 294.96875, which shows with two
        // decimals as 294.97 KB.
        assertEquals("Cache : 294.97 KB", cacheSize.getText().toString());

        View clear = screen.findViewById(R.id.btn_clear_cache);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        // The progress bar is visible as soon as the click is handled, before the clear finishes.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_bar_after_scan).getVisibility());
        View back = screen.findViewById(R.id.btn_back);
        runUntil(() -> back.getVisibility() == View.VISIBLE);
        // Whole cache folders go, nested content included, while the sibling files folder stays.
        assertFalse(notesCache.exists());
        assertFalse(mapsCache.exists());
        assertTrue(mapsFiles.exists());
        assertEquals("0 KB", cacheSize.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_task_complet).getVisibility());
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offersNoClearWithoutCache() throws Exception {
        // Only a files folder exists, so no app reports cache; the screen then shows 1 KB and
        // keeps the Clear button hidden.
        file(new File(folder.getRoot(), "Android/data/org.example.notes/files"), "a.bin", 4096);
        ClearCacheActivity screen = scan(folder.getRoot());
        TextView cacheSize = screen.findViewById(R.id.tv_cache_size);
        runUntil(() -> cacheSize.getVisibility() == View.VISIBLE);
        assertEquals("Cache : 1 KB", cacheSize.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_clear_cache).getVisibility());
    }

    @Test
    public void formatFileSizeDividesBy1024UpToGb() {
        // 1023 / 1024 is about 0.999, which shows as 1 KB; 1536 gives 1.5 KB; 1572864 is 1.5 ×
        // 1048576, so 1.5 MB.
        assertEquals("1 KB", ClearCacheActivity.formatFileSize("1023"));
        assertEquals("1.5 KB", ClearCacheActivity.formatFileSize("1536"));
        assertEquals("1.5 MB", ClearCacheActivity.formatFileSize("1572864"));
        // 2199023255552 is 2^41 bytes, and GB is the largest unit, so the value stays 2048.0 GB.
        assertEquals("2048.0 GB", ClearCacheActivity.formatFileSize("2199023255552"));
    }

    @Test
    public void deleteCacheRemovesTheAppsOwnNestedCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The nested thumbs/small folder checks that deleteCache removes folders recursively,
        // including the top folder under the cache dir.
        file(new File(context.getCacheDir(), "thumbs/small"), "a.bin", 10);
        ClearCacheActivity.deleteCache(context);
        assertFalse(new File(context.getCacheDir(), "thumbs").exists());
    }
}
