/*
 * Main screen of a music app. It fills a list from the track arrays on MusicPlayerService, sends
 * play and next commands to that service through intents, and refreshes a bottom bar when EventBus
 * events arrive between onStart and onStop. A coin balance is kept in SharedPreferences. It starts
 * at 100 on first launch and gains 50 each time an interstitial is shown after eight track
 * changes. When a phone number is stored, the balance is written to a Firestore users document.
 */
package uz.thunder.engsaraqoshiqlaroktabr2019

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import angtrim.com.fivestarslibrary.FiveStarsDialog

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.firestore.FirebaseFirestore

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : AppCompatActivity() {

    private val sharedPrefFile = "sharedpreference"
    lateinit var adapter: MusicAdapter
    lateinit var list: ArrayList<MusicItem>
    /**
     * Counts setBottom calls since the last shown interstitial; at 8 or more, setBottom calls
     * showAd, and only a shown ad resets it to 0.
     */
    var changeCount: Int = 0

    /**
     * Copy of the stored "firstTime" value; 0 means no earlier launch has saved the initial
     * balance.
     */
    var firstTime = 0
    lateinit var sharedPreferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor


    lateinit var tvBottomMusician: TextView

    private lateinit var mInterstitialAd: InterstitialAd
    lateinit var mAdView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this@MainActivity) {}

        mInterstitialAd = InterstitialAd(this@MainActivity)
        mInterstitialAd.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
        // Loading starts right away so an ad may be ready when showAd or onBackPressed checks
        // isLoaded.
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        list = ArrayList()
        adapter = MusicAdapter(supportFragmentManager, this@MainActivity, list)
        rvMain.layoutManager = LinearLayoutManager(this@MainActivity, LinearLayoutManager.VERTICAL, false)
        rvMain.adapter = adapter

        // Must run before anything touching sharedPreferences or editor, since these lateinit
        // fields are assigned here and addCoin and updateCoinDatabase read them.
        initialCoin()

        ic_pause_1.setOnClickListener { playbtn() }
        ic_skip_main.setOnClickListener{ nextbtn()}

        rlMain.setOnClickListener {

            MusicFrag.display(supportFragmentManager,10)
        }


        ivIcon.setOnClickListener {

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/home"))
            startActivity(intent)
        }

        llEarnMoney.setOnClickListener {

            val intent = Intent(this, EarnMoneyActivity::class.java)
            startActivity(intent)
        }


        populaterecyclerview()

        updateCoinDatabase()
    }

    fun initialCoin() {

        sharedPreferences = this@MainActivity.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()

        firstTime = sharedPreferences.getInt("firstTime", 0)

        if (firstTime == 0) {
            // first time install - set initial coin
            editor.putInt("coin", 100)
            editor.putInt("firstTime", 1)

            editor.apply()
            editor.commit()

        } else {
            // show saved coin
            val coin = sharedPreferences.getInt("coin", 0)
            tvCoinMain.text = coin.toString()
        }

    }

    fun showRate(){

        val dialog = FiveStarsDialog(this, "https://play.google.com/store/apps/details?id=uz.thunder.engsaraqoshiqlaroktabr2019")
        dialog
                .setRateText("Eng Sara Qo'shiqlar - Oktabr 2019")
                .setTitle("Rate us")
                .setForceMode(false)
                .setUpperBound(3)
                .showAfter(12)
    }

    fun showAd() {
        // The reward and counter reset happen only when an ad is actually ready; otherwise
        // changeCount stays at 8 or more, so every later setBottom tries again.
        if (mInterstitialAd.isLoaded) {
            addCoin()
            mInterstitialAd.show()
            changeCount = 0

        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.")
        }

        // A new request follows every attempt so a fresh ad can be ready for the next one.
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    fun addCoin() {

        // Reads the stored balance, adds 50, then saves and displays it, for example 100 becomes
        // 150.
        var coin = sharedPreferences.getInt("coin", 0)
        coin += 50

        editor.putInt("coin", coin)
        editor.apply()
        editor.commit()
        tvCoinMain.text = coin.toString()
    }

    fun populaterecyclerview() {

        val length = MusicPlayerService.musicnames.size

        for (i in 0 until length) {

            // Positions 2, 10 and 17 get an empty item with a headphones icon instead of track
            // data. The placeholder keeps its slot, so list positions still match the service
            // array indices. With 20 names, for example, the list holds 17 tracks and 3
            // placeholders.
            if (i == 2 || i == 10  || i == 17) {

            list.add(MusicItem("", "", "", R.drawable.ic_headphones))

            } else {

                val name = MusicPlayerService.musicnames[i]
                val musician = MusicPlayerService.musicians[i]
                val time = MusicPlayerService.musictime[i]
                val image = MusicPlayerService.images[i]

                list.add(MusicItem(name, musician, time, image))
            }
            adapter.notifyDataSetChanged()
        }
    }

    // refresh the bottom bar
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MusicPlayerService.MessageEventMain) {
        setBottom()
    }

    // playback stopped: show the play icon
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MusicPlayerService.MessageStop) {
        ic_pause_1.setImageResource(R.drawable.ic_play_button_1)
    }

    fun nextbtn() {

        YoYo.with(Techniques.Pulse)
                .duration(700)
                .playOn(findViewById(R.id.ic_skip_main))

        val intent = Intent(this, MusicPlayerService::class.java)
        intent.putExtra("action", "next")
        startService(intent)
    }

    fun playbtn() {

        YoYo.with(Techniques.Pulse)
                .duration(700)
                .playOn(findViewById(R.id.ic_pause_1))
        val intent = Intent(this, MusicPlayerService::class.java)
        intent.putExtra("action", "play")
        startService(intent)
    }

    fun setBottom() {
        // Shows the track at MusicPlayerService.index, taken straight from the service arrays.
        tvBottomMainMusician.setText(MusicPlayerService.musicians[MusicPlayerService.index])
        tvBottomMainMusic.setText(MusicPlayerService.musicnames[MusicPlayerService.index])
        ivBottomMusician.setImageResource(MusicPlayerService.images[MusicPlayerService.index])
        animation()
        // Every refresh counts, including the one in onResume, so coming back to this screen also
        // moves toward the next ad.
        changeCount++

        if (changeCount >= 8) {
            showAd()
        }

        // Runs on every refresh; whether the dialog really appears is left to FiveStarsDialog and
        // its showAfter(12) setting.
        showRate()
    }

    //Animation Function
    fun animation() {
        try {
            // A result of 1 shows the pause icon and starts rotating the artwork. Any other value
            // shows the play icon and stops the rotation. Exceptions are swallowed so the rest of
            // setBottom still runs.
            if (MusicPlayerService.changeIcon() == 1) {
                ic_pause_1.setImageResource(R.drawable.ic_pause_1)
                ivBottomMusician.startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.rotation))
            } else {
                ic_pause_1.setImageResource(R.drawable.ic_play_button_1)
                ivBottomMusician.clearAnimation()
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        setBottom()
    }

    //register EventBus
    override fun onStart() {
        super.onStart()
        // Events are delivered only between onStart and onStop. Anything missed while stopped is
        // caught up by the setBottom call in onResume.
        EventBus.getDefault().register(this)
    }

    //unRegister EventBus
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onBackPressed() {
        // Leaving by back shows an interstitial when one is loaded but adds no coins, then
        // finishes normally.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()

        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.")
        }

        super.onBackPressed()
    }

    fun updateCoinDatabase() {

        // The "000" default marks that no phone is stored; in that case nothing is sent to
        // Firestore.
        val phone = sharedPreferences.getString("phone", "000")
        val coin = sharedPreferences.getInt("coin", 0)

        if (phone != "000") {

            val db = FirebaseFirestore.getInstance()
            // Writes the balance to the coinOctober2019 field of the users document named by the
            // phone. The listeners are empty, so success or failure has no effect here.
            db.collection("users").document(phone!!).update("coinOctober2019", coin).addOnSuccessListener {

            }.addOnFailureListener {


            }
        }
    }
}
