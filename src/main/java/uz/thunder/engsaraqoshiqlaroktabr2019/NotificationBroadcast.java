/*
 * Turns notification button broadcasts into start commands for MusicPlayerService: each of the
 * four known actions becomes an intent with the matching "action" extra, which onStartCommand
 * dispatches. Other actions are ignored.
 */
package uz.thunder.engsaraqoshiqlaroktabr2019;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationBroadcast extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TAG", "" + intent.getAction());

        if (intent.getAction().equals(MusicPlayerService.ACTION_NEXT)) {
            Intent next_call = new Intent(context, MusicPlayerService.class);
            next_call.putExtra("action","next");
            // When the service is already running, startService delivers the intent to that
            // instance's onStartCommand instead of creating a second one.
            context.startService(next_call);
        } else if (intent.getAction().equals(MusicPlayerService.ACTION_PREVIOUS)) {
            Intent prev_call = new Intent(context, MusicPlayerService.class);
            prev_call.putExtra("action","previous");
            context.startService(prev_call);

        } else if (intent.getAction().equals(MusicPlayerService.ACTION_PLAY)) {
            Intent play_call = new Intent(context, MusicPlayerService.class);
            play_call.putExtra("action","play");
            context.startService(play_call);

        } else if (intent.getAction().equals(MusicPlayerService.ACTION_CLOSE)) {
            Intent close_call = new Intent(context, MusicPlayerService.class);
            close_call.putExtra("action","close");
            context.startService(close_call);

        }
    }
}
