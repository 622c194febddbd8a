/*
 * Plays a scan animation over the names in the external storage root, then shows used and free
 * space and an interstitial ad. onCreate lists the root's entries into fileNameList, which also
 * backs the list adapter, and sets up a CountDownTimer that runs for 400 ms per entry and ticks
 * every 400 ms. Each tick removes the first name, raises the fill loader and slides the top row
 * out, refreshing the list when the slide ends. onFinish hides the list and shows the arc gauge
 * and space figures for the system root partition. It then requests an interstitial that is shown
 * as soon as it loads.
 */
package com.ixbedor.systemrepairpro;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StorageRepairActivity extends AppCompatActivity {

    private InterstitialAd interstitial;
    // Cancelled in onDestroy, so leaving the screen stops the scan and its ad.
    private CountDownTimer countDownTimer;
    /**
     * The external storage root, set in onCreate before getFileListfromSDCard reads it.
     */
    private File file;
    private ListView listView;
    /**
     * Shared with arrayAdapter, so names removed here leave the visible list once
     * notifyDataSetChanged runs.
     */
    private List<String> fileNameList;
    /**
     * Fill level of circularFillableLoaders, raised by countP on each tick.
     */
    int progress_etap = 0;
    ArrayAdapter<String> arrayAdapter;
    CircularFillableLoaders circularFillableLoaders;
    ArcProgress arcProgress ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_repair);
        findViewById(R.id.iv_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        arcProgress = findViewById(R.id.arc_progress);
        circularFillableLoaders = findViewById(R.id.circularFillableLoaders);
        circularFillableLoaders.setProgress(progress_etap);

        file = Environment.getExternalStorageDirectory() ;
        // Must follow the assignment of file, which getFileListfromSDCard lists.
        fileNameList = getFileListfromSDCard();


        // listView is assigned only when SplashScreenActivity.secureApp(this) returns true.
        if (SplashScreenActivity.secureApp(this)){
            listView = findViewById(R.id.listview);
        }

        arrayAdapter = new ArrayAdapter<String>(this, R.layout.listview_arrow , R.id.tv_text, fileNameList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Rebuilds the path from the storage root and the name at this position. Anything
                // that is not a directory, including a name that no longer exists, gets the
                // not_folder icon.
                File f = new File(Environment.getExternalStorageDirectory()+"/"+fileNameList.get(position));
                // super.getView inflates listview_arrow or reuses convertView and writes the name
                // into tv_text; only the icon is set here.
                View view = super.getView(position, convertView, parent);
                ImageView iv_folder = view.findViewById(R.id.iv_folder);
                if (!f.isDirectory())
                {
                    iv_folder.setImageDrawable(getResources().getDrawable(R.drawable.not_folder));
                }else {
                    iv_folder.setImageDrawable(getResources().getDrawable(R.drawable.folder));
                }
                return view;
            }
        };

        listView.setAdapter(arrayAdapter);
        // Disabled so the rows take no touch input while the scan animates.
        listView.setEnabled(false);

        // Percent per entry, by integer division. For example, 3 entries give 33 each and reach 99
        // after three ticks. More than 100 entries give 0, and an empty list gives 0 instead of
        // dividing by zero.
        int countP = fileNameList.size() > 0 ? 100 / fileNameList.size() : 0;
        // Lasts 400 ms per entry with one tick per 400 ms, so 5 entries last 2000 ms; with no
        // entries the duration is 0.
        countDownTimer = new CountDownTimer(400*fileNameList.size(), 400) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (fileNameList.size() > 0)
                {
                    progress_etap += countP;
                    circularFillableLoaders.setProgress(progress_etap);
                    // Removing index 0 edits the adapter's data, but the rows are redrawn only in
                    // onAnimationEnd, so the old first row stays on screen while it slides away.
                    fileNameList.remove(0);
                    final Animation anim_v = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_hide);
                    Animation.AnimationListener al = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {

                            arrayAdapter.notifyDataSetChanged();
                            anim_v.cancel();
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    };
                    // getChildAt(0) is the topmost visible row, which still shows the name just
                    // removed.
                    listView.getChildAt(0).startAnimation(anim_v);
                    anim_v.setAnimationListener(al);
                }else {
                    // If the names run out before the timer ends, the timer is stopped and the
                    // finish steps run at once.
                    cancel();
                    onFinish();
                }

            }

            @Override
            public void onFinish() {
                listView.setVisibility(View.GONE);
                // Sets the loader to 99 whatever the ticks reached; for example, 12 entries at 8
                // each stop at 96.
                circularFillableLoaders.setProgress(99);
                arcProgress.setVisibility(View.VISIBLE);
                // Both values come from the system root partition, not from external storage. They are
                // in MB, as bytes of a partition above 2 GB overflow an int.
                arcProgress.setMax((int)(TotalMemory() / 1048576));
                arcProgress.setProgress((int) ((TotalMemory() - FreeMemory()) / 1048576));
                arcProgress.setFinishedStrokeColor(getResources().getColor(R.color.colorStorage));
                arcProgress.setUnfinishedStrokeColor(getResources().getColor(R.color.colorPrimary));
                arcProgress.setBottomText("STORAGE");
                TextView tv_totale_space = findViewById(R.id.tv_totale_space);
                TextView tv_free_space = findViewById(R.id.tv_free_space);
                tv_totale_space.setVisibility(View.VISIBLE);
                tv_free_space.setVisibility(View.VISIBLE);

                // bytesToHuman turns the byte counts into text such as "3.5 Gb".
                tv_totale_space.setText("Total Memory : "+StorageRepairActivity.bytesToHuman(TotalMemory()));
                tv_free_space.setText("Free Memory : " + StorageRepairActivity.bytesToHuman(FreeMemory()));
                // The interstitial is requested only after the scan finishes.
                prepareInterstitial();
            }
        };
        // Started once the list has laid out its rows, so every tick finds row 0 to slide out.
        listView.post(countDownTimer::start);
    }

    /**
     * Builds a new InterstitialAd on each call. The listener, set after loadAd, calls
     * displayInterstitial once the ad has loaded.
     */
    public void prepareInterstitial() {
        // Create the InterstitialAd and set it up.
        this.interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                StorageRepairActivity.this.displayInterstitial();
            }
        });
    }

    /**
     * Displays an interstitial if one was loaded.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }


    /**
     * Returns the names, not paths, of the direct entries of file, in the order listFiles gives
     * them, which is unspecified. If listFiles returns null for an unreadable or missing
     * directory, the list is empty.
     */
    private List<String> getFileListfromSDCard(){
        Environment.getExternalStorageState();
        List<String> strings = new ArrayList<>();
        File[] files = file.listFiles() ;
        if (files != null)
        {
            for (File file : files)
            {
                strings.add(file.getName());
            }
        }

        return strings ;
    }

    /**
     * Size of the partition holding Environment.getRootDirectory(). Both factors are widened to
     * long before multiplying, because 1,000,000 blocks of 4096 bytes make 4,096,000,000, which is
     * past the int range.
     */
    public long TotalMemory() {
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        return (long)stat.getBlockCount()*(long)stat.getBlockSize();
    }

    /**
     * Counts only the blocks available to apps, so the result can be lower than the partition's
     * raw free space.
     */
    public long FreeMemory() {
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        return (long)stat.getAvailableBlocks()*(long)stat.getBlockSize();
    }

    /**
     * The pattern "#.##" keeps at most two decimals and drops trailing zeros, so 1.5 gives "1.5"
     * and 2.0 gives "2"; the decimal separator follows the default locale.
     */
    public static String floatForm (double d)
    {
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * Picks the unit by powers of 1024, from byte up to Eb, and divides by it. For example, 1536
     * gives "1.5 Kb" and 5368709120 gives "5 Gb", while negative sizes fall into the byte branch.
     */
    public static String bytesToHuman (long size)
    {
       String convertedSize = "";

        if (size < 1024)
        convertedSize = floatForm(size) + " byte";
        if (size >= 1024L && size < 1048576L)
        convertedSize = floatForm((double)size / 1024) + " Kb";
        if (size >= 1048576L && size < 1073741824L)
        convertedSize = floatForm((double)size / 1048576) + " Mb";
        if (size >= 1073741824L && size < 1099511627776L)
        convertedSize = floatForm((double)size / 1073741824) + " Gb";
        if (size >= 1099511627776L && size < 1125899906842624L)
        convertedSize = floatForm((double)size / 1099511627776L) + " Tb";
        if (size >= 1125899906842624L && size < 1152921504606846976L)
        convertedSize = floatForm((double)size / 1125899906842624L) + " Pb";
        if (size >= 1152921504606846976L)
        convertedSize = floatForm((double)size / 1152921504606846976L) + " Eb";
        if (convertedSize.equals(""))
        return "???";
        return convertedSize;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }
}
