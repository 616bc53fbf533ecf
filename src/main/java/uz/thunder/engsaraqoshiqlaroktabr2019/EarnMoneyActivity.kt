/*
 * Lets the user submit a phone number to Firestore once they have at least 10000 coins. onCreate
 * reads the coin count and any saved phone from private shared preferences, and a saved phone
 * hides the submit button. A click checks the coins and the number, then addToDatabase writes the
 * coin count under that number and, on success, saves the number locally.
 */
package uz.thunder.engsaraqoshiqlaroktabr2019

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.android.synthetic.main.activity_earn_money.*

class EarnMoneyActivity : AppCompatActivity() {
    private val sharedPrefFile = "sharedpreference"
    lateinit var sharedPreferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    var a: Int = 0
    var TAG = "earn"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earn_money)

        sharedPreferences = getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)
        // Read once, so a click compares against the count as it was when the screen opened.
        val coin = sharedPreferences.getInt("coin", 0)
        editor = sharedPreferences.edit()

        ivEarnBackBtn.setOnClickListener {
            finish()
        }


        // "000" marks that no number has been submitted yet.
        val phone = sharedPreferences.getString("phone", "000")

        if (phone!="000"){
            btnEarnPhone.visibility = View.GONE
            etEarnPhone.setText(phone)
        }

        btnEarnPhone.setOnClickListener {
            if (coin < 10000) {
                Toast.makeText(this, "Tangalar yetarlimas", Toast.LENGTH_LONG).show()
            } else {
                // Firestore uses '/' as a path separator, so a '/' in the number would break the
                // document path built from it.
                if (etEarnPhone.text.length < 6 || etEarnPhone.text.contains('/')) {
                    Toast.makeText(this, "Noto'gri raqam", Toast.LENGTH_LONG).show()
                } else {
                    addToDatabase(coin)
                }
            }
        }

    }

    fun addToDatabase(coinOctober2019: Int) {
        Toast.makeText(this, "Raqamingiz serverga kiritilmoqda", Toast.LENGTH_LONG).show()
        // Blocks repeat submissions while the write is pending; only the failure branch re-enables
        // it.
        btnEarnPhone.isClickable = false
        val user = hashMapOf<String, Any>(
            "coinOctober2019" to coinOctober2019
        )

        // The entered phone number is used as the document id
        val db = FirebaseFirestore.getInstance()
        // Merge keeps any other fields already stored in that user's document.
        db.collection("users").document(etEarnPhone.text.toString())
            .set(user, SetOptions.merge())
            .addOnSuccessListener {
                Log.d(TAG, "DocumentSnapshot successfully written!")
                Toast.makeText(this, "Raqamingiz kiritildi", Toast.LENGTH_LONG).show()
                // The number is saved only after a successful write, so later launches hide the
                // button.
                editor.putString("phone", etEarnPhone.text.toString())
                editor.apply()
                editor.commit()
                btnEarnPhone.visibility = View.GONE
            }
            .addOnFailureListener { e ->
                Log.w(TAG, "Error writing document", e)
                Toast.makeText(this, "Raqamingiz kiritilishida xatolik yuz berdi", Toast.LENGTH_LONG)
                    .show()
                btnEarnPhone.isClickable = true
            }
    }


}
