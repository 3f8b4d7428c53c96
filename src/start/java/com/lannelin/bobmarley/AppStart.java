/*
 * Starts the app under Robolectric the way a launcher would and prints what a person would see. It
 * opens the manifest's launch activity, waits out the splash delay, opens the activity the splash
 * asked for and lists its song rows. It then builds the service the player asked for and prints
 * its foreground notification. A screenshot of each screen is written under target/. Each step
 * follows an intent recorded by the step before it, so the order of the calls matters.
 */
package com.lannelin.bobmarley;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here, the way Android starts it: the manifest's launcher
 * activity, then each activity and service that the app asks for. Prints what is on screen and
 * writes a screenshot of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class AppStart {

    /**
     * Runs as a JUnit test only so that Robolectric supplies the Android runtime, and its output
     * is the printed lines and PNG files.
     */
    @Test
    public void start() throws Exception {
        // Robolectric decodes no audio: this stands in for the decoder. The bundled clips last 1 s.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();

        // The launch intent carries the launch activity's explicit component, which launch() needs
        // to pick the class.
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screenshot(splash, "splash");
        // Two seconds of looper time lets the splash's delayed task run; it starts the next
        // activity and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("splash finishing: " + splash.isFinishing());

        // Robolectric only records a started activity, so the player is built by hand from the
        // intent the splash recorded.
        Activity player = launch(shadowOf(splash).getNextStartedActivity());
        ListAdapter songs = ((ListView) player.findViewById(R.id.songListView)).getAdapter();
        for (int i = 0; i < songs.getCount(); i++) {
            // Each row view is a TextView because WordAdapter casts the view of its row layout to
            // one, so the cast here holds.
            System.out.println("  row " + i + ": " + ((TextView) songs.getView(i, null, null)).getText());
        }
        screenshot(player, "player");

        // Robolectric does not run a started service either: the player's recorded intent is built
        // into a service and onStartCommand is called by hand with start ID 1.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        JamaicaService service = Robolectric.buildService(JamaicaService.class, serviceIntent).create().get();
        service.onStartCommand(serviceIntent, 0, 1);
        // The notification handed to startForeground, whose content intent names the activity it
        // opens.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("service " + serviceIntent.getComponent().getShortClassName() + " in the foreground: "
                + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + ", opens "
                + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getShortClassName());
        // The player is a static field shared across screens, so it is cleared before the run
        // ends.
        LoadingScreen.mp3 = null;
    }

    /**
     * Resolves the activity class from the intent's explicit component, so the intent must name
     * one; setup() runs create, start and resume, and idle() then runs whatever those posted.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("on screen: " + activity.getClass().getSimpleName());
        return activity;
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The decor view is already laid out by setup(), so its size follows the 360 by 800 dp
        // qualifiers; NATIVE graphics mode lets draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream cannot be opened; PNG is
        // lossless, so the quality argument has no effect.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/" + name + ".png");
    }
}
