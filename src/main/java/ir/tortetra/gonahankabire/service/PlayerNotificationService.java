/*
 * Plays locally stored audio tracks from a foreground service that shows a media-style
 * notification. Commands arrive as string actions on start intents, sent by the activities and by
 * this service's own notification buttons. Many of them are forwarded to a MediaSession, whose
 * PlaybackCallback drives the transport. startTrack uses the track's database file name, the
 * network state and the local file to choose between playing, starting TrackDownloadService and
 * showing a message. playFile prepares a MediaPlayer asynchronously, and onPrepared restores the
 * saved position, takes audio focus and starts playback; mediaPlayer, prepared and trackItem are
 * state shared by the notification, seek and stop code, and changes are announced with a "Playing
 * Status Changed" broadcast.
 */
package ir.tortetra.gonahankabire.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import app.player.ContextHolder;
import app.player.PlayerSettings;
import app.player.TrackDatabase;
import app.playback.PhoneCallListener;
import app.playback.PlaybackCallback;

import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.activities.PlayerActivity;
import ir.tortetra.gonahankabire.item.Track;

import java.io.FileInputStream;
import java.io.IOException;

public class PlayerNotificationService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
                   MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnInfoListener
{
    /**
     * Replaced on each playFile call, and released and set to null by stopPlayback, so every
     * reader checks it for null first.
     */
    public MediaPlayer mediaPlayer;
    public MediaSession mediaSession;
    public MediaController mediaController;
    public NotificationManager notificationManager;

    public AudioManager  audioManager;
    public AudioFocusRequest focusRequest;

    /**
     * Current track. showNotification fills it from the stored last-played id, or from id 1, when
     * it is null, and playFile replaces it once a file has opened.
     */
    public Track trackItem;
    public PlayerSettings playbackStore;
    public ContextHolder fileStorage;
    public TrackDatabase trackDatabase;

    /**
     * Stays false from playFile's reset until onPrepared runs. seekToPosition, the position save
     * in stopPlayback and the notification's play/pause choice all require it to be true.
     */
    public boolean prepared;

    /**
     * Set in onCreate. onError uses it as the Toast context.
     */
    public static PlayerNotificationService instance;

    public final IBinder binder = new LocalBinder();

    /**
     * The one call-state listener of this service, registered in onPrepared and removed in
     * stopPlayback.
     */
    public final PhoneCallListener phoneCallListener = new PhoneCallListener(this);

    @Override
    public void onCreate()
    {
        setupMediaSession();
        // setupMediaSession runs before instance is published, and it runs again on every
        // onStartCommand.
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }
    /**
     * Hands bound clients in the same process the service object itself, so they call its public
     * methods and read its public fields directly.
     */
    public class LocalBinder extends Binder
    {
        public PlayerNotificationService getService()
        {
            return PlayerNotificationService.this;
        }
    }
    /**
     * Passed to setOngoing, but showNotification then clears the ongoing flag whenever the player
     * is not prepared or not playing.
     */
    public boolean ongoing = true;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Re-registers both receivers, creates the session only on first use and rebuilds the
        // notification from the current playing state, all before the command is handled.
        setupMediaSession();
        // Because of START_STICKY the system may restart the service with a null intent. In that
        // case only the setup above runs and nothing is broadcast.
        if(intent != null)
        {
            if (intent.getAction() != null)
            {
                switch (intent.getAction())
                {
                    // setupMediaSession() above has already refreshed the notification
                    case "MainActivity: Start PlayerNotificationService":
                        break;

                    case "MainActivity: Play":
                    case "PlayerActivity: Play":
                        mediaController.getTransportControls().play();
                        break;

                    case "MainActivity: Pause":
                    case "PlayerActivity: Pause":
                        mediaController.getTransportControls().pause();
                        break;

                    case "PlayerActivity: Start PlayerNotificationService":
                        break;

                    case "MainActivity: Next":
                    case "PlayerActivity: Next":
                    case "SelfService: Next":
                        mediaController.getTransportControls().skipToNext();
                        break;

                    case "MainActivity: Previous":
                    case "PlayerActivity: Previous":
                    case "SelfService: Previous":
                        mediaController.getTransportControls().skipToPrevious();
                        break;

                    case "SelfService: Start Last Track PlayerNotificationService":
                        // Plays trackItem again; if trackItem was null, showNotification has
                        // already set it from the stored last track.
                        startTrack(trackItem);
                        break;

                    case "SelfService: Stop PlayerNotificationService":
                        stopPlayback();
                        break;

                    case "SelfService: Play Pause":
                        // The one notification button toggles playback: it pauses when playing and
                        // plays otherwise, both through the session controller.
                        if(isPlaying())
                            mediaController.getTransportControls().pause();
                        else
                            mediaController.getTransportControls().play();
                        break;

                    case "SelfService: Download Next Track":
                        trackDatabase.openDatabase();
                        Track nextTrack = trackDatabase.getNextTrack(trackItem.getId());
                        trackDatabase.closeDatabase();
                        startTrack(nextTrack);
                        // falls through: the notification 121 is cancelled as well

                    case "SelfService: Cancel Next Download":
                        notificationManager.cancel(121);
                        break;
                }
            }

            // Sent for every non-null intent, including intents with no action or an unknown one,
            // so listeners refresh their playing state.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("Playing Status Changed");
            sendBroadcast(broadcastIntent);
        }
        return START_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Set before the seeks below, because seekToPosition ignores calls while prepared is
        // false.
        prepared = true;

        // API O and above need an AudioFocusRequest built with media attributes. Older levels use
        // the listener-and-stream form; both register this service for focus changes.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();

            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setOnAudioFocusChangeListener(this)
                    .build();

            audioManager.requestAudioFocus(focusRequest);
        }
        else
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        int startPosition = 0;
        // Resumes only when the track has a saved state above zero and is the track stored as last
        // played. Example: track 7 with state 120000 and last id 7 resumes at 120000 ms, and any
        // other last id starts at 0.
        if(trackItem.getState() > 0 && playbackStore.getLastTrackId() == trackItem.getId())
        {
            startPosition = trackItem.getState();
            seekToPosition(trackItem.getState());
        }

        // Skip-intro seeks to 34000 ms unless the player already reports a position of 34000 or
        // more, or the track's id is 1.
        if(playbackStore.isSkipIntro())
        {
            if(!(mp.getCurrentPosition() >= 34000) && trackItem.getId() != 1)
                seekToPosition(34000);
        }

        mp.start();
        // Saves startPosition for the track, which is 0 unless resumed, so a skip-intro seek on
        // its own still saves 0.
        playbackStore.savePosition(trackItem.getId(), startPosition);

        // Playback speed can only be set from API M, using the speed kept in the settings store.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(playbackStore.getPlayerSpeed()));

        TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Registered on every prepare; stopPlayback removes it with LISTEN_NONE.
        phoneManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("Playing Status Changed");
        sendBroadcast(broadcastIntent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Builds the toast text as the localized error string plus a line naming the `what` code
        // plus `extra`. For example, MEDIA_ERROR_IO gives error_occurred, then "MEDIA ERROR IO",
        // then the extra value.
        String message = getString(R.string.error_occurred);
        Log.e("MediaPlayer Error", "*********************************************************************");
        switch (what)
        {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.e("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                message += "\nMEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK\n";
                break;

            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                Log.e("MediaPlayer Error", "MEDIA ERROR MALFORMED " + extra);
                message += "\nMEDIA ERROR MALFORMED\n";
                break;

            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.e("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                message += "\nMEDIA ERROR SERVER DIED\n";
                break;

            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Log.e("MediaPlayer Error", "MEDIA ERROR TIMED OUT " + extra);
                message += "\nMEDIA ERROR TIMED OUT\n";
                break;

            case MediaPlayer.MEDIA_ERROR_IO:
                Log.e("MediaPlayer Error", "MEDIA ERROR IO " + extra);
                message += "\nMEDIA ERROR IO\n";
                break;

            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.e("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                message += "\nMEDIA ERROR UNKNOWN\n";
                break;

            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Log.e("MediaPlayer Error", "MEDIA ERROR UNSUPPORTED " + extra);
                message += "\nMEDIA ERROR UNSUPPORTED\n";
                break;

            default:
                Log.e("MediaPlayer Error", "MEDIA ERROR " + extra);
                message += "\nMEDIA ERROR\n";
                break;
        }

        message += extra;
        Log.e("MediaPlayer Error", "*********************************************************************");

        Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();

        // Shuts down the whole service (player, session, receivers and notification), not just the
        // current track.
        stopPlayback();

        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // after stopPlayback has released the session.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp)
    {

    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // audioManager is assigned only in onPrepared, so null means focus was never requested.
        if (audioManager != null)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                audioManager.abandonAudioFocusRequest(focusRequest);
            else
                audioManager.abandonAudioFocus(this);
        }

        // With auto-next on, the track that getNextTrack returns for the current id is started
        // directly; otherwise the session callback's skipToNext decides.
        if (playbackStore.isAutoNext())
        {
            trackDatabase.openDatabase();
            Track nextTrack = trackDatabase.getNextTrack(trackItem.getId());
            trackDatabase.closeDatabase();
            startTrack(nextTrack);
        }
        else
            mediaController.getTransportControls().skipToNext();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * On ACTION_AUDIO_BECOMING_NOISY, for example when headphones are unplugged, this pauses
     * through the session, the same path the notification's pause takes.
     */
    public BroadcastReceiver noisyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            mediaController.getTransportControls().pause();
        }
    };

    /**
     * Handles the result broadcast of a download. When the result is "OK", it looks up the
     * downloaded track by its id and starts it; "Error" and "Cancel" do nothing here.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null || intent.getExtras() == null)
                return;

            String result = intent.getExtras().getString("resultString");
            // Maps a missing resultString to "", because switching on a null String throws
            // NullPointerException.
            switch (result != null ? result : "")
            {
                case "OK":
                    int trackId = intent.getExtras().getInt("trackId");
                    trackDatabase.openDatabase();
                    Track item = trackDatabase.getTrackById(trackId);
                    startTrack(item);
                    trackDatabase.closeDatabase();
                    break;

                case "Error":

                    break;

                case "Cancel":

                    break;
            }
        }
    };

    public boolean pausedByCall;

    /**
     * Tears the service down: it saves the position, releases the player, removes the notification
     * and session, tells PlayerActivity to finish, and drops the receivers and the call listener.
     */
    public final void stopPlayback()
    {
        // The position is saved only while prepared, since before onPrepared the player has no
        // meaningful position. The settings store is recreated first.
        if (mediaPlayer != null && trackItem != null && prepared)
        {
            playbackStore = new PlayerSettings(this);
            playbackStore.savePosition(trackItem.getId(), mediaPlayer.getCurrentPosition());
        }

        if (mediaPlayer != null)
        {
            // stop() is called only while playing; release() follows in both cases and frees the
            // player.
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // 210 is the same id that showNotification passes to startForeground, so the player
        // notification is removed even after stopForeground(false) has detached it.
        notificationManager.cancel(210);
        stopForeground(true);
        stopSelf();
        mediaSession.release();

        // Tells PlayerActivity to close, because the session it controls is gone.
        Intent intent = new Intent();
        intent.setAction("Finish PlayerActivity");
        sendBroadcast(intent);

        // Unregisters both receivers that setupMediaSession registered.
        unregisterReceiver(noisyReceiver);
        unregisterReceiver(downloadReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Registers the noisy and download receivers, recreates the settings, database and storage
     * helpers, and creates the session and controller if they do not yet exist. It then shows the
     * notification with the play/pause action that matches the current state.
     */
    public final void setupMediaSession()
    {
        IntentFilter becomingNoisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, becomingNoisyIntentFilter);

        IntentFilter downloadIntentFilter = new IntentFilter();
        downloadIntentFilter.addAction("Download Status Changed");
        registerReceiver(downloadReceiver, downloadIntentFilter);

        playbackStore = new PlayerSettings(this);
        trackDatabase = new TrackDatabase(this);
        fileStorage = new ContextHolder(this);

        // The session and its controller are created once; PlaybackCallback receives this service
        // to act on transport commands.
        if (mediaSession == null)
        {
            mediaSession = new MediaSession(getApplicationContext(), "Gonahan Kabireh Audio Control");
            mediaController = new MediaController(getApplicationContext(), mediaSession.getSessionToken());
            mediaSession.setCallback(new PlaybackCallback(this));
            mediaSession.setActive(true);
        }

        NotificationCompat.Action action;
        // While playing, the button toggles playback. Otherwise it resumes via startTrack on the
        // last track, which reloads the file instead of resuming a paused player.
        if (prepared && isPlaying())
            action = buildAction(R.drawable.ic_pause_white_24dp, getString(R.string.label_pause), "SelfService: Play Pause");
        else
            action = buildAction(R.drawable.ic_play_arrow_white_24dp, getString(R.string.label_play), "SelfService: Start Last Track PlayerNotificationService");

        showNotification(action);
    }

    /**
     * Wraps a start-service intent carrying the given action. All of these share request code 1
     * and no flags, and intents that differ only in action still give distinct PendingIntents.
     */
    public final NotificationCompat.Action buildAction(int icon, String label, String intentAction)
    {
        Intent intent = new Intent(getApplicationContext(), PlayerNotificationService.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);

        return new NotificationCompat.Action.Builder(icon, label, pendingIntent).build();
    }

    /**
     * Creates the channel if needed, makes sure a track is set, then builds and posts the media
     * notification with previous, play/pause and next buttons. It keeps the service in the
     * foreground only while playing.
     */
    public final void showNotification(NotificationCompat.Action playPauseAction)
    {
        Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
        // Tapping the notification body opens PlayerActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        intent = new Intent(getApplicationContext(), PlayerNotificationService.class);
        intent.setAction("SelfService: Stop PlayerNotificationService");
        // Dismissing the notification, or pressing the style's cancel button, sends the stop
        // action to this service.
        PendingIntent deleteIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);

        String channelId = "gonahan_kabireh_channel";
        // On O and above the low-importance channel is created only if it does not yet exist, so
        // repeated calls keep any settings the user changed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null)
            {
                channel = new NotificationChannel(channelId, "Gonahan Kabireh Audio Control", NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("Gonahan Kabireh Audio Control");
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notificationManager.createNotificationChannel(channel);
            }
        }

        // Falls back first to the stored last-played id (0 means none is stored) and then to track
        // 1, so the title and category have a track to read.
        if (trackItem == null)
        {
            int lastPlayedTrackId = playbackStore.getLastTrackId();
            Track lastPlayedTrack = null;
            if (lastPlayedTrackId != 0)
            {
                trackDatabase.openDatabase();
                lastPlayedTrack = trackDatabase.getTrackById(lastPlayedTrackId);
                trackDatabase.closeDatabase();
            }

            if (lastPlayedTrack == null)
            {
                trackDatabase.openDatabase();
                lastPlayedTrack = trackDatabase.getTrackById(1);
                trackDatabase.closeDatabase();
            }

            trackItem = lastPlayedTrack;
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.book_image))
                .setContentTitle(trackItem.getName())
                .setContentText(trackItem.getCategory())
                .setDeleteIntent(deleteIntent)
                .setContentIntent(pendingIntent)
                .setChannelId(channelId)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setColor(getResources().getColor(android.R.color.holo_orange_dark))
                .setColorized(true)
                .setOngoing(ongoing)
                .setStyle(new MediaStyle()
                        .setMediaSession(MediaSessionCompat.Token.fromToken(mediaSession.getSessionToken()))
                        .setCancelButtonIntent(deleteIntent)
                        .setShowActionsInCompactView(0, 1, 2));

        // Actions are added in the order previous, play/pause, next, matching indexes 0, 1 and 2
        // in setShowActionsInCompactView.
        NotificationCompat.Action prevAction, nextAction;
        prevAction = buildAction(R.drawable.ic_skip_previous_white_24dp, getString(R.string.label_previous), "SelfService: Previous");
        notificationBuilder.addAction(prevAction);
        notificationBuilder.addAction(playPauseAction);
        nextAction = buildAction(R.drawable.ic_skip_next_white_24dp, getString(R.string.label_next), "SelfService: Next");
        notificationBuilder.addAction(nextAction);

        // A paused or unprepared player gets a dismissible notification, overriding the ongoing
        // field.
        if(!prepared || !isPlaying())
            notificationBuilder.setOngoing(false);

        Notification myNotification = notificationBuilder.build();

        // startForeground posts the notification. When not playing, stopForeground(false) leaves
        // it visible but lets the service leave the foreground, so a swipe fires the delete intent
        // and stops the service.
        startForeground(210, myNotification);
        if(!prepared || !isPlaying())
            stopForeground(false);
    }

    /**
     * Chooses what to do with a track from three things: the database row's file name text,
     * whether any network is active, and whether the local file exists. It then plays, starts a
     * download or shows a toast, and finally broadcasts the status change.
     */
    public void startTrack(Track newTrack)
    {
        trackDatabase.openDatabase();
        // Re-reads the row by id so the file name status is current rather than taken from the
        // passed object.
        Track trackInfo = trackDatabase.getTrackById(newTrack.getId());
        trackDatabase.closeDatabase();
        // An id with no row, such as the empty track that follows the last one, has nothing to play
        if (trackInfo == null)
            return;

        boolean internetIsAvailable;
        int FN_WHAT_TODO;

        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Any active network counts as internet; connectivity is not otherwise tested.
        internetIsAvailable = activeNetwork != null;

        // A track counts as downloaded only when its file name column holds exactly "Download
        // Complete".
        boolean isDownloaded = trackInfo.getFileName().equals("Download Complete");
        if(internetIsAvailable)
        {
            if(isDownloaded)
            {
                // Checks the private file named from the id; for example, id 12 gives
                // "file12.mp3".
                if(!fileStorage.context.getFileStreamPath(String.format("file%s.mp3", newTrack.getId())).exists())
                {
                    trackDatabase.openDatabase();
                    trackDatabase.setFileName(newTrack.getId(), "Download Not Complete");
                    trackDatabase.closeDatabase();
                    // The row is marked "Download Not Complete" before the recursive call, so the
                    // second pass takes the download branch instead of recursing again.
                    startTrack(newTrack);

                    FN_WHAT_TODO = 0; //File not found - File seems to be missing from phone storage;
                }
                else
                {
                    FN_WHAT_TODO = 4; //Play file - File is found locally;
                    playFile(newTrack);
                }
            }
            else
            {
                // True only when TrackDownloadService's static task exists and is running or
                // pending, so only one download runs at a time.
                boolean downloadInProcess = (TrackDownloadService.downloadTask != null &&
                        (TrackDownloadService.downloadTask.getStatus().equals(AsyncTask.Status.RUNNING) ||
                                TrackDownloadService.downloadTask.getStatus().equals(AsyncTask.Status.PENDING)) &&
                        !TrackDownloadService.downloadTask.getStatus().equals(AsyncTask.Status.FINISHED));
                if(downloadInProcess)
                    FN_WHAT_TODO = 2; //Show message - Already started downloading
                else
                    FN_WHAT_TODO = 1; //Start download - This is the correct option
            }
        }
        else
        {
            // With no network, a downloaded track is played without checking that the file exists;
            // playFile's IOException handler covers a missing file.
            if(isDownloaded)
            {
                FN_WHAT_TODO = 5; //Play file - File is found locally;
                playFile(newTrack);
            }
            else
                FN_WHAT_TODO = 3; //Show message: Cannot play - No Internet connection
        }

        switch (FN_WHAT_TODO)
        {
            case 0: //File not found;
                //No need for a message. Because startTrack() has been called again.
                break;

            case 1: //Start download;
                int trackId = newTrack.getId();
                Intent downloadService = new Intent(getApplicationContext(), TrackDownloadService.class);
                downloadService.putExtra("trackId", trackId);
                downloadService.setAction("DownloadService: Start Service");
                // The download service gets the track id and a start action. Its later "Download
                // Status Changed" broadcast reaches downloadReceiver, which starts the track.
                ContextCompat.startForegroundService(getApplicationContext(), downloadService);
                break;

            case 2: //Show message: Already started downloading
                Toast.makeText(this, R.string.download_single_file_msg, Toast.LENGTH_SHORT).show();
                break;

            case 3: //Show message: Cannot play - No Internet connection
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                break;

            case 5: //File found locally;
            case 4: //File complete - file seems to be complete;
                //No need to do anything here... Nothing...;
                break;
        }

        // Sent on every path that reaches the end, including the recursive call's own broadcast.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("Playing Status Changed");
        sendBroadcast(broadcastIntent);
    }
    /**
     * Replaces any current player with a new one for the track's private file. It prepares the
     * player asynchronously, so onPrepared or onError continues later, and shows a pause
     * notification right away.
     */
    public final void playFile(Track item)
    {
        int id = item.getId();
        String fileName = String.format("file%s.mp3", id);
        try
        {
            // The previous player is released first, so only one MediaPlayer exists at a time.
            if (mediaPlayer != null)
            {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();

                mediaPlayer.release();
                mediaPlayer = null;
            }

            // Cleared before the new player exists, so seeks and position saves are ignored until
            // this player's onPrepared.
            prepared = false; //must be set to false!!
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            AudioAttributes attr = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();
            mediaPlayer.setAudioAttributes(attr);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);

            // openFileInput reads from the app's private files directory, the same place
            // getFileStreamPath checks in startTrack.
            FileInputStream fis = openFileInput(fileName);
            mediaPlayer.setDataSource(fis.getFD());
            // The player keeps its own copy of the descriptor, so the stream can be closed now.
            fis.close();
            mediaPlayer.prepareAsync();

            // trackItem changes only after the data source has opened, so a failing file leaves
            // the previous track in place.
            trackItem = item;
            String actionTitle = "SelfService: Play Pause";
            // The pause action is shown at once, although sound starts only in onPrepared.
            showNotification(buildAction(R.drawable.ic_pause_white_24dp, getString(R.string.label_pause), actionTitle));
        }

        catch (IOException e)
        {
            e.printStackTrace();
            // An existing but unreadable file is deleted, and a missing file has its row marked
            // not complete. After a delete, the row still says complete until startTrack's
            // existence check resets it.
            if(getFileStreamPath(fileName).exists())
            {
                deleteFile(fileName);
            }
            else
            {
                trackDatabase.openDatabase();
                trackDatabase.setFileName(id, "Download Not Complete");
                trackDatabase.closeDatabase();
            }

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("Playing Status Changed");
            sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        return false;
    }

    /**
     * Ignored while no player exists or it is not prepared, so seeks requested before onPrepared
     * are dropped.
     */
    public void seekToPosition(int value)
    {
        if(mediaPlayer != null && prepared)
            mediaPlayer.seekTo(value);
    }

    public boolean isPlaying()
    {
        return (mediaPlayer != null) && mediaPlayer.isPlaying();
    }

    /*
     * Maps a level of 0 to 99 onto a logarithmic volume scale for MediaPlayer.setVolume().
     */
    private float getVolumeFromLevel(int level)
    {
        // Logarithmic curve: level 60 gives 1 − ln40/ln100 ≈ 1 − 0.801 = 0.199, level 20 gives 1 −
        // ln80/ln100 ≈ 0.048, level 0 gives 0 and level 99 gives 1.
        float volume = (float) (1.0 - Math.log(100 - level) / Math.log(100));
        return volume;
    }

    /**
     * Applies the same volume to both channels; does nothing while no player exists.
     */
    public final void setVolumeFromLevel(int level)
    {
        if(mediaPlayer != null)
        {
            float volume = getVolumeFromLevel(level);
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Focus changes are handled through the session, so a loss pauses exactly as the pause
        // button does.
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Regaining focus sets level 60, about 0.199 on the scale above, rather than
                // returning to full volume.
                setVolumeFromLevel(60);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mediaController.getTransportControls().pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                mediaController.getTransportControls().pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking lowers the volume to level 20, about 0.048, and keeps playing.
                setVolumeFromLevel(20);
                break;
        }

        // Broadcast after every focus change, even when no case matched.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("Playing Status Changed");
        sendBroadcast(broadcastIntent);
    }
}
