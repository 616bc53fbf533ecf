/*
 * Plays a fixed list of bundled tracks through one shared MediaPlayer and mirrors the state into
 * an ongoing notification and EventBus messages. Commands arrive as an "action" string extra on
 * the start intent, and onStartCommand routes them to play/pause, next, previous, repeat, shuffle
 * or close. Any other string reloads the current track through playAudio. The static index,
 * player, notification builder and manager are shared by every method and by callers outside the
 * service. createNotification, which playAudio calls, must run before setContent or
 * processPlayRequest touch nc and nm. While the service lives, a Handler ticker posts the playback
 * position every 100 ms.
 */
package uz.thunder.engsaraqoshiqlaroktabr2019;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MusicPlayerService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    /**
     * Shared position into musics, images, musicnames, musicians and musictime, so those arrays
     * must keep the same length and order for one index to describe one track.
     */
    public static int index=0;
    // Entries 2, 10 and 17 are placeholders (7777 / empty) and are skipped during playback
    public static int[] musics = {R.raw.music0,R.raw.music1,7777,R.raw.music2,R.raw.music3,R.raw.music4,R.raw.music5,R.raw.music6,R.raw.music7,R.raw.music8,7777,R.raw.music9,R.raw.music10,R.raw.music11,R.raw.music12,R.raw.music13,R.raw.music14,7777,R.raw.music15,R.raw.music16,R.raw.music17,R.raw.music18,R.raw.music19,R.raw.music20};
    public static int[] images = {R.drawable.ulugbek,R.drawable.zohirshoh,7777,R.drawable.rayhon,R.drawable.rayhon,R.drawable.bekzod,R.drawable.alisher,R.drawable.nilufar,R.drawable.munisa,R.drawable.munisa,7777,R.drawable.alisherfayz,R.drawable.shohruhxon,R.drawable.shohruhxon,R.drawable.shahzoda,R.drawable.viamarokand,R.drawable.benom,7777,R.drawable.dildora,R.drawable.dildora,R.drawable.shoxrux,R.drawable.shohjahon,R.drawable.rasul,R.drawable.dilsoz};
    public static String[] musicnames = {"Bilmadi","Ha ha sevaman","","Yolg'onmi","Ayt nega","Sog'indim","Yana man","Uch dugonam","Bir nima de","Yonma dil","","Kammi","Unamaydi","Yana yana","Yana yomg'ir","Shokoladim","So'nggi bor","","Be yurak","Xato","Erkatoyim","Ona","Oynonoy","Sog'indim"};
    public static String[] musicians = {"Ulug'bek Rahmatullayev","Zohirshoh Jo'rayev","","Rayhon","Rayhon","Bekzod Haqqiyev","Alisher Zokirov","Nilufar Usmonova","Munisa Rizayeva","Munisa Rizayeva","","Alisher Fayz","Shohruhxon","Shohruhxon","Shahzoda","VIA Marokand","Benom guruhi","","Dildora Niyozova","Dildora Niyozova","Shoxrux","Shohjahon Jo'rayev","Janob Rasul","Dilso'z"};
    /**
     * Display text only; the real duration sent to listeners comes from the player in
     * MessageEventMain.
     */
    public static String[] musictime = {"03:56","04:11","","03:31","03:49","03:24","03:41","03:49","03:07","03:29","","03:55","03:45","03:13","03:30","03:14","03:46","","03:22","03:41","03:36","04:30","03:22","03:28"};
    /**
     * The one player shared by the service and the static helpers; null means nothing is loaded,
     * and the static getters then report 0.
     */
    public static MediaPlayer mediaPlayer = null;
    /**
     * Broadcast actions bound to the notification buttons by setListeners and turned back into
     * start commands by NotificationBroadcast.
     */
    public static final String ACTION_PLAY = "uz.thunder.engsaraqoshiqlaroktabr2019.PLAY";
    public static final String ACTION_PAUSE = "uz.thunder.engsaraqoshiqlaroktabr2019.PAUSE";
    public static final String ACTION_PREVIOUS = "uz.thunder.engsaraqoshiqlaroktabr2019.PREVIOUS";
    public static final String ACTION_NEXT = "uz.thunder.engsaraqoshiqlaroktabr2019.NEXT";
    public static final String ACTION_CLOSE = "uz.thunder.engsaraqoshiqlaroktabr2019.CLOSE";
    public static NotificationCompat.Builder nc;
    public static NotificationManager nm;
    /**
     * startTime holds the last position polled by UpdateSongTime, in milliseconds.
     */
    private double startTime = 0.0;
    private double finalTime = 0.0;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, so the
     * ticker runs on the main thread.
     */
    private Handler myHandler = new Handler();
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String query = intent.getStringExtra("action");
        // A string that matches no case leaves command at -1, which falls to the default branch
        // and reloads musics[index].
        int command = -1;
        switch (query)
        {
            case "play": command=0; break;
            case "next": command=1; break;
            case "previous": command=2; break;
            case "repeat": command=3; break;
            case "shuffle": command=4; break;
            case "close": command=5; break;
        }
        switch (command)
        {
            case 0: processPlayRequest(); break;
            case 1: processNextRequest(); break;
            case 2: processPrevRequest(); break;
            case 3: processRepeatRequest(); break;
            case 4: processShuffleRequest(); break;
            case 5: stopAudio(); break;
            default: playAudio();
        }
        // START_REDELIVER_INTENT makes the system resend the last intent if the process is killed,
        // so the same command replays on restart.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Stops the service when the app's task is removed; onDestroy then clears the ticker.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Without this the self-reposting ticker would keep firing after the service is gone.
        myHandler.removeCallbacks(UpdateSongTime);
        super.onDestroy();
    }
    /**
     * Toggles the existing player, or loads the current index when there is none. The play icon is
     * chosen from the state after the toggle. The notification is then reposted under id 9, the id
     * used throughout, so it replaces the old one and is never duplicated.
     */
    public void processPlayRequest(){
        if(mediaPlayer==null)
        {playAudio();}
        else {
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
            else {
                mediaPlayer.start();
            }
            if(mediaPlayer!=null) {
                if (mediaPlayer.isPlaying()) {
                    MusicPlayerService.nc.getBigContentView().setImageViewResource(R.id.ivNotificationPlay, R.drawable.ic_pause_2);
                } else {
                    MusicPlayerService.nc.getBigContentView().setImageViewResource(R.id.ivNotificationPlay, R.drawable.ic_play);
                }
            }
            nm.notify(9, MusicPlayerService.nc.build());

        }
        // Posted on both paths, so listeners resync index and duration after a toggle as well as
        // after a fresh load.
        EventBus.getDefault().post(new MessageEventMain(index,mediaPlayer.getDuration()));

    }

    /**
     * Steps forward and skips one more slot past a placeholder, e.g. 9 becomes 10 and then 11;
     * going past the end wraps to 0.
     */
    public  void processNextRequest()
    {
        index++;
        if(index==2 || index==10 || index==17)
            index++;
        if(index>=musics.length)
            index=0;
        playAudio();
    }

    /**
     * Mirror of next: 11 becomes 10 and then 9, and going below 0 wraps to the last entry, 23.
     */
    public  void processPrevRequest()
    {
        index--;
        if(index==2 || index==10 || index==17)
            index--;
        if(index<0)
            index=musics.length-1;
        playAudio();
    }

    /**
     * Stops and releases any previous player before creating one for musics[index], so only one
     * player holds resources. MediaPlayer.create returns a prepared player, so start can follow at
     * once.
     */
    public  void playAudio()
    {
        if(MusicPlayerService.mediaPlayer!= null) {
            if (MusicPlayerService.mediaPlayer.isPlaying()) {
                MusicPlayerService.mediaPlayer.stop();
            }
            MusicPlayerService.mediaPlayer.release();
        }
        MusicPlayerService.mediaPlayer = MediaPlayer.create(getApplicationContext(), musics[index]);
        MusicPlayerService.mediaPlayer.setOnCompletionListener(this);
        MusicPlayerService.mediaPlayer.start();
        // Starts the 100 ms position ticker. UpdateSongTime reposts itself, so the running chain
        // is removed first and one ticker runs however many songs are played.
        myHandler.removeCallbacks(UpdateSongTime);
        myHandler.postDelayed(UpdateSongTime, 100);
        // Carries the new track's duration so listeners can size their progress range.
        EventBus.getDefault().post(new MessageEventMain(index,mediaPlayer.getDuration()));
        // Rebuilds nc and nm on every load and binds the button intents again.
        createNotification(getApplicationContext());
    }

    /**
     * Restarts the current track from 0 ms and does nothing when no player exists. The
     * notification is refreshed, since a paused track plays again.
     */
    public void processRepeatRequest()
    {
        if(mediaPlayer!=null){
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            // The player is now playing, so setContent switches the icon to pause.
            setContent();
        }
    }
    public  void processShuffleRequest()
    {
        // nextInt(24) yields 0..23; a placeholder pick moves one slot forward, e.g. 17 becomes 18,
        // and 23 is never a placeholder, so the index stays in range.
        index = new Random().nextInt(musics.length);
        if(index==2 || index==10 || index==17)
            index++;
        playAudio();
    }

    /**
     * Returns 1 while playing and 0 when paused or when no player exists.
     */
    public static int changeIcon()
    {
        if(mediaPlayer!=null){
            if(mediaPlayer.isPlaying())
                return  1;
        }
        return  0;
    }

    /**
     * This getter and currentPosition return 0 without a player, so callers can poll before
     * anything is loaded.
     */
    public static int duration()
    {
        if(mediaPlayer!=null)
            return mediaPlayer.getDuration();
        return 0;
    }
    public static int currentPosition()
    {
        if(mediaPlayer!=null)
            return mediaPlayer.getCurrentPosition();
        return 0;
    }
    /**
     * Position in milliseconds, as MediaPlayer.seekTo expects; ignored when nothing is loaded.
     */
    public static void seekTo(int seek)
    {
        if(mediaPlayer!=null)
            mediaPlayer.seekTo(seek);
    }
    /**
     * Releases and nulls the player so the next play request builds a fresh one, then sends
     * MessageStop and cancels this app's notifications. Does nothing when no player exists, so a
     * second close has no effect. The ticker keeps running but posts nothing while mediaPlayer is
     * null.
     */
    public  void stopAudio(){
        if(mediaPlayer!=null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            EventBus.getDefault().post(new MessageStop());
            nm.cancelAll();
        }
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; it offers no binding interface.
        return null;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled, and MediaPlayer then calls onCompletion,
        // which moves on to the next track.
        return false;
    }

    /**
     * Auto-advance with the same skip and wrap as processNextRequest, e.g. 23 wraps to 0. Unlike
     * playAudio it updates the existing notification through setContent instead of rebuilding it.
     * It also leaves the running ticker alone.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        index++;
        if(index==2 || index==10 || index==17)
            index++;
        if(index>=musics.length)
            index=0;
        if(mediaPlayer!= null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(getApplicationContext(), musics[index]);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.start();
        setContent();
        EventBus.getDefault().post(new MessageEventMain(index,mediaPlayer.getDuration()));
    }


    /**
     * Writes the artist, title, image and play/pause icon for index into the builder's expanded
     * view and reposts id 9. It relies on createNotification having set nc and nm.
     */
    public static void setContent()
    {
        MusicPlayerService.nc.getBigContentView().setTextViewText(R.id.tvNotificationMusician, musicians[index]);
        MusicPlayerService.nc.getBigContentView().setTextViewText(R.id.tvNotificationMusic, musicnames[index]);
        MusicPlayerService.nc.getBigContentView().setImageViewResource(R.id.ivNotification, images[index]);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                MusicPlayerService.nc.getBigContentView().setImageViewResource(R.id.ivNotificationPlay, R.drawable.ic_pause_2);
            } else {
                MusicPlayerService.nc.getBigContentView().setImageViewResource(R.id.ivNotificationPlay, R.drawable.ic_play);
            }
        }
        nm.notify(9, MusicPlayerService.nc.build());
    }

    /**
     * Creates a new builder and manager with the custom expanded layout and a tap action that
     * opens MainActivity in a cleared task. The notification is ongoing, so it cannot be swiped
     * away. On Android 8.0 and later, a high-importance channel is registered (a repeat call keeps
     * the existing one) and assigned to the builder.
     */
    public static void createNotification(Context context){
        RemoteViews contentView= new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        // On API 26 and later this channel id is replaced by the setChannelId call below.
        MusicPlayerService.nc = new NotificationCompat.Builder(context,"notify_001");
        MusicPlayerService.nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent foranotification = new Intent(context, MainActivity.class);
        foranotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent =  PendingIntent.getActivity(context, 0, foranotification, PendingIntent.FLAG_UPDATE_CURRENT);
        MusicPlayerService.nc.setContentIntent(pendingIntent);
        MusicPlayerService.nc.setOngoing(true);
        MusicPlayerService.nc.setOnlyAlertOnce(true);
        MusicPlayerService.nc.setSmallIcon(R.drawable.ic_headphones);
        MusicPlayerService.nc.setAutoCancel(false);
        MusicPlayerService.nc.setCustomBigContentView(contentView);
        MusicPlayerService.nc.setContentTitle("Music Player");
        MusicPlayerService.nc.setContentText("Control Audio");
        // setContent posts once before the click bindings exist. setListeners then changes the
        // same RemoteViews, so the final notify carries the buttons.
        MusicPlayerService.setContent();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "engsaraqoshiqlaroktabr";
            String channelName = "Eng Sara Qo'shiqlar";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            MusicPlayerService.nm.createNotificationChannel(chan);
            MusicPlayerService.nc.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        Log.d("qoshiq","in createnotification");
        setListeners(contentView,context);
        MusicPlayerService.nm.notify(9, MusicPlayerService.nc.build());
    }

    /**
     * Wraps each action in a broadcast PendingIntent. All use request code 0, but their actions
     * differ, so each button gets its own PendingIntent; FLAG_UPDATE_CURRENT refreshes an existing
     * one.
     */
    public static void setListeners(RemoteViews contentView,Context context){
        /** Previous intent */
        Intent previous = new Intent(MusicPlayerService.ACTION_PREVIOUS);
        /** Next intent */
        Intent next = new Intent(MusicPlayerService.ACTION_NEXT);
        /** Play intent */
        Intent play = new Intent(MusicPlayerService.ACTION_PLAY);
        /** Close intent */
        Intent close = new Intent(MusicPlayerService.ACTION_CLOSE);

        /** Create pending intents and bind them with buttons resources */
        PendingIntent pendingPrevious = PendingIntent.getBroadcast(context, 0, previous, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.ivNotificationPrev, pendingPrevious);

        PendingIntent pendingNext = PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.ivNotificationNext, pendingNext);

        PendingIntent pendingPlay = PendingIntent.getBroadcast(context, 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.ivNotificationPlay, pendingPlay);

        PendingIntent pendingClose = PendingIntent.getBroadcast(context, 0, close, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.ivNotificationClose, pendingClose);
        Log.d("qoshiq","in setListeners");
    }

    /**
     * Every 100 ms it turns the position into mm:ss and posts the text with the raw milliseconds.
     * It reposts itself even without a player, so it runs until removeCallbacks.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            if (mediaPlayer != null) {
                try {
                    startTime = MusicPlayerService.currentPosition();
                    long minutes = TimeUnit.MILLISECONDS.toMinutes((long) startTime);
                    // Seconds left after whole minutes, e.g. 125000 ms gives 2 minutes and 125 -
                    // 120 = 5 seconds, shown as 02:05.
                    long seconds = TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime));
                    String str = ((minutes<10) ? "0"+minutes : minutes+"") + ":"+ ((seconds<10) ? "0"+seconds : seconds+"");
                    EventBus.getDefault().post(new MessageEvent(str, (int) startTime));
                } catch (Exception e) {
                }
            }
            myHandler.postDelayed(this, 100);
        }
    };

    /**
     * Position tick: time holds the "mm:ss" text and progress holds milliseconds.
     */
    public static class MessageEvent {
        public String time = "";
        public int progress = 0;

        public MessageEvent(String time, int progress) {
            this.time = time;
            this.progress = progress;
        }
    }
    /**
     * Signal without a payload, posted by stopAudio after the player is released.
     */
    public static class MessageStop {
        public MessageStop() {
        }
    }
    /**
     * index holds the current track index and wholetime holds its duration in milliseconds.
     */
    public static class MessageEventMain {
        public int index = 0;
        public int wholetime = 0;

        public MessageEventMain(int index, int wholetime) {
            this.index = index;
            this.wholetime = wholetime;
        }
    }


}
