/*
 * Opens the MusicFrag player by tapping a MainActivity row, then checks that its labels, seek bar,
 * buttons and promotion card follow MusicPlayerService and the Firestore document app/app.
 * openPlayer starts a fresh activity, taps the row, idles so the fragment is added, and runs
 * queued service intents before it finds the fragment by MusicFrag.TAG. tap likewise runs services
 * after each click, so any intent a button queued is handled before asserting.
 */
package uz.thunder.engsaraqoshiqlaroktabr2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MusicFragTest extends AppTest {
    private MainActivity activity;

    private MusicFrag player() {
        return (MusicFrag) activity.getSupportFragmentManager().findFragmentByTag(MusicFrag.TAG);
    }

    private MusicFrag openPlayer(int row) {
        activity = start(MainActivity.class);
        idle();
        ((RecyclerView) activity.findViewById(R.id.rvMain)).findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        runServices();
        return player();
    }

    private static View view(MusicFrag player, int id) {
        return player.getView().findViewById(id);
    }

    private static String text(MusicFrag player, int id) {
        return ((TextView) view(player, id)).getText().toString();
    }

    private void tap(MusicFrag player, int id) {
        view(player, id).performClick();
        runServices();
    }

    @Test
    public void controlsDriveThePlayer() {
        MusicFrag player = openPlayer(4);
        assertEquals("Ayt nega", text(player, R.id.tvfragmusic));
        assertEquals("Rayhon", text(player, R.id.tvfragmusician));
        // Every track lasts DURATION, which is 3000 ms and is shown as 00:03.
        assertEquals("00:03", text(player, R.id.tvwholetime));
        ImageView play = (ImageView) view(player, R.id.ic_play);
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Advancing the clock by 1100 ms lets the player's updates run past one second. Progress
        // is then at least 1000 and tvtimeremaining reads 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        SeekBar bar = (SeekBar) view(player, R.id.seekbar);
        assertEquals(DURATION, bar.getMax());
        assertTrue(bar.getProgress() >= 1000);
        assertEquals("00:01", text(player, R.id.tvtimeremaining));
        // Calling the listener with fromUser true acts like a drag to 2500 ms. idle runs anything
        // the listener posted before the position is read.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2500, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2500, MusicPlayerService.currentPosition());

        // Repeat is expected to rewind to 0, and play to pause the track and swap to the play
        // icon.
        tap(player, R.id.ic_repeat);
        assertEquals(0, MusicPlayerService.currentPosition());
        tap(player, R.id.ic_play);
        assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_button, shadowOf(play.getDrawable()).getCreatedFromResId());
        // From row 4, next shows the title at index 5 and previous returns to row 4.
        tap(player, R.id.ic_next);
        assertEquals("Sog'indim", text(player, R.id.tvfragmusic));
        tap(player, R.id.ic_prev);
        assertEquals("Ayt nega", text(player, R.id.tvfragmusic));
        // Shuffle's index can't be predicted, so the title is compared with musicnames at whatever
        // index results.
        tap(player, R.id.ic_shuffle);
        assertEquals(MusicPlayerService.musicnames[MusicPlayerService.index], text(player, R.id.tvfragmusic));
        assertTrue(MusicPlayerService.mediaPlayer.isPlaying());

        // The toolbar's navigation icon is an ImageButton child, and clicking it is expected to
        // close the player.
        Toolbar toolbar = (Toolbar) view(player, R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
        assertNull(player());
    }

    @Test
    public void promoCardFollowsTheAppDocument() {
        // Merged before the player opens. The card should show name and desc, open url when
        // tapped, and be visible while show is true.
        DocumentReference app = FirebaseFirestore.getInstance().collection("app").document("app");
        Map<String, Object> promo = new HashMap<>();
        promo.put("name", "Yangi ilova");
        promo.put("desc", "Eng yaxshi qo'shiqlar");
        promo.put("url", "https://app-site.example/promo");
        promo.put("show", true);
        app.set(promo, SetOptions.merge());
        MusicFrag player = openPlayer(1);
        assertEquals(View.VISIBLE, view(player, R.id.applayout).getVisibility());
        assertEquals("Yangi ilova", text(player, R.id.appname));
        assertEquals("Eng yaxshi qo'shiqlar", text(player, R.id.appdesc));
        view(player, R.id.applayout).performClick();
        assertEquals("https://app-site.example/promo", shadowOf(activity).getNextStartedActivity().getDataString());
        player.dismiss();
        idle();

        // the reply comes after the player was closed again
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Opening and dismissing, with executePendingTransactions in between, closes the player
        // before idle delivers the Firestore reply. This checks that no player is left behind.
        activity.findViewById(R.id.rlMain).performClick();
        fragments.executePendingTransactions();
        player = player();
        player.dismiss();
        fragments.executePendingTransactions();
        idle();
        assertNull(player());

        // With show set to false, the player opened next hides the card.
        app.set(Collections.singletonMap("show", (Object) false), SetOptions.merge());
        activity.findViewById(R.id.rlMain).performClick();
        idle();
        assertEquals(View.GONE, view(player(), R.id.applayout).getVisibility());
    }
}
