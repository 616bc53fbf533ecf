/*
 * Tests that EarnMoneyActivity writes the coin balance to Firestore under the typed phone number
 * only when the balance is high enough and the number is accepted. send types the number, taps the
 * button and idles the main looper, so the toast and the write have happened before any assertion.
 * Stored then reads the field back by document path.
 */
package uz.thunder.engsaraqoshiqlaroktabr2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.firestore.Stored;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EarnMoneyActivityTest extends AppTest {

    private SharedPreferences preferences() {
        return app.getSharedPreferences("sharedpreference", Context.MODE_PRIVATE);
    }

    private static void send(EarnMoneyActivity activity, String phone) {
        ((EditText) activity.findViewById(R.id.etEarnPhone)).setText(phone);
        activity.findViewById(R.id.btnEarnPhone).performClick();
        idle();
    }

    @Test
    public void tooFewCoinsSendNothing() {
        // 9999 is one under the 10000 that the next test shows is enough, so this test fixes the
        // boundary.
        preferences().edit().putInt("coin", 9999).commit();
        send(start(EarnMoneyActivity.class), "998901111111");
        assertEquals("Tangalar yetarlimas", ShadowToast.getTextOfLatestToast());
        assertNull(Stored.field("users/998901111111", "coinOctober2019"));
    }

    @Test
    public void enoughCoinsSendAGoodNumberOnce() {
        preferences().edit().putInt("coin", 10000).commit();
        EarnMoneyActivity activity = start(EarnMoneyActivity.class);
        send(activity, "12345");
        // A five-digit number is refused with a toast and writes no document, while the activity
        // stays usable for the next try.
        assertEquals("Noto'gri raqam", ShadowToast.getTextOfLatestToast());
        assertNull(Stored.field("users/12345", "coinOctober2019"));

        send(activity, "998902222222");
        assertEquals("Raqamingiz kiritildi", ShadowToast.getTextOfLatestToast());
        // The whole balance is written, and the phone is kept in preferences, so a fresh start
        // shows the number again and keeps the send button hidden.
        assertEquals(10000, Stored.field("users/998902222222", "coinOctober2019"));
        assertEquals("998902222222", preferences().getString("phone", "000"));
        assertEquals(View.GONE, activity.findViewById(R.id.btnEarnPhone).getVisibility());

        activity = start(EarnMoneyActivity.class);
        assertEquals("998902222222", ((EditText) activity.findViewById(R.id.etEarnPhone)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btnEarnPhone).getVisibility());
        activity.findViewById(R.id.ivEarnBackBtn).performClick();
        assertTrue(activity.isFinishing());
    }
}
