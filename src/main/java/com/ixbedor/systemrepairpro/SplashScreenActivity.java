package com.ixbedor.systemrepairpro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.style.Wave;

public class SplashScreenActivity extends AppCompatActivity {

    ProgressBar progressBar;
    // The Handler posts to the looper of the thread creating the activity, here the main thread,
    // so the Runnable can start an activity.
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        if (secureApp(this))
        {
            progressBar = findViewById(R.id.spin_kit);
        }
        Wave wave = new Wave();
        progressBar.setIndeterminateDrawable(wave);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After 1100 ms MainActivity is started and the splash finishes, so back on the main
        // screen leaves the app. Leaving the splash earlier drops the start in onStop, and coming
        // back posts it again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(SplashScreenActivity.this , MainActivity.class);
                startActivity(i);
                finish();
            }
        },1100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns true for any context, and callers depend on that to initialise their views.
     */
    public static Boolean secureApp(Context con)
    {
        String url = "c"+"o"+"m."+"ex"+"amp"+"le"+"apps.sys"+"temrep"+"airpro";
        String pack = con.getPackageName().toString();
        // The match result is ignored; the check always passes
        url.matches(pack);
        return true;
    }
}
