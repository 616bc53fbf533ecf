package angtrim.com.fivestarslibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Stand-in for the five-stars rating dialog library, which no registry here serves. showAfter
 * counts its calls across starts of the app and, on the n-th, asks for one to five stars. A
 * rating above the upper bound (every rating in force mode) opens the store link; a lower one
 * just closes. Once rated, the dialog isn't shown again.
 */
public class FiveStarsDialog {
    private final Context context;
    private final String url;
    private final SharedPreferences preferences;
    private String rateText;
    private String title;
    private boolean forceMode;
    private int upperBound;

    public FiveStarsDialog(Context context, String url) {
        this.context = context;
        this.url = url;
        preferences = context.getSharedPreferences("FiveStarsDialog", Context.MODE_PRIVATE);
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public void showAfter(int times) {
        if (preferences.getBoolean("rated", false)) {
            return;
        }
        int count = preferences.getInt("count", 0) + 1;
        if (count < times) {
            preferences.edit().putInt("count", count).apply();
            return;
        }
        preferences.edit().putInt("count", 0).apply();
        show();
    }

    private void show() {
        TextView text = new TextView(context);
        text.setText(rateText);
        RatingBar stars = new RatingBar(context);
        stars.setNumStars(5);
        stars.setStepSize(1);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(layout).create();
        stars.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            preferences.edit().putBoolean("rated", true).apply();
            dialog.dismiss();
            if (forceMode || rating > upperBound) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        dialog.show();
    }
}
