/*
 * Plays a fixed list of bundled tracks, using one static MediaPlayer (LoadingScreen.mp3) and the
 * static index autoPlay as shared state. onCreate starts the foreground service if it isn't
 * running, loads banner and interstitial ads, builds three parallel lists (resource ids, titles,
 * list rows) and wires the list, the play, next and previous buttons and the seek bar. Every track
 * change goes through changeseek or a completion listener: these create a player for autoPlay,
 * repoint the static field, release the old player and start the new one. Position reaches the UI
 * two ways: a background thread sends it to the main-thread handler each second, and UpdateSeekBar
 * polls on the main thread while playing.
 */
package com.lannelin.bobmarley;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Timer;

public class MainActivity extends AppCompatActivity {

    /**
     * Its max is the current track's duration in ms. Progress is set by the handler and
     * UpdateSeekBar, and a user drag seeks the player.
     */
    SeekBar positionBar;
    TextView countDownTimer;
    ImageView mPlayButton;
    ImageView mNext;
    ImageView mPrevious;
    /**
     * Raw resource ids indexed by autoPlay. The order must match namelist and the list rows, since
     * one index selects from all three.
     */
    ArrayList<Integer> playlist;
    /**
     * Titles indexed by autoPlay. Entries 0 to 14 are set in onCreate in playlist order.
     */
    String[]namelist = new String[18];
    TextView songTitleTV;
    Timer timer;
    /**
     * Kept in a field so onDestroy can interrupt it.
     */
    Thread reportingThread;
    /**
     * autoPlay is the index of the current track in playlist and namelist. Static like
     * LoadingScreen.mp3, so a recreated activity keeps the index of the player that kept playing.
     */
    static int autoPlay = 0;
    int autoTitle = 0;

