/*
 * Shows the home screen: a battery gauge, a block of build properties and four image buttons that
 * each open a repair or cleanup screen. onCreate looks up the views, fills the build text once,
 * registers this activity as the click listener for all four buttons and loads a banner ad.
 * onStart runs each time the screen becomes visible, reads the battery capacity into the gauge and
 * resets the buttons to their normal icons. onClick swaps the tapped button to its pressed icon
 * and starts the matching activity, so the reset in onStart restores the icon when the user
 * returns from that activity.
 */
package com.ixbedor.systemrepairpro;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView iv_img_battery ;
    TextView tv_level_battery;
    TextView tv_device_info ;
    ImageView iv_btn_system, iv_btn_storage, iv_btn_boot, iv_btn_cache;
    /**
     * Read in onStart; it is assigned in onCreate only when SplashScreenActivity.secureApp(this)
     * returns true.
     */
    BatteryManager bm;
    private AdView mAdView;
    String TAG = this.getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (SplashScreenActivity.secureApp(this))
        {
            bm = (BatteryManager) getSystemService(BATTERY_SERVICE);
        }
        tv_level_battery = findViewById(R.id.tv_level_battery);
        iv_img_battery = findViewById(R.id.iv_img_battery);

        /////////////////////// Set Information about build
        String info = "<b>VERSION.RELEASE : </b>"+ Build.VERSION.RELEASE+"<br/>";
        // Each property becomes a bold label followed by its value, and rows are separated by two
        // br tags so a blank line appears between them.
        info +=  "<br/><b>VERSION.SDK.NUMBER : </b>" + Build.VERSION.SDK_INT;
        info +=  "<br/><br/><b>BOARD : </b>" + Build.BOARD;
        info +=  "<br/><br/><b>BOOTLOADER : </b>" + Build.BOOTLOADER;
        info +=  "<br/><br/><b>BRAND : </b>" + Build.BRAND;
        info +=  "<br/><br/><b>CPU_ABI : </b>" + Build.CPU_ABI;
        info +=  "<br/><br/><b>DISPLAY : </b>" + Build.DISPLAY;
        info +=  "<br/><br/><b>HARDWARE : </b>" + Build.HARDWARE;
        info +=  "<br/><br/><b>HOST : </b>" + Build.HOST;
        info +=  "<br/><br/><b>ID : </b>" + Build.ID;
        info +=  "<br/><br/><b>MANUFACTURER : </b>" + Build.MANUFACTURER;
        info +=  "<br/><br/><b>MODEL : </b>" + Build.MODEL;
        info += "<br/><br/><b>PRODUCT : </b>" + Build.PRODUCT;
        info +=  "<br/><br/><b>SERIAL : </b>" + Build.SERIAL;
        info +=  "<br/><br/><b>TAGS : </b>" + Build.TAGS;
        // Build.TIME is the build timestamp in milliseconds since the epoch, shown as the raw
        // number.
        info +=  "<br/><br/><b>TIME : </b>" + Build.TIME;
        info +=  "<br/><br/><b>TYPE : </b>" + Build.TYPE;
        // This row is fixed text and is not read from Build.
        info +=  "<br/><br/><b>UNKNOWN : </b>unknown";
        info +=  "<br/><br/><b>USER : </b>" + Build.USER;

        tv_device_info = findViewById(R.id.tv_decvice_info);
        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24; older releases
        // use the one-argument form, which renders the same bold and break tags.
        if (Build.VERSION.SDK_INT >= 24)
            tv_device_info.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY));
        else
            tv_device_info.setText(Html.fromHtml(info));

        iv_btn_system = findViewById(R.id.iv_btn_system);
        iv_btn_storage = findViewById(R.id.iv_btn_storage);
        iv_btn_boot = findViewById(R.id.iv_btn_boot);
        iv_btn_cache = findViewById(R.id.iv_btn_cache);
        // All four buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        iv_btn_system.setOnClickListener(this);
        iv_btn_storage.setOnClickListener(this);
        iv_btn_boot.setOnClickListener(this);
        iv_btn_cache.setOnClickListener(this);
        mAdView = findViewById(R.id.adView);
        // An empty request with default settings; the banner fills the adView declared in the
        // layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BATTERY_PROPERTY_CAPACITY needs API 21, so on older releases the gauge image and
        // percentage text keep their layout defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            int prc_battery = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // Four bands pick the drawable: 0–25 gives level_0, 26–50 level_1, 51–75 level_2, and
            // 76 and up level_3. For example, 60 shows battery_level_2 and the text "60%".
            if (prc_battery <= 25)
                iv_img_battery.setImageDrawable(getResources().getDrawable(R.drawable.battery_level_0));
            else if (prc_battery > 25 && prc_battery <= 50)
                iv_img_battery.setImageDrawable(getResources().getDrawable(R.drawable.battery_level_1));
            else if (prc_battery > 50 && prc_battery <= 75)
                iv_img_battery.setImageDrawable(getResources().getDrawable(R.drawable.battery_level_2));
            else if (prc_battery > 75)
                iv_img_battery.setImageDrawable(getResources().getDrawable(R.drawable.battery_level_3));
            tv_level_battery.setText(prc_battery+"%");
        }
        // Undoes the pressed icons set in onClick each time the screen comes back into view.
        iv_btn_system.setImageDrawable(getResources().getDrawable(R.drawable.system));
        iv_btn_storage.setImageDrawable(getResources().getDrawable(R.drawable.file));
        iv_btn_boot.setImageDrawable(getResources().getDrawable(R.drawable.boot));
        iv_btn_cache.setImageDrawable(getResources().getDrawable(R.drawable.cache_1));

    }

    @Override
    public void onClick(View v) {
        // The cast holds because only the four ImageView buttons are registered with this
        // listener.
        ImageView iv = (ImageView) v;
        Intent intent ;
        Boolean isSDAvailible = false ;
        switch (v.getId()) {
            case R.id.iv_btn_system :
                iv.setImageDrawable(getResources().getDrawable(R.drawable.system2));
                intent = new Intent(this , SystemRepairActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_btn_storage :
                // Only the MEDIA_MOUNTED state counts, so read-only or unmounted shared storage
                // leads to the toast.
                isSDAvailible = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                // Storage repair opens when the storage is mounted, built-in or removable;
                // otherwise a toast is shown instead.
                if (isSDAvailible)
                {
                    intent = new Intent(this, StorageRepairActivity.class);
                    startActivity(intent);
                }
                else
                    Toast.makeText(this, "The SD card is not available !", Toast.LENGTH_SHORT).show();
                // Runs after either branch, so the pressed icon also appears when only the toast
                // is shown.
                iv.setImageDrawable(getResources().getDrawable(R.drawable.file2));
                break;
            case R.id.iv_btn_boot :
                iv.setImageDrawable(getResources().getDrawable(R.drawable.boot2));
                intent = new Intent(this , BootRepairActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_btn_cache :
                iv.setImageDrawable(getResources().getDrawable(R.drawable.cache_2));
                intent = new Intent(this , ClearCacheActivity.class);
                startActivity(intent);
                break;

        }


    }
}
