/*
 * Shows a full-screen dialog that displays and controls the playback run by MusicPlayerService. It
 * reads the service's static state (track index, name arrays, duration, position) to fill its
 * labels and seek bar. Button presses and seek-bar drags go back to the service as "action"
 * intents or as a seekTo call. EventBus events from the service move the seek bar, reset it on
 * stop and reload the track details on a change; the fragment receives them only between onStart
 * and onStop. It also loads a banner ad and, from a Firestore document, an optional promo card
 * that opens a link when tapped.
 */
package uz.thunder.engsaraqoshiqlaroktabr2019;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicFrag extends DialogFragment{

    /**
     * Tag handed to show(), under which the FragmentManager records this dialog.
     */
    public static final String TAG ="example_dialog";

    LinearLayout applayout;

    private Toolbar toolbar;
    ImageView ic_play,ic_pause;
    ImageView ic_prev,ic_next,ic_repeat,ic_shuffle;
    /**
     * In this class it is only cleared by stopPlaying; playback itself is driven through
     * MusicPlayerService.
     */
    static MediaPlayer mediaPlayer;
    AppCompatSeekBar seekBar;

    /**
     * Both are in milliseconds, as getDuration divides by 1000; they are cast to int when fed to
     * the seek bar.
     */
    private double startTime = 0;
    private double finalTime = 0;

    TextView tvremaining,tvwholetime,tvfragmusic,tvfragmusician;


    CircleImageView imageView;

    /**
     * Static because display() sets it before the instance exists and onCreateView reads it later;
     * the value is shared, so the last display() call wins.
     */
    static int displayId;

    /**
     * appurl starts as "", so a tap on the card before the Firestore reply arrives is ignored by
     * the isEmpty check.
     */
    String appname,appdesc,appurl = "",appphoto;
    Boolean appshow = false;
    TextView tvappname,tvappdesc;
    ImageView ivapp;

    FirebaseFirestore db;
    DocumentReference docRef;


    private AdView mAdView;




    /**
     * show() commits asynchronously, so onCreateView runs after this returns and reads the
     * displayId stored first.
     */
    public static MusicFrag display(FragmentManager fragmentManager,int id)
    {
        displayId=id;

        MusicFrag musicFrag = new MusicFrag();
        musicFrag.show(fragmentManager,TAG);


        return musicFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the full-screen theme
        // to apply.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

       Dialog dialog = getDialog();
       // Resized to fill the screen on every start; skipped when the fragment has no dialog.
       if (dialog!=null){
           int  width = ViewGroup.LayoutParams.MATCH_PARENT;
           int height= ViewGroup.LayoutParams.MATCH_PARENT;
           dialog.getWindow().setLayout(width, height);
           dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
       }
        // Paired with unregister in onStop, so service events sent while stopped are missed;
        // onResume's playaudio refreshes the title, artist, image and icon, but not the seek bar.
        EventBus.getDefault().register(this);
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music,container,false);

        super.onCreateView(inflater, container, savedInstanceState);
        /*Ads*/
        mAdView = view.findViewById(R.id.adView2);
        Bundle extras = new Bundle();
        // Extra passed to the AdMob adapter to limit ads to the "G" content rating.
        extras.putString("max_ad_content_rating", "G");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
        /*Ads*/


        applayout = view.findViewById(R.id.applayout);



        toolbar = view.findViewById(R.id.toolbar);

        ic_play = view.findViewById(R.id.ic_play);

        ic_prev = view.findViewById(R.id.ic_prev);
        ic_next = view.findViewById(R.id.ic_next);
        ic_shuffle = view.findViewById(R.id.ic_shuffle);
        ic_repeat = view.findViewById(R.id.ic_repeat);


        seekBar = view.findViewById(R.id.seekbar);

        tvremaining = view.findViewById(R.id.tvtimeremaining);
        tvwholetime = view.findViewById(R.id.tvwholetime);
        tvfragmusic = view.findViewById(R.id.tvfragmusic);
        tvfragmusician = view.findViewById(R.id.tvfragmusician);

        tvappname=view.findViewById(R.id.appname);
        tvappdesc=view.findViewById(R.id.appdesc);

        imageView = view.findViewById(R.id.ivfragmusician);
        ivapp = view.findViewById(R.id.appphoto);




        db = FirebaseFirestore.getInstance();
        // A single document, "app" in collection "app", holds the card's name, desc, photo, url
        // and show fields.
        docRef =db.collection("app").document("app");

        // The listener runs later on the main thread, so the app fields below may change after
        // onCreateView has returned.
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // getContext() is null once the fragment is detached: a reply that arrives after
                // the dialog is dismissed has nothing to show and no context for Glide.
                if (getContext() == null) {
                    return;
                }
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        // getString gives null for a missing field, so any of these may be null.
                        appname = document.getString("name");
                        appdesc = document.getString("desc");
                        appphoto = document.getString("photo");
                        appurl = document.getString("url");
                        // a missing "show" field gives null, which hides the card
                        appshow = Boolean.TRUE.equals(document.getBoolean("show"));

                        if (appshow){
                            tvappname.setText(appname);
                            tvappdesc.setText(appdesc);


                            Glide
                                    .with(getContext())
                                    .load(appphoto)
                                    .placeholder(R.drawable.ic_world)
                                    .into(ivapp);

                            // The card's starting visibility comes from the layout; it changes
                            // only once a document has been read.
                            applayout.setVisibility(View.VISIBLE);

                        }else {
                            applayout.setVisibility(View.GONE);
                        }

                    } else {
                        // When the document or the fetch is missing, the card keeps the visibility
                        // it had.
                        Log.d("example_dialog", "No such document");
                    }
                } else {
                    Log.d("example_dialog", "get failed with ", task.getException());
                }
            }
        });


        applayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // no link to open when the document has no "url" field
                if (TextUtils.isEmpty(appurl)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appurl));
                startActivity(intent);
            }
        });


        // Keeps the artist image spinning while the dialog is shown.
        Animation rotation = AnimationUtils.loadAnimation(getContext(),R.anim.rotation);
        imageView.startAnimation(rotation);








        // start playback unless the dialog was opened with id 10
        if (displayId!=10) {
            Intent intent = new Intent(getContext(), MusicPlayerService.class);
            intent.putExtra("action", "playaudio");
            getContext().startService(intent);
        }

        // These values come from the service's static state at this moment; the MessageEventMain
        // handler later replaces them with the current track's length.
        getDuration(MusicPlayerService.duration());


        playaudio();

        finalTime= MusicPlayerService.duration();
        startTime = MusicPlayerService.currentPosition();


        // oneTimeOnly is an instance field starting at 0, so every new MusicFrag sets the max here
        // once; later max changes come from MessageEventMain.
        if (oneTimeOnly == 0) {
            seekBar.setMax((int) finalTime);
           oneTimeOnly = 1;
        }

        // Progress is set after the max because a SeekBar clamps progress to its current max.
        seekBar.setProgress((int) startTime);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is true only for changes made by the user, so progress set from service
                // events does not seek the player back to itself.
                if (fromUser){
                    MusicPlayerService.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Each button only animates and sends an action; the icon and track details change when
        // the service answers through events or changeIcon.
        ic_play.setOnClickListener(view2 -> playbtn());
        ic_next.setOnClickListener(view2 -> nextbtn());
        ic_repeat.setOnClickListener(view2 -> repeatbtn());
        ic_prev.setOnClickListener(view2 -> prevbtn());
        ic_shuffle.setOnClickListener(view2 -> shufflebtn());

        return view;
    }


    // subscribe methods i have used it for getting progress from music service
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicPlayerService.MessageEvent event){
        // event.time is placed in the remaining-time label as it is, so its formatting is decided
        // by the service.
        seekBar.setProgress(event.progress);
        tvremaining.setText(event.time);
    }

    // when playback stops, set the play icon and reset the progress
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicPlayerService.MessageStop event){
        ic_play.setImageResource(R.drawable.ic_play_button);
        seekBar.setProgress(0);
        tvremaining.setText("00:00");
    }


    /**
     * Calls stop only while playing, then releases and nulls the player, so a second call does
     * nothing.
     */
    public static  void stopPlaying(){
        if (mediaPlayer !=null){
            if (mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer=null;
        }
        }

    /**
     * Turns milliseconds into "mm:ss" text: 185000 gives 185 s, then 3 min 5 s, shown as "03:05".
     * Minutes are not capped, so 6000000 gives "100:00". Any exception leaves the label unchanged.
     */
    public void getDuration(int durat){
        try {
            int duration = durat/1000;
            int seconds = duration % 60;

            String secondstr =String.valueOf(seconds);

            if (seconds<10){
                secondstr ="0"+secondstr;
            }

            int minute = duration / 60;
            String minutestr =String.valueOf(minute);
            if (minute<10){
                minutestr = "0" + minutestr;
            }

            tvwholetime.setText(minutestr+":"+secondstr);
        }catch (Exception e){

        }
    }

    public void playbtn(){
        // A 700 ms pulse marks the tap; every control button uses the same effect.
        YoYo.with(Techniques.Pulse).duration(700).playOn(ic_play);
        Intent intent = new Intent(getContext(),MusicPlayerService.class);
        intent.putExtra("action","play");
        // Sends "play" to the service; the button icon is not changed here.
        getContext().startService(intent);
    }


    public void nextbtn(){
        YoYo.with(Techniques.Pulse).duration(700).playOn(ic_next);
        Intent intent = new Intent(getContext(),MusicPlayerService.class);
        // The next track's length and details arrive later through MessageEventMain.
        intent.putExtra("action","next");
        getContext().startService(intent);

    }

    public void prevbtn(){
        YoYo.with(Techniques.Pulse).duration(700).playOn(ic_prev);
        Intent intent = new Intent(getContext(),MusicPlayerService.class);
        // Sends "previous"; as with next, the labels update when the service posts
        // MessageEventMain.
        intent.putExtra("action","previous");
        getContext().startService(intent);

    }

    public void repeatbtn(){

        YoYo.with(Techniques.Pulse).duration(700).playOn(ic_repeat);

        Intent intent = new Intent(getContext(),MusicPlayerService.class);
        intent.putExtra("action","repeat");
        // Sends "repeat"; no repeat state is kept or shown by this fragment.
        getContext().startService(intent);

    }

    public void shufflebtn(){
        YoYo.with(Techniques.Pulse).duration(700).playOn(ic_shuffle);
        Intent intent = new Intent(getContext(),MusicPlayerService.class);
        intent.putExtra("action","shuffle");
        // Sends "shuffle"; no shuffle state is kept or shown by this fragment.
        getContext().startService(intent);

    }


    int oneTimeOnly=0;
    /**
     * Sets the play button icon from the service: changeIcon() returning 1 shows the pause icon,
     * and any other value shows the play icon.
     */
    public void animation() {

        if (MusicPlayerService.changeIcon() == 1) {
            ic_play.setImageResource(R.drawable.ic_pause);
        }
       else {
            ic_play.setImageResource(R.drawable.ic_play_button);
        }


    }

    /**
     * Uses one index into three parallel arrays, so each must have an entry at
     * MusicPlayerService.index; called from onCreateView, onResume and MessageEventMain.
     */
    public void playaudio(){
        tvfragmusic.setText(MusicPlayerService.musicnames[MusicPlayerService.index]);
        tvfragmusician.setText(MusicPlayerService.musicians[MusicPlayerService.index]);
        imageView.setImageResource(MusicPlayerService.images[MusicPlayerService.index]);

        animation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicPlayerService.MessageEventMain event){
        getDuration(event.wholetime);
        finalTime = event.wholetime;
        startTime= MusicPlayerService.currentPosition();

        seekBar.setMax((int) finalTime);

        seekBar.setProgress((int) startTime);
        playaudio();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Navigation on the toolbar closes the dialog; the toolbar was found in onCreateView,
        // which runs before this.
        toolbar.setNavigationOnClickListener(view1 -> dismiss());
        toolbar.setTitle("Some Title");
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, matching the register in onStart, so no events reach a
        // stopped dialog.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the track details and icon, which may have changed while the dialog was
        // stopped and not receiving events.
        playaudio();
    }
}
