package uz.thunder.engsaraqoshiqlaroktabr2019;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part of every test: its media, the system's start of the service, closing the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final int DURATION = 3000;

    final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<?> controller;
    private MusicPlayerService service;

    @Before
    public void setUpHost() {
        // every track the host plays lasts DURATION ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        // the clock moves only when a test moves it, not for the endless turn of the singer's picture
        ShadowChoreographer.setPaused(true);
        MusicPlayerService.index = 0;
        MusicPlayerService.mediaPlayer = null;
    }

    @After
    public void closeScreen() {
        // the screens leave EventBus, which outlives a test
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    <T extends Activity> T start(Class<T> activityClass) {
        closeScreen();
        ActivityController<T> started = Robolectric.buildActivity(activityClass).setup();
        controller = started;
        return started.get();
    }

    /** Hands the service the intents the app started it with, as the system does, then runs what they posted. */
    void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.setupService(MusicPlayerService.class);
            }
            service.onStartCommand(intent, 0, 0);
        }
        idle();
    }

    /** Runs what is due and one frame (layout and animation). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }
}
