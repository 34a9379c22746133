/*
 * Drives the full-screen player: it starts and binds PlayerNotificationService, then mirrors that
 * service's track, play state and position in its views and sends user actions back to it. Button
 * handlers either send action intents to the service or, once it is bound, call it directly to
 * seek or start a track. A Handler loop repaints the progress every 500 ms while the activity is
 * resumed, and two broadcast receivers refresh the track info or close the screen. A two-page
 * ViewPager2 holds the cover page at index 0 and the playlist page at index 1.
 */
package ir.tortetra.gonahankabire.activities;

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
import android.renderscript.RenderScript;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.ui.pager.PlayerPageListener;
import app.tracks.PlayerCoverFragment;
import app.tracks.PlaylistFragment;
import app.player.OptionAdapter;
import app.player.OptionsPopup;
import app.player.PlayerSettings;
import app.player.TrackDatabase;

import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.item.OptionInMenu;
import ir.tortetra.gonahankabire.item.Track;
import ir.tortetra.gonahankabire.service.PlayerNotificationService;

import java.util.ArrayList;
import java.util.Locale;

public class PlayerActivity extends AppCompatActivity implements ServiceConnection, SeekBar.OnSeekBarChangeListener
{
	public SeekBar seekBar;
	public TextView currentTimeView;
	public TextView remainingTimeView;
	public ImageView playButton;
	public ImageView backgroundView;
	public TextView   trackNameView;
	public TextView   trackCategoryView;
	public ViewPager2 viewPager;
	
	public boolean  serviceBound;
	/**
	 * Read by onBackPressed; nothing in this class assigns it.
	 */
	public boolean onPlaylistPage;
	
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected, so each method that
	 * reads it checks for null first.
	 */
	public PlayerNotificationService playerService;
	public PlayerSettings        settings;
	