    /**
     * Reused for the banner and for every interstitial load.
     */
    AdRequest adRequest;
    /**
     * Replaced by a fresh object after each close and whenever displayInterstitual finds it not
     * loaded.
     */
    InterstitialAd interstitial;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.mediaplayer_ui);
            // Initializes the ads SDK before any banner or interstitial request below.
            MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            // Starts the service only when no running service reports this class name.
            if(!isMyServiceRunning(JamaicaService.class)){
                startService(new Intent(MainActivity.this, JamaicaService.class));
            }

            mAdView = findViewById(R.id.adViewx);
            adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // Makes the banner view visible only once an ad has actually loaded.
            mAdView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });

            interstitial = new InterstitialAd(MainActivity.this);
            interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitial.loadAd(adRequest);
            // After an interstitial is closed, a new one is built and loaded. It reuses this same
            // listener, so each later close repeats the cycle and keeps an ad loading for the next
            // displayInterstitual call.
            interstitial.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitial = new InterstitialAd(MainActivity.this);
                    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    interstitial.loadAd(adRequest);
                    interstitial.setAdListener(this);
                }
            });
            // A player that survived a recreated activity is kept as is. Only on first use is
            // track1 prepared, and it is not started until play is pressed.
            if(LoadingScreen.mp3 == null){
                LoadingScreen.mp3 = MediaPlayer.create(MainActivity.this, R.raw.track1);
            }

            playlist = new ArrayList<>();
            playlist.add(R.raw.track1);
            playlist.add(R.raw.track2);
            playlist.add(R.raw.track3);
            playlist.add(R.raw.track4);
            playlist.add(R.raw.track5);
            playlist.add(R.raw.track6);
            playlist.add(R.raw.track7);
            playlist.add(R.raw.track8);
            playlist.add(R.raw.track9);
            playlist.add(R.raw.track10);
            playlist.add(R.raw.track11);
            playlist.add(R.raw.track12);
            playlist.add(R.raw.track13);
            playlist.add(R.raw.track14);
            playlist.add(R.raw.track15);
            namelist[0] = "Redemption Song";
            namelist[1] = "Exodus";
            namelist[2] = "Buffalo Soldier";
            namelist[3] = "Concrete Jungle";
            namelist[4] = "Crazy Baldhead";
            namelist[5] = "Easy Skanking";
            namelist[6] = "Get Up Stand Up";
            namelist[7] = "I Shot the Sheriff";
            namelist[8] = "Is This Love";
            namelist[9] = "Jammin";
            namelist[10] = "No Woman no cry";
            namelist[11] = "One Drop";
            namelist[12] = "Rat Race";
            namelist[13] = "Slave driver";
            namelist[14] = "Stir It Up";
            timer = new Timer();
            positionBar = findViewById(R.id.mSeekbar);
            countDownTimer = findViewById(R.id.countdownTimer);
            mNext = findViewById(R.id.mNext);
            mPrevious = findViewById(R.id.mPrevious);
            songTitleTV = findViewById(R.id.songTitleTV);

            // Row data for the song list. Row position i becomes autoPlay, so this order must also
            // match playlist.
            ArrayList<StationClass> StationList = new ArrayList<StationClass>();
            StationList.add(new StationClass("Redemption Song"));
            StationList.add(new StationClass("Exodus"));
            StationList.add(new StationClass("Buffalo Soldier"));
            StationList.add(new StationClass("Concrete Jungle"));
            StationList.add(new StationClass("Crazy Baldhead"));
            StationList.add(new StationClass("Easy Skanking"));
            StationList.add(new StationClass("Get Up Stand Up"));
            StationList.add(new StationClass("I Shot the Sheriff"));
            StationList.add(new StationClass("Is This Love"));
            StationList.add(new StationClass("Jammin"));
            StationList.add(new StationClass("No Woman no cry"));
            StationList.add(new StationClass("One Drop"));
            StationList.add(new StationClass("Rat Race"));
            StationList.add(new StationClass("Slave driver"));
            StationList.add(new StationClass("Stir It Up"));

            WordAdapter itemsAdapter = new WordAdapter(MainActivity.this, StationList);

            final ListView listView2 = findViewById(R.id.songListView);

            listView2.setAdapter(itemsAdapter);

            // Each row sets autoPlay to its position and switches track through changeseek. Rows
            // 0, 3, 7, 11 and 14 also call displayInterstitual. With 15 tracks, the size check
            // always passes.
            listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    switch (i) {
                        case 0:
                            displayInterstitual();
                            autoPlay = 0;
                            autoTitle = 0;
                            if(playlist.size()>1){
                                changeseek();
                            }
                            break;
                        case 1:
                            autoPlay = 1;
                            autoTitle = 1;
                            if(playlist.size()>1){
                                changeseek();
                            }
                            break;
                        case 2:
                            autoPlay = 2;
                            autoTitle = 2;
                            if(playlist.size()>1){
                                changeseek();
                            }
                            break;
                        case 3:
                            autoPlay = 3;
                            autoTitle = 3;
                            displayInterstitual();
                            if(playlist.size()>1){
                                changeseek();
                            }
                            break;
                        case 4:
                            autoPlay = 4;
                            autoTitle = 4;
                            if(playlist.size()>1){
                                changeseek();
                            }
                            break;
                        case 5:
                            autoPlay = 5;
                            autoTitle = 5;
                            if(playlist.size()>1){
                                changeseek();
                            }
                            break;
                        case 6:
                            autoPlay = 6;
                            autoTitle = 6;
                            if(playlist.size()>1){
                                changeseek();
                            }
                            break;
                        case 7:
                            autoPlay = 7;
                            autoTitle = 7;
                            displayInterstitual();
                            if(playlist.size()>1){
                                changeseek();
                            }
                            break;
                        case 8:
                            autoPlay = 8;
                            autoTitle = 8;
                            if(playlist.size()>1){
                                changeseek();
                            }
                            break;
                        case 9:
                            autoPlay = 9;
                            autoTitle = 9;
                            if(playlist.size()>1){
                                changeseek();
                            }
                            break;
                        case 10:
                            autoPlay = 10;
                            autoTitle = 10;
                            if(playlist.size()>1){
                                changeseek();
                            }
                            break;
                        case 11:
                            autoPlay = 11;
                            autoTitle = 11;
                            displayInterstitual();
                            if(playlist.size()>1){
                                changeseek();
                            }
                            break;
                        case 12:
                            autoPlay = 12;
                            autoTitle = 12;
                            if(playlist.size()>1){
                                changeseek();
                            }
                            break;
                        case 13:
                            autoPlay = 13;
                            autoTitle = 13;
                            if(playlist.size()>1){
                                changeseek();
                            }
                            break;
                        case 14:
                            displayInterstitual();
                            autoPlay = 14;
                            autoTitle = 14;
                            if(playlist.size()>1){
                                changeseek();
                            }
                            break;
                    }

                }
            });

            mPlayButton = findViewById(R.id.mPlay);

            // Toggles playback of whatever player the static field holds. Start resumes from its
            // current position, which is the beginning for a freshly prepared track or the pause
            // point otherwise. Pause keeps the player and its position.
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                displayInterstitual();
                    if (LoadingScreen.mp3.isPlaying() == false) {
                        mPlayButton.setImageResource(R.drawable.ic_media_pause);
                        positionBar.setMax(LoadingScreen.mp3.getDuration());
                        UpdateSeekBar();
                        LoadingScreen.mp3.start();
                        songTitleTV.setText(namelist[autoPlay]);
                        // Advance to the next track when the current one finishes
                        LoadingScreen.mp3.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            // The parameter shadows the static field. It is the player that just
                            // finished, so it is released only after the field points at the next
                            // track. The chain stops at the last track: with autoPlay 14, 15 > 15
                            // is false.
                            public void onCompletion(MediaPlayer mp3)
                            {
                                if (playlist.size() > (autoPlay + 1))
                                {

                                    autoPlay = autoPlay + 1;
                                    LoadingScreen.mp3 = MediaPlayer.create(MainActivity.this, playlist.get(autoPlay));
                                    mp3.release();
                                    positionBar.setMax(LoadingScreen.mp3.getDuration());
                                    UpdateSeekBar();
                                    songTitleTV.setText(namelist[autoPlay]);
                                    LoadingScreen.mp3.start();
                                    LoadingScreen.mp3.setOnCompletionListener(this);
                                }
                            }
                        });

                    } else {
                        LoadingScreen.mp3.pause();
                        mPlayButton.setImageResource(R.drawable.ic_media_play);
                    }
                }
            });

            mPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clamps at the first track. At index 0, Previous restarts track 0 from the
                    // start, because changeseek always creates a new player.
                    autoPlay = autoPlay - 1;
                    if (autoPlay < 0) {
                        autoPlay = 0;
                    }
                    if(playlist.size()>1){
                        changeseek();
                    }
                }
            });

            mNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clamps at index 14, the last of the 15 tracks. Pressing Next there restarts
                    // the last track.
                    autoPlay = autoPlay + 1;
                    if(autoPlay > 14){
                        autoPlay = 14;
                    }
                    if(playlist.size()>1){
                        changeseek();
                    }
                }
            });

            positionBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Only user drags seek. The handler's and UpdateSeekBar's setProgress
                            // calls arrive with fromUser false, so they don't loop back into
                            // seekTo.
                            if (fromUser) {
                                LoadingScreen.mp3.seekTo(progress);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    }
            );

            // Reports the playback position to the handler once a second
            reportingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs for as long as the player field is non-null, or until onDestroy
                    // interrupts it.
                    while (LoadingScreen.mp3 != null) {
                        try {
                            Message msg = new Message();
                            // The position in ms travels in msg.what, because views may only be
                            // touched from the main thread, where handler runs.
                            msg.what = LoadingScreen.mp3.getCurrentPosition();
                            handler.sendMessage(msg);
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });
            reportingThread.start();
    }

    /**
     * Converts ms to m:ss, with minutes unpadded and seconds zero-padded. For example, 125000
     * gives min 2 and sec 5, so "2:05"; 600000 gives "10:00"; 5000 gives "0:05".
     */
    public String createTimeLabel(int time) {
        String timeLabel;
        int min = time / 1000 / 60;
        int sec = time / 1000 % 60;

        timeLabel = min + ":";
        if (sec < 10) timeLabel += "0";
        timeLabel += sec;

        return timeLabel;

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int currentPosition = msg.what;
            // Update positionBar.
            positionBar.setProgress(currentPosition);

            // Update Labels.
            String elapsedTime = createTimeLabel(currentPosition);
            countDownTimer.setText(elapsedTime);
        }
    };

    /**
     * Sets progress now, then reposts itself after 1000 ms only if the player is playing at that
     * moment. Once the player is paused or finished, the chain ends until play, changeseek or
     * onResume calls it again.
     */
    private void UpdateSeekBar() {
        positionBar.setProgress(LoadingScreen.mp3.getCurrentPosition());
        if(LoadingScreen.mp3.isPlaying()){
            Runnable notification = new Runnable() {
                public void run() {
                    UpdateSeekBar();
                }
            };
            new Handler().postDelayed(notification,1000);
        }
    }

    /**
     * Switches playback to the track at autoPlay, which must be within 0 to 14. The new player
     * always starts from the beginning, and its completion listener keeps advancing through the
     * following tracks.
     */
    public void changeseek(){
        // The current track is released once the field points at a new player for autoPlay.
        MediaPlayer previous = LoadingScreen.mp3;
        LoadingScreen.mp3 = MediaPlayer.create(MainActivity.this, playlist.get(autoPlay));
        previous.release();
        positionBar.setMax(LoadingScreen.mp3.getDuration());
        UpdateSeekBar();
        LoadingScreen.mp3.start();
        songTitleTV.setText(namelist[autoPlay]);
        mPlayButton.setImageResource(R.drawable.ic_media_pause);
        LoadingScreen.mp3.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            // Same advance rule as the play button's listener. The finished player mp is released
            // after the field is repointed, and nothing happens after the last index.
            public void onCompletion(MediaPlayer mp)
            {
                if (playlist.size() > autoPlay + 1)
                {

                    autoPlay = autoPlay + 1;
                    LoadingScreen.mp3 = MediaPlayer.create(MainActivity.this, playlist.get(autoPlay));
                    mp.release();
                    songTitleTV.setText(namelist[autoPlay]);
                    positionBar.setMax(LoadingScreen.mp3.getDuration());
                    UpdateSeekBar();
                    LoadingScreen.mp3.start();
                    LoadingScreen.mp3.setOnCompletionListener(this);
                }
            }

        });
    }

    /**
     * Scans the running services reported by ActivityManager and matches on the fully qualified
     * class name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass){
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
            if(serviceClass.getName().equals(service.service.getClassName())) return true;

        }
        return false;
    }

    /**
     * Shows the ad only if it has loaded. Otherwise this call shows nothing and instead starts
     * loading a fresh ad, with the reloading close listener, so a later call can show it.
     */
    public void displayInterstitual(){
        if(interstitial.isLoaded()){
            interstitial.show();
        }else{
            interstitial = new InterstitialAd(MainActivity.this);
            interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitial = new InterstitialAd(MainActivity.this);
                    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    interstitial.loadAd(adRequest);
                    interstitial.setAdListener(this);
                }
            });
        }
    }

    /**
     * Prefixes a space to the title and covers that one character, span [0,1), with the star
     * image, so the icon appears before the text.
     */
    private void setIconInMenu(Menu menu, int menuName, int stringSource){
        MenuItem mi = menu.findItem(menuName);
        SpannableStringBuilder ss = new SpannableStringBuilder(" " + getResources().getString(stringSource));
        ss.setSpan(new ImageSpan(MainActivity.this, R.drawable.ic_star_rate_black_18dp), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mi.setTitle(ss);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Tries the store app's market scheme first, and falls back to the web page when no
            // app handles that scheme.
            case R.id.rateApp:
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;
            case R.id.otherApps:
                try {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample%20Studio%3A%20Apps%20and%20Games&c=apps&hl=en"));
                    startActivity(storeIntent);
                }catch(ActivityNotFoundException anfee){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/search?q=Sample%20Studio%3A%20Apps%20and%20Games&c=apps&hl=en")));
                }
                return true;
            case R.id.privacyPol:
                try {
                    Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy"));
                    startActivity(openUrl);
                }catch(ActivityNotFoundException anfee){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy")));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item id passed to setIconInMenu must exist in this menu resource, or findItem
        // returns null.
        getMenuInflater().inflate(R.menu.stopbutton, menu);
        setIconInMenu(menu, R.id.rateApp, R.string.rateString);
        setIconInMenu(menu, R.id.otherApps, R.string.moreApps);
        setIconInMenu(menu, R.id.privacyPol, R.string.privacyPolly);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-syncs the seek bar max, polling and pause icon with a player that kept playing while
        // the activity was away.
        if(LoadingScreen.mp3.isPlaying()){
            positionBar.setMax(LoadingScreen.mp3.getDuration());
            UpdateSeekBar();
            mPlayButton.setImageResource(R.drawable.ic_media_pause);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without the interrupt, the thread would keep running after the activity is gone, since
        // the static player field stays non-null. An interrupt arriving outside sleep still ends
        // the thread at the next sleep.
        reportingThread.interrupt();
    }
}
