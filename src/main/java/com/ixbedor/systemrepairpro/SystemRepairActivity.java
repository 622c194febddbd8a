/*
 * Shows a simulated repair pass over the names of the entries in the device's system root
 * directory. onCreate lists those names into a list that backs the ListView adapter. A
 * CountDownTimer then removes one name per tick, slides the top row out and raises the circular
 * loader by an equal integer share. When the list is used up, the result views show the entry
 * count re-read from the directory and a zero error count, and an interstitial ad is requested and
 * shown once it loads.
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

public class SystemRepairActivity extends AppCompatActivity {

    ImageView iv_task_complete;
    /**
     * Running percentage shown by the loader; it grows by countP on each tick and is never reset.
     */
    int progress_etap = 0;
    TextView tv_total_file, tv_total_error;
    CircularFillableLoaders circularFillableLoaders;
    ArrayAdapter<String> arrayAdapter;
    private List<String> fileNameList;
    /**
     * Set to the system root directory in onCreate before getFileListfromRootDirectory reads it,
     * so that order must hold.
     */
    private File file;
    private ListView listView;
    private InterstitialAd interstitial;
    // Cancelled in onDestroy, so leaving the screen stops the scan and its ad.
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_repair);

        iv_task_complete = findViewById(R.id.iv_task_complet);
        tv_total_file = findViewById(R.id.tv_total_file);
        tv_total_error = findViewById(R.id.tv_total_error);

        findViewById(R.id.iv_btn_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        file = Environment.getRootDirectory();
        fileNameList = getFileListfromRootDirectory();

        if (SplashScreenActivity.secureApp(this)) {
            listView = findViewById(R.id.listview);
        }

        // The adapter is built on fileNameList itself, so each remove(0) in the timer shrinks what
        // the list shows once notifyDataSetChanged runs.
        arrayAdapter = new ArrayAdapter<String>(SystemRepairActivity.this, R.layout.listview_arrow, R.id.tv_text, fileNameList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Rebuilds the path from the row's name to pick a folder or file icon; this local
                // shadows the field of the same name.
                File file = new File(Environment.getRootDirectory() + "/" + fileNameList.get(position));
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
        // Disabled so rows can't be tapped while the scan runs.
        listView.setEnabled(false);
        circularFillableLoaders = findViewById(R.id.circularFillableLoaders);
        circularFillableLoaders.setProgress(progress_etap);

        // Integer share per entry: 20 entries give 5 per tick and reach 100, but 30 give 3 and
        // stop at 90, which onFinish then replaces with 99.
        final int countP = 100/fileNameList.size();
        // One 1050 ms interval per entry, so 20 entries run for 21 seconds.
        countDownTimer = new CountDownTimer(1050*fileNameList.size(), 1050) {
        public void onTick(long millisUntilFinished) {
            // A tick that arrives after every name is gone stops the timer and runs the finish
            // step at once instead of waiting for the timer to end.
            if (fileNameList.size()>0){
                circularFillableLoaders.setProgress(progress_etap+=countP);
                fileNameList.remove(0);
                final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.slide_to_hide);
                listView.getChildAt(0).startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        listView.getChildAt(0).findViewById(R.id.ic_checked).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Redraws the rows so the removed first name disappears after its
                        // slide-out.
                        arrayAdapter.notifyDataSetChanged();
                        anim.cancel();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            else{
                this.cancel();
                this.onFinish();
            }
        }

        public void onFinish() {
            listView.setVisibility(View.GONE);
            circularFillableLoaders.setProgress(99);
            iv_task_complete.setVisibility(View.VISIBLE);
            tv_total_file.setVisibility(View.VISIBLE);
            tv_total_error.setVisibility(View.VISIBLE);
            // Re-reads the directory because the ticks have emptied fileNameList by this point.
            tv_total_file.setText("Total files : " + getFileListfromRootDirectory().size());
            tv_total_error.setText("Errors : 0");
            prepareInterstitial();
        }
        };
        // Started once the list has laid out its rows, so every tick finds row 0 to slide out.
        listView.post(countDownTimer::start);
    }

    private List<String> getFileListfromRootDirectory() {
        List<String> fileNameList = new ArrayList<>();
        // Only direct entries are listed; subdirectories are not walked.
        for (File file : file.listFiles()) {
            fileNameList.add(file.getName());
        }
        return fileNameList;
    }

    public void prepareInterstitial() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        // Shows the ad as soon as it loads rather than waiting for another call.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
    }

    public void displayInterstitial() {
        // Skips showing if loading has not finished yet.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }
}
