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
        // The Handler posts to the looper of the thread running onStart, here the main thread, so
        // the Runnable can start an activity.
        Handler handler = new Handler();
        // After 1100 ms MainActivity is started. The splash is not finished, so every onStart
        // posts another delayed start.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(SplashScreenActivity.this , MainActivity.class);
                startActivity(i);
            }
        },1100);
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
