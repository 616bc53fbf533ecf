/*
 * Drives MusicPlayerService with start intents carrying an action extra, delivered by runServices,
 * and checks MusicPlayerService.index, the media player and notification 9. The test subscribes
 * itself to the default EventBus only while it counts MessageEvent ticks. It unsubscribes in
 * finally so the bus, which outlives a test, keeps no reference to it.
 */
package uz.thunder.engsaraqoshiqlaroktabr2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.time.Duration;

public class MusicPlayerServiceTest extends AppTest {
    private int ticks;

    @Subscribe
    public void onTick(MusicPlayerService.MessageEvent event) {
        ticks++;
    }

    private void command(String action) {
        app.startService(new Intent(app, MusicPlayerService.class).putExtra("action", action));
        runServices();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
    }

    private View shownNotification() {
        // Inflates the notification's big content view, so its texts, image and buttons can be
        // read and clicked like ordinary views.
        return notification().bigContentView.apply(app, null);
    }

    private void tapNotification(int id) {
        shownNotification().findViewById(id).performClick();
        idle();
        runServices();
    }

    @Test
    public void nextPreviousAndShuffleSkipTheBlankSlots() {
        // Each pair is a start index and the expected result. Next from 1 skips blank slot 2 to
        // reach 3, and from 23 it wraps to 0. Previous does the reverse.
        int[][] moves = {{1, 3}, {23, 0}};
        for (int[] move : moves) {
            MusicPlayerService.index = move[0];
            command("next");
            assertEquals(move[1], MusicPlayerService.index);
        }
        int[][] back = {{3, 1}, {0, 23}};
        for (int[] move : back) {
            MusicPlayerService.index = move[0];
            command("previous");
            assertEquals(move[1], MusicPlayerService.index);
        }
        // A hundred shuffles make it likely that a blank slot would show up if shuffle could pick
        // one.
        for (int i = 0; i < 100; i++) {
            command("shuffle");
            assertNotEquals(7777, MusicPlayerService.musics[MusicPlayerService.index]);
        }
    }

    @Test
    public void aFinishedSongGoesOnToTheNextWithOneTicker() {
        // Playing 8 and then next leaves track 9 playing. Ten ticks in one second show that one
        // ticker runs after the switch, where two tickers would double the count. After DURATION,
        // the finished track moves past blank slot 10 to 11.
        MusicPlayerService.index = 8;
        command("playaudio");
        command("next");
        EventBus.getDefault().register(this);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(10, ticks);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        assertEquals(11, MusicPlayerService.index);
        assertTrue(MusicPlayerService.mediaPlayer.isPlaying());
        assertEquals("Kammi", ((TextView) shownNotification().findViewById(R.id.tvNotificationMusic)).getText().toString());
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsDriveTheService() throws PendingIntent.CanceledException {
        // The activity is started so that the close button's effect on the bottom bar's play icon
        // can be checked.
        MainActivity activity = start(MainActivity.class);
        MusicPlayerService.index = 5;
        command("playaudio");
        View shown = shownNotification();
        assertEquals("Sog'indim", ((TextView) shown.findViewById(R.id.tvNotificationMusic)).getText().toString());
        assertEquals("Bekzod Haqqiyev", ((TextView) shown.findViewById(R.id.tvNotificationMusician)).getText().toString());
        assertEquals(R.drawable.bekzod, shadowOf(((ImageView) shown.findViewById(R.id.ivNotification)).getDrawable()).getCreatedFromResId());

        // tapNotification runs the service after each click. Next from 5 gives 6, and previous
        // returns to 5.
        tapNotification(R.id.ivNotificationNext);
        assertEquals(6, MusicPlayerService.index);
        tapNotification(R.id.ivNotificationPrev);
        assertEquals(5, MusicPlayerService.index);
        tapNotification(R.id.ivNotificationPlay);
        assertFalse(MusicPlayerService.mediaPlayer.isPlaying());

        // Tapping the notification body is expected to open MainActivity.
        notification().contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Close is expected to release the player, cancel notification 9 and switch the bar's icon
        // back to play.
        tapNotification(R.id.ivNotificationClose);
        assertNull(MusicPlayerService.mediaPlayer);
        assertNull(notification());
        ImageView barPlay = activity.findViewById(R.id.ic_pause_1);
        assertEquals(R.drawable.ic_play_button_1, shadowOf(barPlay.getDrawable()).getCreatedFromResId());
    }
}
