/*
 * Shows the player cover layout and, while resumed, listens for the "Playing Status Changed"
 * broadcast and binds to PlayerNotificationService. onResume registers the receiver and requests
 * the binding, and onPause undoes both; onStop and onDestroy repeat the unbind. The bound flag
 * ties these steps together: it is set from bindService's result and again on connection, and
 * unbindPlayerService clears it. So however many teardown callbacks run, unbindService is called
 * at most once per successful bind.
 */
package app.tracks;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.service.PlayerNotificationService;

public class PlayerCoverFragment extends Fragment implements ServiceConnection {

    public boolean bound;

    /**
     * Registered for the status broadcast; its onReceive does nothing.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_cover, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // register to event receiver
        if (getContext() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("Playing Status Changed");
            getContext().registerReceiver(receiver, filter);

            // bind to service
            Intent intent = new Intent(getContext(), PlayerNotificationService.class);
            // The !bound check keeps a later resume from binding again while an earlier binding
            // still stands.
            if (!bound && getContext() != null)
                bound = getContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unbindPlayerService();

        if (getContext() != null) {
            getContext().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        PlayerNotificationService service = ((PlayerNotificationService.LocalBinder) binder).getService();
        bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bound = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindPlayerService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindPlayerService();
    }

    public final void unbindPlayerService() {
        // A detached fragment, where getContext() is null, skips the unbind.
        if (bound && getContext() != null) {
            getContext().unbindService(this);
            bound = false;
        }
    }

}
