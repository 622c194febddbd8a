/*
 * Lists the entries of the directory above the system root, then plays them off one at a time
 * while a circular fill loader advances. When the list is empty or the time runs out, it shows a
 * completion view with a file count and loads an interstitial ad. A countdown timer removes the
 * first name on each tick and slides its row out. The adapter and the timer share fileNameList,
 * which is the ArrayAdapter's backing list, so removing a name and calling notifyDataSetChanged is
 * what shrinks the visible list. The file field must be set before getFileListfromBootDirectory
 * runs, and the adapter must be attached before the timer starts.
 */
package com.ixbedor.systemrepairpro;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BootRepairActivity extends AppCompatActivity {
    private File file;
    ArrayAdapter<String> arrayAdapter;
    CircularFillableLoaders circularFillableLoaders;
    private List<String> fileNameList;
    /**
     * Progress percentage. It is an int, so each += of a fractional step is truncated.
     */
    int progress_etap = 0;
    ImageView iv_task_complete;
    private ListView listView;
    TextView tv_total_file;
    TextView tv_total_error;
    private InterstitialAd interstitial;
    // Cancelled in onDestroy, so leaving the screen stops the scan and its ad.
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot_repair);
        iv_task_complete = findViewById(R.id.iv_task_complet);
        tv_total_file = findViewById(R.id.tv_total_file);
        tv_total_error = findViewById(R.id.tv_total_error);

        findViewById(R.id.iv_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Parent of the system root directory. Every listed name and every icon lookup resolves
        // against it.
        file = Environment.getRootDirectory().getParentFile();
        fileNameList = getFileListfromBootDirectory();
        if (SplashScreenActivity.secureApp(this)){
            listView =  findViewById(R.id.listview);
        }
        arrayAdapter = new ArrayAdapter<String>(BootRepairActivity.this, R.layout.listview_arrow, R.id.tv_text, fileNameList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Rebuilds the full path from the name so the row icon shows whether that entry is
                // a folder. position indexes the current list, so the path matches the row's text.
                File file = new File(Environment.getRootDirectory().getParentFile() + "/" + fileNameList.get(position));
                View view = super.getView(position, convertView, parent);
                ImageView imageView = view.findViewById(R.id.iv_folder);

                if (!file.isDirectory()) {

                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.not_folder));
                } else {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.folder));
                }
                return view;
            }

        };
        listView.setAdapter(arrayAdapter);
        // Disabled so rows cannot be tapped while the timer removes them.
        listView.setEnabled(false);
        circularFillableLoaders = findViewById(R.id.circularFillableLoaders);
        circularFillableLoaders.setProgress(progress_etap);

        // Step per entry. With 3 entries countP is 33.33, and because progress_etap is an int the
        // compound assignment truncates each sum, giving 33, 66, 99. With no entries countP is
        // infinite and the timer's duration is zero.
        float countP = 100 / (float) fileNameList.size();
        // The total time is one 1050 ms interval per entry.
        countDownTimer = new CountDownTimer(fileNameList.size() * 1050, 1050) {
            @Override

            public void onTick(long millisUntilFinished) {
                if (fileNameList.size() > 0) {
                    circularFillableLoaders.setProgress(progress_etap += countP);

                    // The name leaves the adapter's list now, but the rows are redrawn only when
                    // notifyDataSetChanged runs at the end of the slide. Until then row 0 still
                    // shows the removed name as it slides out with its check mark revealed.
                    fileNameList.remove(0);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_hide);
                    listView.getChildAt(0).startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            listView.getChildAt(0).findViewById(R.id.ic_checked).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            arrayAdapter.notifyDataSetChanged();
                            animation.cancel();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    // The list emptied before the time ran out. cancel stops further ticks, and
                    // onFinish is called directly so the completion view appears once.
                    cancel();
                    onFinish();
                }
            }

            @Override
            public void onFinish() {
                listView.setVisibility(View.GONE);
                circularFillableLoaders.setProgress(99);
                iv_task_complete.setVisibility(View.VISIBLE);
                tv_total_file.setVisibility(View.VISIBLE);
                tv_total_error.setVisibility(View.VISIBLE);
                // Rereads the directory because the ticks have emptied fileNameList. The error
                // line is fixed text.
                tv_total_file.setText("Total files : " + getFileListfromBootDirectory().size());
                tv_total_error.setText("Errors : 0");
                prepareInterstitial();
            }
        };
        // Started once the list has laid out its rows, so every tick finds row 0 to slide out.
        listView.post(countDownTimer::start);
    }

    /**
     * Builds a new ad object on every call and starts the load. The listener shows the ad as soon
     * as onAdLoaded reports it ready.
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
        // Skips the show when the ad has not finished loading.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Returns only entry names, not paths, in whatever order listFiles gives.
     */
    private List<String> getFileListfromBootDirectory() {

        List<String> fileNameList = new ArrayList<>();

        // listFiles returns null when the directory cannot be read; the list then stays empty.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                fileNameList.add(f.getName());
            }
        }
        return fileNameList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }
}
