/*
 * Drives MainActivity as a user would and checks the rows, labels, started intents, fragments and
 * stored values that follow. Clicks only queue service starts. runServices from AppTest hands them
 * to MusicPlayerService, so MusicPlayerService.index and mediaPlayer are checked after it.
 * Bottom-bar refreshes are imitated by posting MessageEventMain on the default EventBus, and the
 * number of refreshes drives the ad and rating checks.
 */
package uz.thunder.engsaraqoshiqlaroktabr2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Stored;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

public class MainActivityTest extends AppTest {

    /**
     * Confirms the launcher intent names MainActivity, then starts it and idles one frame so the
     * RecyclerView has laid out rows before view holders are looked up.
     */
    private MainActivity startApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = start(MainActivity.class);
        idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each post imitates one MessageEventMain from the service with arguments 0 and DURATION. The
     * ad and rating tests rely on how many arrive.
     */
    private static void refreshBottomBar(int times) {
        for (int i = 0; i < times; i++) {
            EventBus.getDefault().post(new MusicPlayerService.MessageEventMain(0, DURATION));
        }
    }

    @Test
    public void startShowsTheSongsAndTheCoinBalance() {
        MainActivity activity = startApp();
        assertEquals(24, activity.adapter.getItemCount());
        for (int i = 0; i < 24; i++) {
            // Rows 2, 10 and 17 are the blank slots with an empty name. Every other row takes its
            // name from MusicPlayerService.musicnames at the same index.
            boolean blank = i == 2 || i == 10 || i == 17;
            assertEquals(blank ? "" : MusicPlayerService.musicnames[i], activity.list.get(i).getName());
        }
        RecyclerView.ViewHolder row = ((RecyclerView) activity.findViewById(R.id.rvMain)).findViewHolderForAdapterPosition(1);
        assertEquals("Ha ha sevaman", ((TextView) row.itemView.findViewById(R.id.tvItemMusic)).getText().toString());
        assertEquals("04:11", ((TextView) row.itemView.findViewById(R.id.tvItemTime)).getText().toString());
        // 100 is shown when no coin value is stored. A stored 350 replaces it on the next start.
        assertEquals("100", text(activity, R.id.tvCoinMain));

        app.getSharedPreferences("sharedpreference", Context.MODE_PRIVATE).edit().putInt("coin", 350).commit();
        assertEquals("350", text(startApp(), R.id.tvCoinMain));
    }

    @Test
    public void earnButtonAndIconOpenTheirScreens() {
        MainActivity activity = startApp();
        activity.findViewById(R.id.llEarnMoney).performClick();
        // Both clicks only start activities, so the shadow's queue of started intents reveals the
        // target class and the viewed address.
        assertEquals(EarnMoneyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ivIcon).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://app-site.example/home", site.getDataString());
    }

    @Test
    public void tappingASongPlaysItAndABlankRowNothing() {
        MainActivity activity = startApp();
        RecyclerView list = activity.findViewById(R.id.rvMain);
        // Row 2 is a blank slot, so the tap must neither add the player fragment nor queue a
        // service start.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MusicFrag.TAG));
        assertNull(shadowOf(app).getNextStartedService());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // The row tap only queued the start intent. runServices delivers it so the media player
        // and the labels can be checked.
        runServices();
        Fragment player = activity.getSupportFragmentManager().findFragmentByTag(MusicFrag.TAG);
        assertNotNull(player);
        assertEquals(1, MusicPlayerService.index);
        assertTrue(MusicPlayerService.mediaPlayer.isPlaying());
        assertEquals("Ha ha sevaman", ((TextView) player.getView().findViewById(R.id.tvfragmusic)).getText().toString());
        assertEquals("Ha ha sevaman", text(activity, R.id.tvBottomMainMusic));
    }

    @Test
    public void bottomBarPlaysSkipsAndOpensThePlayer() {
        MainActivity activity = startApp();
        ImageView play = activity.findViewById(R.id.ic_pause_1);
        play.performClick();
        runServices();
        assertTrue(MusicPlayerService.mediaPlayer.isPlaying());
        assertEquals("Bilmadi", text(activity, R.id.tvBottomMainMusic));
        assertEquals("Ulug'bek Rahmatullayev", text(activity, R.id.tvBottomMainMusician));
        // getCreatedFromResId tells which drawable the icon came from: the pause icon while
        // playing, and the play icon after the second tap.
        assertEquals(R.drawable.ic_pause_1, shadowOf(play.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.ic_skip_main).performClick();
        runServices();
        // Skip from index 0 goes to 1, which is not blank, and the bar takes that track's title
        // and picture.
        assertEquals(1, MusicPlayerService.index);
        assertEquals("Ha ha sevaman", text(activity, R.id.tvBottomMainMusic));
        assertEquals(R.drawable.zohirshoh, shadowOf(((ImageView) activity.findViewById(R.id.ivBottomMusician)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.rlMain).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MusicFrag.TAG));

        play.performClick();
        runServices();
        assertTrue(!MusicPlayerService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_button_1, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void startWithASavedPhoneSendsTheCoins() {
        // The document exists beforehand with the value 1, so the assertion below sees it change
        // to the stored 500.
        FirebaseFirestore.getInstance().collection("users").document("998900000001")
                .set(Collections.singletonMap("coinOctober2019", (Object) 1), SetOptions.merge());
        app.getSharedPreferences("sharedpreference", Context.MODE_PRIVATE).edit()
                .putInt("firstTime", 1).putInt("coin", 500).putString("phone", "998900000001").commit();
        startApp();
        idle();
        assertEquals(500, Stored.field("users/998900000001", "coinOctober2019"));
    }

    @Test
    public void theEighthRefreshShowsAnAdAndAddsFiftyCoins() {
        MainActivity activity = startApp();
        // the start itself is the first refresh
        refreshBottomBar(6);
        // Six posts plus the start make seven refreshes and the balance stays at 100. The next
        // post, the eighth refresh, adds 50 and also saves 150 in preferences.
        assertEquals("100", text(activity, R.id.tvCoinMain));
        refreshBottomBar(1);
        assertEquals("150", text(activity, R.id.tvCoinMain));
        assertEquals(150, app.getSharedPreferences("sharedpreference", Context.MODE_PRIVATE).getInt("coin", 0));
    }

    @Test
    public void theTwelfthRefreshAsksForARating() {
        MainActivity activity = startApp();
        refreshBottomBar(10);
        // Ten posts plus the start make eleven refreshes with no dialog. The next post, the
        // twelfth refresh, shows the rating dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        refreshBottomBar(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate us", shadowOf(dialog).getTitle().toString());
        LinearLayout view = (LinearLayout) shadowOf(dialog).getView();
        ((RatingBar) view.getChildAt(1)).setRating(5);
        // Setting five stars on the dialog's RatingBar has already started the store intent that
        // is read here.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=uz.thunder.engsaraqoshiqlaroktabr2019", store.getDataString());
    }
}
