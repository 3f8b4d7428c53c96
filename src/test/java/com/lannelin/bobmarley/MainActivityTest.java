/*
 * Drives the player screen under Robolectric: the song list, the playback buttons, the seek bar
 * and time label, ads, the options menu and the foreground service. Each test builds a fresh
 * resumed MainActivity, but the player lives in the static LoadingScreen.mp3, so it survives
 * between screens and must be cleared after each test. Audio is faked by making every track report
 * one fixed length, so advancing the main looper by that length ends a track. Helpers compare the
 * player's data source, its playing state, the shown title and the play button's drawable.
 */
package com.lannelin.bobmarley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * 200000 ms is 3:20; the seek bar's max must equal this after a track starts.
     */
    private static final int DURATION = 200000;
    private ActivityController<MainActivity> screen;
    private MainActivity activity;
    private ListView songs;

    @Before
    public void openPlayer() {
        // Robolectric decodes no audio: every track reports DURATION.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        songs = activity.findViewById(R.id.songListView);
    }

    /**
     * autoPlay is static as well, so it is reset here or its value would carry into the next test.
     */
    @After
    public void dropPlayer() {
        // Also ends the activity's reporting thread.
        LoadingScreen.mp3 = null;
        MainActivity.autoPlay = 0;
    }

    @Test
    public void songListShowsTheFifteenSongsInPlaylistOrder() {
        assertEquals(15, songs.getAdapter().getCount());
        for (int i = 0; i < 15; i++) {
            // Row i must show namelist[i], so the list keeps the playlist order.
            assertEquals(activity.namelist[i], row(i));
        }
    }

    @Test
    public void tappingARowPlaysItsTrackAndSomeRowsAskForAnInterstitial() {
        // Only these five rows replace the interstitial; a new object in the field, compared by
        // reference, marks a request.
        List<Integer> adRows = Arrays.asList(0, 3, 7, 11, 14);
        for (int i = 0; i < 15; i++) {
            InterstitialAd before = activity.interstitial;
            songs.performItemClick(null, i, i);
            assertPlaying(i);
            assertEquals(DURATION, activity.positionBar.getMax());
            assertEquals(R.drawable.ic_media_pause, art());
            assertEquals("row " + i, adRows.contains(i), before != activity.interstitial);
        }
    }

    @Test
    public void playButtonStartsAndPausesTheCurrentTrack() {
        activity.mPlayButton.performClick();
        assertPlaying(0);
        assertEquals(DURATION, activity.positionBar.getMax());
        assertEquals(R.drawable.ic_media_pause, art());

        activity.mPlayButton.performClick();
        assertFalse(LoadingScreen.mp3.isPlaying());
        assertEquals(R.drawable.ic_media_play, art());
    }

    /**
     * Looper time of DURATION lets the fake player finish the track, and its completion starts the
     * next track; after track 14 (the last) nothing follows and the title stays.
     */
    @Test
    public void nextTrackStartsWhenOneEndsAndPlaybackStopsAfterTheLast() {
        activity.mPlayButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        assertPlaying(1);

        songs.performItemClick(null, 13, 13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        assertPlaying(14);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        assertFalse(LoadingScreen.mp3.isPlaying());
        assertEquals(row(14), title());
        // Play then restarts the last track. A call in the wrong state fails, as on a device.
        shadowOf(LoadingScreen.mp3).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        activity.mPlayButton.performClick();
        assertPlaying(14);
    }

    /**
     * Previous on the first track and Next on the last both restart that track with a new player
     * object, which assertNotSame checks.
     */
    @Test
    public void previousAndNextMoveOneTrackAndStopAtTheEnds() {
        activity.mNext.performClick();
        assertPlaying(1);
        activity.mPrevious.performClick();
        assertPlaying(0);
        Object first = LoadingScreen.mp3;
        activity.mPrevious.performClick();
        assertPlaying(0);
        assertNotSame(first, LoadingScreen.mp3);

        songs.performItemClick(null, 14, 14);
        Object last = LoadingScreen.mp3;
        activity.mNext.performClick();
        assertPlaying(14);
        assertNotSame(last, LoadingScreen.mp3);
    }

    @Test
    public void seekBarSeeksAndThePositionIsReportedEverySecond() throws InterruptedException {
        songs.performItemClick(null, 0, 0);
        // A user-made change (fromUser true) seeks the player, so 125000 ms is expected.
        shadowOf(activity.positionBar).getOnSeekBarChangeListener().onProgressChanged(activity.positionBar, 125000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(125000, LoadingScreen.mp3.getCurrentPosition());
        // setProgress reports fromUser false, so the player must not seek; the position stays at
        // 125 s, compared in whole seconds because a playing position can move on.
        activity.positionBar.setProgress(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(125, LoadingScreen.mp3.getCurrentPosition() / 1000);

        // The reporting thread is a real thread that posts to the main looper, so real time is
        // slept and the looper drained until the label shows 125000 ms as 2:05, for at most 3 s.
        for (int waited = 0; waited < 3000 && !"2:05".equals(activity.countDownTimer.getText().toString()); waited += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2:05", activity.countDownTimer.getText().toString());
        assertEquals(125, activity.positionBar.getProgress() / 1000);
        // 3725000 ms is 62 min 5 s; the label has no hours field, so it reads 62:05.
        assertEquals("62:05", activity.createTimeLabel(3725000));
    }

    @Test
    public void comingBackToTheScreenShowsTheTrackThatKeptPlaying() throws InterruptedException {
        songs.performItemClick(null, 2, 2);
        Object playing = LoadingScreen.mp3;

        // A second screen opened while track 2 plays must reuse the same static player and show
        // its length and the pause art.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(playing, LoadingScreen.mp3);
        assertEquals(DURATION, activity.positionBar.getMax());
        assertEquals(R.drawable.ic_media_pause, art());

        // A rotation ends the old screen's reporting thread, and Next goes on from the kept track.
        Thread reporting = screen.get().reportingThread;
        // screen still holds the first activity, whose reporting thread is taken before recreating
        // and must stop within two seconds.
        activity = screen.recreate().get();
        reporting.join(2000);
        assertFalse(reporting.isAlive());
        activity.mNext.performClick();
        // Next goes from the kept track 2 to track 3.
        assertPlaying(3);
    }

    @Test
    public void optionsMenuItemsAreStarredAndOpenTheStoreOrTheWeb() throws Exception {
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(3, menu.size());
        // Each title is a space followed by the text, with one image span at the start.
        assertStarred(menu, R.id.rateApp, "Rate this app");
        assertStarred(menu, R.id.otherApps, "More apps");
        assertStarred(menu, R.id.privacyPol, "Privacy policy");

        String search = "search?q=Sample%20Studio%3A%20Apps%20and%20Games&c=apps&hl=en";
        assertEquals("market://details?id=com.lannelin.bobmarley", open(menu, R.id.rateApp));
        assertEquals("market://" + search, open(menu, R.id.otherApps));
        assertEquals("https://privacy.example/policy", open(menu, R.id.privacyPol));

        // Where no app handles market:, only a browser handles the addresses.
        shadowOf(activity.getApplication()).checkActivities(true);
        // A made-up browser with an https VIEW filter gives the https addresses somewhere to
        // resolve.
        ComponentName browser = new ComponentName("web.browser", "web.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        assertEquals("https://play.google.com/store/apps/details?id=com.lannelin.bobmarley", open(menu, R.id.rateApp));
        assertEquals("https://play.google.com/store/apps/" + search, open(menu, R.id.otherApps));
        assertEquals("https://privacy.example/policy", open(menu, R.id.privacyPol));
    }

    @Test
    public void bannerShowsOnceLoadedAndAnotherInterstitialLoadsAfterOneCloses() {
        assertEquals(View.GONE, activity.mAdView.getVisibility());
        // The stub never calls its listener, so onAdLoaded is called through its private field to
        // show the banner.
        ReflectionHelpers.<AdListener>getField(activity.mAdView, "adListener").onAdLoaded();
        assertEquals(View.VISIBLE, activity.mAdView.getVisibility());

        InterstitialAd closed = activity.interstitial;
        AdListener listener = ReflectionHelpers.getField(closed, "adListener");
        listener.onAdClosed();
        assertNotSame(closed, activity.interstitial);
        // The replacement interstitial is given the same listener, so each later close is handled
        // too, as the second close below shows.
        assertSame(listener, ReflectionHelpers.getField(activity.interstitial, "adListener"));

        activity.displayInterstitual();
        closed = activity.interstitial;
        ReflectionHelpers.<AdListener>getField(closed, "adListener").onAdClosed();
        assertNotSame(closed, activity.interstitial);
    }

    @Test
    public void openingThePlayerStartsTheForegroundServiceWhoseNotificationReopensIt() throws Exception {
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(JamaicaService.class.getName(), started.getComponent().getClassName());
        JamaicaService service = Robolectric.buildService(JamaicaService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification must post on channel "100" and show the app name and the station line.
        assertEquals("100", notification.getChannelId());
        assertEquals(activity.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your Blazing Nation Station", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Not started again while it runs.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // With the service listed as running, a new player screen must not start it again.
        running.service = started.getComponent();
        shadowOf(activity.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    private String row(int i) {
        return ((TextView) songs.getAdapter().getView(i, null, songs)).getText().toString();
    }

    private String title() {
        return activity.songTitleTV.getText().toString();
    }

    private int art() {
        return shadowOf(activity.mPlayButton.getDrawable()).getCreatedFromResId();
    }

    /**
     * Tracks are raw resources track1 to track15, so row index 2 maps to track3; the expected
     * source is the android.resource URI with that resource's numeric ID.
     */
    private void assertPlaying(int track) {
        int raw = activity.getResources().getIdentifier("track" + (track + 1), "raw", activity.getPackageName());
        assertEquals(DataSource.toDataSource("android.resource://com.lannelin.bobmarley/" + raw),
                shadowOf(LoadingScreen.mp3).getDataSource());
        assertTrue(LoadingScreen.mp3.isPlaying());
        assertEquals(row(track), title());
    }

    private static void assertStarred(Menu menu, int item, String title) {
        CharSequence shown = menu.findItem(item).getTitle();
        assertEquals(" " + title, shown.toString());
        // Exactly one ImageSpan must cover the leading character, the star.
        assertEquals(1, ((Spanned) shown).getSpans(0, 1, ImageSpan.class).length);
    }

    private String open(Menu menu, int item) {
        assertTrue(activity.onOptionsItemSelected(menu.findItem(item)));
        // Returns the address the menu item opened, read from the data of the recorded intent.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }
}