	/**
	 * Created with the activity, so it posts to the thread that constructs the activity;
	 * progressUpdater reschedules itself through it.
	 */
	public Handler  handler  = new Handler();
	public Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run  ()
		{
			refreshProgress(PlayerActivity.this);
		}
	};
	
	/**
	 * Live only between onResume and onPause; unregisterReceiver throws for a receiver that is not
	 * registered, so the register and unregister calls must stay paired.
	 */
	public BroadcastReceiver playingStatusReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			refreshTrackInfo(PlayerActivity.this);
		}
	};
	
	/**
	 * Runs onStop before finish so the service is unbound and the progress loop stopped at once,
	 * before the lifecycle calls onStop again.
	 */
	public BroadcastReceiver finishReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onStop  ();
			finish  ();
		}
	};
	
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		RenderScript.create(this);
		
		settings = new PlayerSettings(this);
		
		try
		{
			getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.black));
			getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		backgroundView       = findViewById   (R.id.player_background);
		currentTimeView      = findViewById   (R.id.player_time_current);
		remainingTimeView    = findViewById   (R.id.player_time_elapsed);
		playButton           = findViewById   (R.id.player_play);
		trackNameView        = findViewById   (R.id.player_track_name);
		trackCategoryView    = findViewById   (R.id.player_track_category);
		seekBar				 = findViewById   (R.id.player_progress);
		
		seekBar.setOnSeekBarChangeListener(this);
		
		viewPager = findViewById   (R.id.player_viewpager);
		viewPager.setOrientation   (ViewPager2.ORIENTATION_HORIZONTAL);
		
		// Page order matters: index 0 is the cover and index 1 the playlist, as ShowPlayList and
		// onBackPressed assume.
		PlayerPagerAdapter adapter = new PlayerPagerAdapter(getSupportFragmentManager(), getLifecycle());
		
		PlayerCoverFragment coverFragment = new PlayerCoverFragment();
		adapter.fragments.add               (coverFragment);
		
		PlaylistFragment playlistFragment = new PlaylistFragment();
		adapter.fragments.add                (playlistFragment);
		
		viewPager.setAdapter(adapter);
		// register the page change callback that tracks the visible page
		viewPager.registerOnPageChangeCallback(new PlayerPageListener(this));
	}
	
	@Override public void onStart()
	{
		super.onStart();
		
		// The service is started before binding, and a started service stays alive after the
		// unbind in onStop until it is stopped. bindService only requests the bind; the service
		// object arrives later in onServiceConnected.
		Intent service = new Intent(this, PlayerNotificationService.class);
		service.setAction           ("PlayerActivity: Start PlayerNotificationService");
		ContextCompat.startForegroundService(this, service);
		
		Intent bindIntent = new Intent(this, PlayerNotificationService.class);
		if (!serviceBound)
			serviceBound = bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
	}
	
	@Override public void onStop()
	{
		super.onStop    ();
		
		// The serviceBound check keeps a direct onStop call followed by the lifecycle's own onStop
		// from unbinding twice.
		if (serviceBound)
		{
			unbindService(this);
			serviceBound = false;
		}
		
		handler.removeCallbacks(progressUpdater);
	}
	
	@Override public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putBoolean("ServiceState", serviceBound);
		super.onSaveInstanceState    (savedInstanceState);
	}
	
	@Override public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState (savedInstanceState);
		serviceBound = savedInstanceState.getBoolean("ServiceState");
	}
	
	@Override public void onBackPressed()
	{
		// From the playlist page, back returns to the cover page instead of leaving the activity.
		if (onPlaylistPage)
			viewPager.setCurrentItem(0, true);
		else
			// default back handling
			super.onBackPressed();
	}
	
	public void PlayBackSec(View view)
	{
		if (playerService != null)
		{
			MediaPlayer mediaPlayer = playerService.mediaPlayer;
			
			if ((mediaPlayer != null) && playerService.prepared)
			{
				// Jumps back 10000 ms; if the target is at or below 0, such as 7000 ms giving
				// -3000, nothing happens instead of seeking to the start.
				int newPosition = mediaPlayer.getCurrentPosition() - 10000;
				
				if (newPosition > 0)
					playerService.seekToPosition(newPosition);
			}
		}
	}
	
	public void PlayForwardSec(View view)
	{
		if (playerService != null)
		{
			MediaPlayer mediaPlayer = playerService.mediaPlayer;
			
			if ((mediaPlayer != null) && playerService.prepared)
			{
				// Jumps ahead 10000 ms only when the target stays before the end: at 50000 ms of a
				// 55000 ms track the target 60000 is skipped.
				int newPosition = mediaPlayer.getCurrentPosition() + 10000;
				
				if (newPosition < mediaPlayer.getDuration())
					playerService.seekToPosition(newPosition);
			}
		}
	}
	
	public void PlayNext(View view)
	{
		// Needs no binding: the request goes to the service as an action intent.
		Intent serviceintent = new Intent(this, PlayerNotificationService.class);
		serviceintent.setAction("PlayerActivity: Next");
		ContextCompat.startForegroundService(this, serviceintent);
	}
	
	public void PlayPause(View view)
	{
		Intent serviceintent = new Intent(this, PlayerNotificationService.class);
		
		if (serviceBound && (playerService != null))
		{
			// The action is chosen from the current state, so one button toggles: while playing it
			// sends Pause, otherwise Play. Nothing is sent until the service is bound.
			serviceintent.setAction((playerService.isPlaying() ? "PlayerActivity: Pause" : "PlayerActivity: Play"));
			ContextCompat.startForegroundService(this, serviceintent);
		}
	}
	
	public void PlayPrevious(View view)
	{
		Intent serviceintent = new Intent(this, PlayerNotificationService.class);
		serviceintent.setAction("PlayerActivity: Previous");
		ContextCompat.startForegroundService(this, serviceintent);
	}
	
	public void PlayRecent(View view)
	{
		int lastTrackId = settings.getLastTrackId();
		
		// A stored id of 0 is treated as no recent track, and nothing starts until the service is
		// connected.
		if (lastTrackId != 0 && playerService != null)
		{
			// The database is opened just for this one lookup and closed before the track is
			// handed to the service.
			TrackDatabase trackDb = new TrackDatabase(this);
			trackDb.openDatabase    ();
			
			Track recentTrack = trackDb.getTrackById(lastTrackId);
			trackDb.closeDatabase    ();
			
			playerService.startTrack(recentTrack);
		}
	}
	
	public void ShowMoreOptions(View view)
	{
		OptionsPopup popup = new OptionsPopup(this);
		
		popup.setHeight           (ViewGroup.LayoutParams.WRAP_CONTENT);
		// 200 dp converted to pixels; with a density of 2.0 the popup is 400 px wide.
		popup.setWidth            ((int) (200 * popup.context.getResources().getDisplayMetrics().density));
		popup.setOutsideTouchable (true);
		popup.setElevation        (8.0f);
		popup.setFocusable        (true);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_back));
		popup.showAsDropDown      (view);
		
		OptionAdapter.OptionListener listener = new OptionMenuListener(this, popup);
		
		// The listener is set on the popup's adapter only after showAsDropDown has run.
		popup.adapter.listener = listener;
	}
	
	public void ShowPlayList(View view)
	{
		viewPager.setCurrentItem(1, true);
	}
	
	@Override public void onServiceConnected(ComponentName className, IBinder service)
	{
		// The cast only succeeds for the in-process LocalBinder this service returns; any other
		// IBinder throws ClassCastException.
		playerService = ((PlayerNotificationService.LocalBinder) service).getService();
		serviceBound  = true;
		// onResume ran before the connection, so the track labels and play button are set now
		updateTrackInfo();
	}
	
	@Override public void onServiceDisconnected(ComponentName arg0)
	{
		// The progress loop keeps running and skips its view updates until a new connection sets
		// playerService again.
		playerService = null;
		serviceBound  = false;
	}
	
	/**
	 * Treats progress as whole seconds: 3725 gives 01:02:05. Hours are not capped, so 360000 gives
	 * 100:00:00.
	 */
	public final String formatTime(int progress)
	{
		return String.format(Locale.getDefault(), "%02d:%02d:%02d",
		(progress / 3600),
		((progress % 3600) / 60),
		(progress % 60));
	}
	
	public final void updateProgress()
	{
		if (playerService != null)
		{
			if (playerService.prepared)
			{
				MediaPlayer mediaPlayer = playerService.mediaPlayer;
				
				if (mediaPlayer != null)
				{
					// Times are cut to whole seconds, and the current time is shown as duration
					// minus remaining: duration 185400 ms and position 61500 ms give max 185,
					// progress 61, remaining 123 and a shown current time of 62.
					int duration = mediaPlayer.getDuration() / 1000;
					int remaining = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000;
					
					seekBar.setMax(duration);
					seekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000);
					currentTimeView.setText(formatTime(duration - remaining));
					remainingTimeView.setText(String.format("- %s", formatTime(remaining)));
				}
			}
		}
		// Reschedules itself every 500 ms even when there is no service or prepared player;
		// onPause and onStop remove the pending callback to end the loop.
		handler.postDelayed(progressUpdater, 500);
	}
	
	@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// fromUser filters out the setProgress calls made by updateProgress, which would otherwise
		// seek the player to its own position. Seek bar units are seconds, so 42 seeks to 42000
		// ms.
		if (fromUser && (playerService != null))
			playerService.seekToPosition(progress * 1000);
	}
	
	@Override public void onStartTrackingTouch(SeekBar seekBar)
	{
	}
	
	@Override public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
	
	@Override public void onPause()
	{
		super.onPause();
		
		// Stops the progress loop while the screen is hidden; onResume starts it again.
		handler.removeCallbacks(progressUpdater);
		
		unregisterReceiver(playingStatusReceiver);
		unregisterReceiver(finishReceiver);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		IntentFilter statusFilter = new IntentFilter();
		statusFilter.addAction("Playing Status Changed");
		registerReceiver(playingStatusReceiver, statusFilter);
		
		IntentFilter finishFilter = new IntentFilter();
		finishFilter.addAction("Finish PlayerActivity");
		registerReceiver(finishReceiver, finishFilter);
		
		// On the first resume playerService may still be null. The progress loop keeps running
		// until it is set, and onServiceConnected then updates the track info.
		updateTrackInfo();
		updateProgress();
	}
	
	public final void updateTrackInfo()
	{
		if (playerService != null)
		{
			if (playerService.isPlaying())
				playButton.setImageResource(R.drawable.ic_pause_white_24dp);
			else
				playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
			
			// A connected service with no track leaves nothing to show, so the screen unbinds and
			// closes itself.
			Track currentTrack = playerService.trackItem;
			
			if (currentTrack != null)
			{
				trackCategoryView.setText(currentTrack.getCategory());
				trackNameView.setText(currentTrack.getName        ());
			}
			else
			{
				onStop  ();
				finish  ();
			}
		}
	}
	
	/**
	 * Holds pages in insertion order. getItemCount() reports the list size.
	 */
	public class PlayerPagerAdapter extends FragmentStateAdapter
	{
		/**
		 * createFragment hands back these stored instances by position instead of building new
		 * ones.
		 */
		public ArrayList<Fragment> fragments = new ArrayList<>();
		
		public PlayerPagerAdapter(FragmentManager fragManager, Lifecycle lifecycle)
		{
			super(fragManager, lifecycle);
		}
		
		@Override
		public Fragment createFragment(int position)
		{
			return fragments.get(position);
		}
		
		@Override
		public int getItemCount()
		{
			return fragments.size();
		}
	}
	
	/**
	 * Handed to the options adapter by ShowMoreOptions; OptionClickListener reads the activity and
	 * dismisses the popup through it.
	 */
	public static class OptionMenuListener implements OptionAdapter.OptionListener
	{
		public final PlayerActivity activity;
		public final OptionsPopup   dialog;
		
		public OptionMenuListener(PlayerActivity activity, OptionsPopup dialog)
		{
			this.activity = activity;
			this.dialog   = dialog;
		}
	}
	
	/**
	 * Called by progressUpdater on every tick of the loop.
	 */
	public static void refreshProgress(PlayerActivity playerActivity)
	{
		playerActivity.updateProgress();
	}
	
	public static void refreshTrackInfo(PlayerActivity playerActivity)
	{
		// Called by playingStatusReceiver whenever the service broadcasts a status change.
		playerActivity.updateTrackInfo();
	}
}
