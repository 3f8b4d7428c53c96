/*
 * Shows a splash layout, then after 2000 ms opens MainActivity with a shared-element transition on
 * the splash image named "myanimi", and finishes itself so Back does not return here.
 */
package com.lannelin.bobmarley;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

public class LoadingScreen extends AppCompatActivity {

    /**
     * Holds the one MediaPlayer shared across MainActivity instances. MainActivity creates,
     * replaces and releases it, and this class never assigns it.
     */
    static MediaPlayer mp3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_screen);
        final ImageView eTechLogo = findViewById(R.id.SplashIMG);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LoadingScreen.this, MainActivity.class);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(LoadingScreen.this, eTechLogo, "myanimi");
                ActivityCompat.startActivity(LoadingScreen.this, intent, options.toBundle());
                finish();
            }
        }, 2000);

    }
}
