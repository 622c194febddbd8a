/*
 * Measures how much cache each installed app holds and shows those apps draining from a list while
 * a circular loader fills. On request it deletes the per-app cache folders under external storage,
 * then loads an interstitial ad. TaskScan queries every package's size on a background thread
 * through the hidden getPackageSizeInfo call, waits for all the asynchronous answers, and hands
 * the apps with a nonzero cache to onPostExecute. A countdown timer empties that list, and its
 * onFinish reveals the total and a button that starts TaskClean two seconds after a tap.
 * mCacheSize is shared: the scan callbacks sum into it, the finish step displays it and a
 * successful clean resets it.
 */
package com.ixbedor.systemrepairpro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ClearCacheActivity extends AppCompatActivity {
    /**
     * Total cache bytes of the scanned apps. The stats callbacks add to it under the apps lock,
     * and the main thread reads it after the scan.
     */
    private long mCacheSize;
    CircularFillableLoaders circularFillableLoaders;
    /**
     * Loader percentage. It is an int, so fractional steps are truncated on each +=.
     */
    int progress_etap = 0;
    TextView tv_cahe_size;
    Button btn_clear_cache;
    ImageView iv_task_complete;
    ProgressBar progressBar_after_scan;
    ConstraintLayout cl_progress_scan;
    private ListView listView;
    ArrayAdapter<AppsListItem> arrayAdapter;

    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);
        findViewById(R.id.iv_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        iv_task_complete =  findViewById(R.id.iv_task_complet);
        tv_cahe_size =  findViewById(R.id.tv_cache_size);
        btn_clear_cache =  findViewById(R.id.btn_clear_cache);

        if (SplashScreenActivity.secureApp(this)){
            listView =  findViewById(R.id.listview);
        }
        listView.setEnabled(false);

        cl_progress_scan =  findViewById(R.id.cl_progress_bar_scan);
        progressBar_after_scan =  findViewById(R.id.progress_bar_after_scan);


        circularFillableLoaders =  findViewById(R.id.circularFillableLoaders);
        circularFillableLoaders.setProgress(progress_etap);

        // The scan starts once the views are looked up. Everything after it runs from the task's
        // callbacks.
        new TaskScan().execute();

    }


    /**
     * Creates a new ad object each time and shows it from onAdLoaded once it is ready.
     */
    public void prepareInterstitial() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
    }

    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();

        }
    }

    private class TaskScan extends AsyncTask<Void, Integer, List<AppsListItem>> {
        /**
         * Number of stats callbacks received so far. It is compared with queried to tell when
         * every answer is in.
         */
        private int mAppCount;

        @Override
        protected void onPreExecute() {
            mAppCount = 0;
        }

        @Override
        protected List<AppsListItem> doInBackground(Void... params) {

            // Reset at the start of each run so the total counts only this scan.
            mCacheSize = 0;
            final List<AppsListItem> apps = new ArrayList<>();
            PackageManager pm = getPackageManager();
            List<ApplicationInfo> appsinfo = pm
                    .getInstalledApplications(PackageManager.GET_META_DATA);
            int queried = 0;
            for (ApplicationInfo info : appsinfo) {
                try {
                    // Throws NameNotFoundException for a package that is no longer present, which
                    // skips it before any query is made or counted.
                    createPackageContext(info.packageName, Context.CONTEXT_IGNORE_SECURITY);
                    // getPackageSizeInfo is a hidden API, so it is looked up by reflection
                    Method getPackageSizeInfo = pm.getClass().getMethod(
                            "getPackageSizeInfo", String.class,
                            IPackageStatsObserver.class);
                    // The observer runs later on another thread. Each answer updates the shared
                    // list, count and total inside the apps lock and then wakes the waiting loop
                    // below.
                    getPackageSizeInfo.invoke(pm, info.packageName,
                            new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(
                                        PackageStats pStats, boolean succeeded)
                                        throws RemoteException {

                                    synchronized (apps) {
                                        mAppCount++;

                                        mCacheSize += addPackage(apps, pStats, succeeded);
                                        apps.notifyAll();
                                    }

                                }
                            });
                    // Counted only after invoke has returned, so packages whose query threw are
                    // not waited for.
                    queried++;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

            // The sizes arrive later on another thread, so the list is complete only once every
            // queried package has answered.
            synchronized (apps) {
                // A loop is used because notifyAll fires once per answer. An interrupt stops the
                // wait and returns whatever has arrived so far.
                while (mAppCount < queried) {
                    try {
                        apps.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }

            // Returned as a new list, so the timer's removals in onPostExecute leave apps
            // untouched.
            return new ArrayList<>(apps);

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(List<AppsListItem> result) {
            cl_progress_scan.setVisibility(View.GONE);

            // The adapter keeps a reference to result itself, so removing from result in the timer
            // shrinks what the list shows.
            final ListViewAdapter adapter = new ListViewAdapter(getApplicationContext(), result);
            listView.setAdapter(adapter);
            // With 4 apps countP is 25 and the loader reads 25, 50, 75, 100. With 3 apps it
            // truncates to 33, 66, 99. With none, the timer gets zero duration.
            float countP = 100 / (float) result.size();
            // One 500 ms interval per app.
            new CountDownTimer(result.size() * 500, 500) {
                @Override

                public void onTick(long millisUntilFinished) {

                    if (result.size() > 0) {
                        circularFillableLoaders.setProgress(progress_etap += countP);

                        result.remove(0);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The list emptied early, so the timer stops and finishes now, and
                        // onFinish runs only once.
                        cancel();
                        onFinish();
                    }
                }

                @Override
                public void onFinish() {
                    listView.setVisibility(View.GONE);
                    circularFillableLoaders.setProgress(99);
                    tv_cahe_size.setVisibility(View.VISIBLE);

                    // The clear button is offered only when some cache was found.
                    if (mCacheSize > 0) {
                        btn_clear_cache.setVisibility(View.VISIBLE);
                    }

                    // mCacheSize is passed as a decimal string because formatFileSize parses a
                    // string.
                    tv_cahe_size.setText("Cache : " + formatFileSize("" + mCacheSize));

                    btn_clear_cache.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {

                            view.setVisibility(View.GONE);
                            progressBar_after_scan.setVisibility(View.VISIBLE);
                            // Created on the main thread, so this Handler posts to the main looper
                            // and TaskClean is started from the UI thread two seconds after the
                            // tap.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {

                                    new TaskClean().execute();
                                }
                            }, 2000);
                        }
                    });
                }
            }.start();

        }


    }

    /**
     * Formats a byte count held in a decimal string. Below 1024 it returns 1 KB. Otherwise it
     * divides by 1024 until the value drops below 1024 or reaches GB, then rounds to two decimals.
     * For example, 5242880 becomes 5120, then 5, printed as 5.0 MB. Text that is not a number
     * throws NumberFormatException.
     */
    public static String formatFileSize(String size) {
        String[] units = {"B", "KB", "MB", "GB"};

        double value = Double.parseDouble(size);

        // anything below one kilobyte is shown as 1 KB
        if (value < 1024.0) {
            return String.format("%s %s", 1, units[1]);
        }

        int unit = 0;
        // The unit + 1 < units.length test caps the scale at GB, so larger values stay expressed
        // in GB.
        while (value >= 1024.0 && unit + 1 < units.length) {
            value /= 1024.0;
            unit++;
        }

        return String.format("%s %s", Math.round(value * 100.0) / 100.0, units[unit]);
    }

    /**
     * Returns this package's cache total, or 0 when the query failed or found nothing, so the
     * caller can add the result to the field.
     */
    private long addPackage(List<AppsListItem> apps, PackageStats pStats,
                            boolean succeeded) {
        long cacheSize = 0;

        // Internal cache counts only below Android M. From M on, only externalCacheSize is summed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            cacheSize += pStats.cacheSize;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            cacheSize += pStats.externalCacheSize;
        // A failed or empty result adds no item and returns 0. A failed label lookup skips the
        // item but still returns cacheSize, so that size still reaches the total.
        if (succeeded && cacheSize > 0) {
            try {
                PackageManager pm = getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(pStats.packageName, PackageManager.GET_META_DATA);
                apps.add(new AppsListItem(
                        pStats.packageName,
                        pm.getApplicationLabel(info).toString(),
                        pm.getApplicationIcon(pStats.packageName),
                        cacheSize));

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return cacheSize;
        }

        return 0;
    }

    //**************************  Adapter for the list of apps with cache
    private class ListViewAdapter extends BaseAdapter {

        /**
         * The caller's list itself, not a copy, so the caller's removals change what getCount and
         * getView see.
         */
        public Context mContext;
        public List<AppsListItem> mList;

        public ListViewAdapter(Context context, List<AppsListItem> list) {
            mContext = context;
            mList = list;

        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads mList directly rather than going through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when the list supplies one. Only new rows are inflated.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                convertView = layoutInflater.inflate(R.layout.listview_arrow, null);

            }

            TextView tv_listview_name = convertView.findViewById(R.id.tv_text);
            ImageView imageView = convertView.findViewById(R.id.iv_folder);

            // The row text is the item's getPackageName value.
            tv_listview_name.setText(mList.get(position).getPackageName());
            imageView.setImageDrawable(mList.get(position).getApplicationIcon());

            return convertView;

        }
    }

    //************************** Delete Cache memory
    public static void deleteCache(Context context) {
        try {
            // Deletes this app's own cache directory, the directory itself included. Any exception
            // is printed and ignored.
            File cache = context.getCacheDir();
            deleteDir(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file or a whole directory tree depth-first and reports whether everything went. It
     * stops at the first child that cannot be deleted and leaves the rest. A null or missing path
     * returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    //**************************  AsyncTask clearing the caches in the background
    private class TaskClean extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            new StatFs(Environment.getDataDirectory().getAbsolutePath());

            try {
                // Below Honeycomb nothing is deleted and the clean reports success.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    return true;

                if (isExternalStorageWritable()) {
                    File dataDir = new File(
                            Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + "/Android/data");
                    // Template filled with each app folder name: a folder named x gives the path
                    // ending in Android/data/x/cache.
                    String cacheDir = dataDir.getAbsolutePath() + "/%s/cache";

                    if (dataDir.isDirectory()) {
                        for (File f : dataDir.listFiles()) {
                            // false here only means storage stopped being writable, since
                            // deleteDirectory ignores the results of individual deletes.
                            if (!deleteDirectory(new File(String.format(cacheDir, f.getName())), true)) {
                                Log.e("TAG",
                                        "External storage suddenly becomes unavailable");
                                return false;
                            }
                        }
                    } else {
                        Log.e("TAG", "External data directory is not a directory!");
                    }
                } else {
                    Log.d("TAG", "External storage is unavailable");
                }
            } catch (Exception e) {
                // A failed listing or deletion is a failed clean, as in the loop above.
                e.printStackTrace();
                return false;
            }
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                // Cleared so the total no longer counts the deleted caches.
                mCacheSize = 0;

                progressBar_after_scan.setVisibility(View.GONE);
                iv_task_complete.setVisibility(View.VISIBLE);
                findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                ((TextView) findViewById(R.id.tv_cache_size))
                        .setText("0 KB");
            }
            // The ad is loaded whether or not the clean succeeded.
            prepareInterstitial();
        }

        /**
         * Recursively deletes path and its contents. When top is set, a missing path or one that
         * is not a directory is skipped and counts as success. Storage is rechecked on every call,
         * and a failed check is the only way this returns false; a failed delete is ignored.
         */
        private boolean deleteDirectory(File path, boolean top) {
            if (!isExternalStorageWritable())
                return false;
            if (path != null && path.exists() && (!top || path.isDirectory())) {
                if (path.isDirectory()) {
                    File[] child = path.listFiles();
                    if (child != null) {
                        for (File f : child) {
                            if (!deleteDirectory(f, false)) {
                                return false;
                            }
                        }
                    }
                }
                path.delete();
            }
            return true;
        }

        private boolean isExternalStorageWritable() {
            // MEDIA_MOUNTED means the storage is mounted with read and write access.
            return Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
        }

    }

}
