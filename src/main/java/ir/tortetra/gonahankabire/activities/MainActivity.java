/*
 * Shows the track list fragment above a bottom control bar for a player run by
 * PlayerNotificationService. onStart binds the service, onServiceConnected stores it, and onStop
 * or onDestroy unbinds it. onResume refreshes the bar, starts a progress poll every 500 ms and
 * registers a receiver for "Playing Status Changed" broadcasts; onPause stops the poll and the
 * receiver. The bar buttons send action intents to the service instead of calling it directly, and
 * tapping the bar opens PlayerActivity with shared-element transitions.
 */
package ir.tortetra.gonahankabire.activities;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.player.PlayerSettings;
import app.player.TrackDatabase;
import app.tracks.TracksFragment;

import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.item.Track;
import ir.tortetra.gonahankabire.service.PlayerNotificationService;

public class MainActivity extends AppCompatActivity implements ServiceConnection {

    /**
     * This is null until onServiceConnected runs and again after a disconnect, so each read checks
     * it for null first.
     */
    public PlayerNotificationService playerService;
    public boolean bound;                  //a boolean to know if the PlayerService Bounded. its initially false!
    public PlayerSettings settings;

    public ImageView playPauseView;


    //Views for Lower Controls
    public LinearLayout controlsLayout;
    public ImageView prevView;
    public ImageView nextView;
    public TextView nameView;
    public ImageView coverView;
    public TextView categoryView;
    public ProgressBar progressBar;

    public Handler progressHandler = new Handler();
    /**
     * Calls updateProgress, which posts this runnable again, so the poll repeats until
     * removeCallbacks runs in onPause, onStop or onDestroy.
     */
    public Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            runProgressUpdate(MainActivity.this);
        }
    };

    /**
     * Refreshes the bar on every broadcast it receives; it is registered only between onResume and
     * onPause.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runControlsUpdate(MainActivity.this);
        }
    };


    /**
     * Converts milliseconds to whole seconds, so a 185500 ms track at 61900 ms gives max 185 and
     * progress 61. The re-post at the end runs even when the service is unbound or not prepared,
     * so polling keeps going until playback is ready.
     */
    public final void updateProgress(){
        if(playerService!=null && playerService.prepared){
            MediaPlayer player = playerService.mediaPlayer;
            if(player!=null) {
                progressBar.setMax(player.getDuration() / 1000);
                int progress = player.getCurrentPosition() / 1000;
                progressBar.setProgress(progress);
            }
        }
        progressHandler.postDelayed(progressTicker,500);
    }
    public final void updateControls() {
        // A last track id of 0 means no track has been played, so the bar is hidden; otherwise the
        // database is opened, read and closed on each call before the views are filled.
        if (settings.getLastTrackId() == 0) {
            controlsLayout.setVisibility(View.GONE);
        } else {
            controlsLayout.setVisibility(View.VISIBLE);
            TrackDatabase trackDB = new TrackDatabase(this);
            trackDB.openDatabase();
            Track lastTrack= trackDB.getTrackById(settings.getLastTrackId());
            trackDB.closeDatabase();

            // The play icon also shows while the service is not yet bound.
            if (playerService != null && playerService.isPlaying()) {
                playPauseView.setImageResource(R.drawable.ic_pause_white_24dp);
            } else {
                playPauseView.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }
            nameView.setText(lastTrack.getName());
            categoryView.setText(lastTrack.getCategory());
        }
    }

    /**
     * Builds six view and transition-name pairs, then copies them into android.util.Pair because
     * ActivityOptions.makeSceneTransitionAnimation takes the platform Pair type.
     */
    public void ControlsOnClick(View view){
        Intent intent = new Intent(this, PlayerActivity.class);
        androidx.core.util.Pair[] sharedElements = new androidx.core.util.Pair[6];
        sharedElements[0]=new androidx.core.util.Pair<View,String>(coverView,"cover");
        sharedElements[1]=new androidx.core.util.Pair<View,String>(playPauseView,"play_pause");
        sharedElements[2]=new androidx.core.util.Pair<View,String>(nextView,"next");
        sharedElements[3]=new androidx.core.util.Pair<View,String>(prevView,"previous");
        sharedElements[4]=new androidx.core.util.Pair<View,String>(nameView,"name");
        sharedElements[5]=new androidx.core.util.Pair<View,String>(categoryView,"category");
        Pair[] pairs = new Pair[6];
        for (int i = 0; i < 6; i++) {
            pairs[i] = Pair.create(sharedElements[i].first, sharedElements[i].second);
        }
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,pairs);
        startActivity(intent, options.toBundle());
    }

    public void playerDownBarOnClick(View view) {
        Intent intent = new Intent(this, PlayerNotificationService.class);
        // The pause button sends Pause or Play depending on what the service reports at the moment
        // of the tap.
        switch (view.getId()) {
            case R.id.main_btn_prev:
                intent.setAction("MainActivity: Previous");
                break;
            case R.id.main_btn_pause:
                if (playerService != null && playerService.isPlaying()) {
                    intent.setAction("MainActivity: Pause");
                } else {
                    intent.setAction("MainActivity: Play");
                }
                break;
            case R.id.main_btn_next:
                intent.setAction("MainActivity: Next");
                break;
        }
        // Starting the service, not just binding to it, lets it handle the action in
        // onStartCommand.
        ContextCompat.startForegroundService(this, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        settings = new PlayerSettings(this);

        controlsLayout=(LinearLayout)findViewById(R.id.main_controls);
        coverView=(ImageView) findViewById(R.id.main_cover);

        prevView=(ImageView) findViewById(R.id.main_icon_prev);
        playPauseView=(ImageView) findViewById(R.id.main_icon_pause);
        nextView=(ImageView) findViewById(R.id.main_icon_next);

        nameView=(TextView) findViewById(R.id.main_name);
        // Selecting the view lets a marquee ellipsize, if the layout sets one, scroll long text.
        nameView.setSelected(true);

        categoryView=(TextView) findViewById(R.id.main_category);
        categoryView.setSelected(true);

        progressBar=(ProgressBar)findViewById(R.id.main_pb);


        TracksFragment tracksFragment = new TracksFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Each onCreate puts a new TracksFragment into the main_fragment container, replacing any
        // fragment already there.
        fragmentTransaction.replace(R.id.main_fragment,tracksFragment,null);
        fragmentTransaction.commit();

    }


    /**
     * These static helpers let the anonymous ticker and receiver call back into the activity.
     */
    public static void runProgressUpdate(MainActivity mainActivity) {
        mainActivity.updateProgress();
    }
    public static void runControlsUpdate(MainActivity mainActivity) {
        mainActivity.updateControls();
    }

    @Override
    public void onStart() {
        super.onStart();
        //connect to the PlayerService!
        Intent intent = new Intent(this, PlayerNotificationService.class);
        // The guard prevents a second bind; if bindService fails it returns false, so bound stays
        // false.
        if (!bound) {
            bound = bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        progressHandler.removeCallbacks(progressTicker);
        // This must pair with the registerReceiver call in onResume, or unregistering throws.
        unregisterReceiver(statusReceiver);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing bound here keeps onDestroy from unbinding a second time.
        if (bound) {
            unbindService(this);
            bound = false;
        }
        progressHandler.removeCallbacks(progressTicker);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateControls();
        updateProgress();
        IntentFilter receiverIntent = new IntentFilter();
        receiverIntent.addAction("Playing Status Changed");
        registerReceiver(statusReceiver, receiverIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bound) {
            unbindService(this);
            bound = false;
        }
        progressHandler.removeCallbacks(progressTicker);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast needs the service to return its LocalBinder, which holds only for an in-process
        // bound service.
        PlayerNotificationService.LocalBinder myBinder = (PlayerNotificationService.LocalBinder) binder;
        playerService = myBinder.getService();
        bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With bound reset to false, the next onStart binds again.
        playerService = null;
        bound = false;
    }

}
