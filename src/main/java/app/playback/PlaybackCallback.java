package app.playback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.PlaybackParams;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.player.TrackDatabase;
import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.item.Track;
import ir.tortetra.gonahankabire.service.PlayerNotificationService;

/**
 * Session callback that drives the service's player and notification from transport controls and
 * media buttons.
 */
public class PlaybackCallback extends MediaSession.Callback {

    public final PlayerNotificationService service;

    public PlaybackCallback(PlayerNotificationService service) {
        this.service = service;
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonIntent) {

        // Every media button intent triggers this broadcast, before the default handling;
        // receivers must match the action string exactly.
        if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("Playing Status Changed");
            service.sendBroadcast(broadcastIntent);
        }
        // The base implementation turns the key event into calls such as onPlay or onPause.
        return super.onMediaButtonEvent(mediaButtonIntent);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing and saving happen only for a prepared, playing player; otherwise only the
        // notification is refreshed.
        if (service.mediaPlayer != null && service.prepared && service.mediaPlayer.isPlaying()) {
            service.mediaPlayer.pause();
            service.ongoing = false;
            if (service.trackItem != null) {
                // The position is read after pause(), so the saved value matches where playback
                // stopped.
                service.playbackStore.savePosition(service.trackItem.getId(), service.mediaPlayer.getCurrentPosition());
            }
        }

        service.showNotification(service.buildAction(R.drawable.ic_play_arrow_white_24dp, service.getString(R.string.label_play), "SelfService: Play Pause"));
        // Passing false leaves foreground state but keeps the notification showing.
        service.stopForeground(false);
    }

    @Override
    public void onPlay() {
        super.onPlay();

        // An unprepared player is not started; startTrack loads trackItem instead.
        if (service.prepared) {
            if (service.mediaPlayer != null && service.prepared) {
                service.mediaPlayer.start();
                // Playback params exist from API 23, and the stored speed is applied again after
                // every start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PlaybackParams playbackParams = service.mediaPlayer.getPlaybackParams();
                    service.mediaPlayer.setPlaybackParams(playbackParams.setSpeed(service.playbackStore.getPlayerSpeed()));
                }

                service.ongoing = true;
            }
        } else {
            service.startTrack(service.trackItem);
        }

        service.showNotification(service.buildAction(R.drawable.ic_pause_white_24dp, service.getString(R.string.label_pause), "SelfService: Play Pause"));
    }

    @Override
    public void onStop() {
        super.onStop();

        service.stopPlayback();
    }

    @Override
    public void onSkipToNext() {
        super.onSkipToNext();

        service.trackDatabase.openDatabase();
        // The next track is loaded from the database. Its file name follows the track id, so
        // id 7 becomes "file7.mp3" in the app's private files.
        Track nextTrack = service.trackDatabase.getNextTrack(service.trackItem.getId());
        service.trackDatabase.closeDatabase();

        int trackId = nextTrack.getId();
        String fileName = String.format("file%s.mp3", trackId);

        if (service.getFileStreamPath(fileName).exists()) {
            service.startTrack(nextTrack);
        } else {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(service);
            // The channel is created only once on API 26 and later. Its settings are fixed after
            // creation, so changes here do not reach existing installs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && notificationManager.getNotificationChannel("gonahan_kabireh_download_channel") == null) {
                NotificationChannel channel = new NotificationChannel("gonahan_kabireh_download_channel",
                        "Gonahan Kabireh Download Control", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Gonahan Kabireh Download Control");
                channel.setShowBadge(false);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100L, 500L, 100L, 500L, 100L});
                channel.setLightColor(Color.GREEN);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }

            // A fixed id makes repeated calls replace one notification instead of stacking copies.
            int notificationId = 121;

            Intent cancelIntent = new Intent(service.getApplicationContext(), PlayerNotificationService.class);
            cancelIntent.setAction("SelfService: Cancel Next Download");
            // Both intents use request code 1, but their actions differ, so they stay separate
            // PendingIntents.
            PendingIntent cancelPendingIntent = PendingIntent.getService(service.getApplicationContext(), 1, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent nextIntent = new Intent(service.getApplicationContext(), PlayerNotificationService.class);
            nextIntent.setAction("SelfService: Download Next Track");
            PendingIntent nextPendingIntent = PendingIntent.getService(service.getApplicationContext(), 1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Action cancelAction = new NotificationCompat.Action.Builder(R.drawable.ic_close_black_24dp, "\u0635\u0631\u0641 \u0646\u0638\u0631", cancelPendingIntent).build();
            NotificationCompat.Action nextAction = new NotificationCompat.Action.Builder(android.R.drawable.stat_sys_download, "\u062f\u0627\u0646\u0644\u0648\u062f", nextPendingIntent).build();

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, "gonahan_kabireh_download_channel");

            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            notificationBuilder.setContentTitle(service.getString(R.string.app_name));
            notificationBuilder.setContentText("\u0628\u0631\u0627\u06cc \u067e\u062e\u0634 \u0635\u0648\u062a \u0628\u0627\u06cc\u062f \u0627\u0628\u062a\u062f\u0627 \u0622\u0646 \u0631\u0627 \u062f\u0627\u0646\u0644\u0648\u062f \u06a9\u0646\u06cc\u062f ...");
            notificationBuilder.setOngoing(false);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setChannelId("gonahan_kabireh_download_channel");
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.addAction(cancelAction);
            notificationBuilder.addAction(nextAction);
            notificationBuilder.setWhen(System.currentTimeMillis());

            Notification notification = notificationBuilder.build();
            // The ongoing flag is set after build, so the user cannot swipe the prompt away and
            // must use one of its actions.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            // The compat manager queues side-channel notifications instead of posting them directly
            notificationManager.notify(notificationId, notification);
        }
    }

    @Override
    public void onSkipToPrevious() {
        super.onSkipToPrevious();

        // The first query only checks that the current id has a row. The second query loads the
        // row with id one lower.
        service.trackDatabase.openDatabase();
        TrackDatabase database = service.trackDatabase;
        int currentId = service.trackItem.getId();
        Track track = new Track();
        Cursor cursor = database.database.query("Tracks", new String[]{database.idColumn}, database.idColumn + "=?",
                new String[]{String.valueOf(currentId)}, null, null, null, null);
        // If either row is missing, track keeps the fields of a new Track.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex(database.idColumn));
            cursor.close();
            // The previous track is the one whose id is one lower
            Cursor previousCursor = database.database.query("Tracks", new String[]{"*"}, database.idColumn + "=?",
                    new String[]{String.valueOf(id - 1)}, null, null, null, null);
            if (previousCursor != null && previousCursor.getCount() > 0) {
                previousCursor.moveToFirst();
                // If several rows match, the last one read wins.
                while (!previousCursor.isAfterLast()) {
                    int idIndex = previousCursor.getColumnIndex(database.idColumn);
                    int nameIndex = previousCursor.getColumnIndex(database.nameColumn);
                    int urlIndex = previousCursor.getColumnIndex(database.urlColumn);
                    int categoryIndex = previousCursor.getColumnIndex(database.categoryColumn);
                    int fileNameIndex = previousCursor.getColumnIndex(database.fileNameColumn);
                    int favIndex = previousCursor.getColumnIndex(database.favColumn);
                    int stateIndex = previousCursor.getColumnIndex(database.stateColumn);
                    track.setId(previousCursor.getInt(idIndex));
                    track.setName(previousCursor.getString(nameIndex));
                    track.setUrl(previousCursor.getString(urlIndex));
                    track.setCategory(previousCursor.getString(categoryIndex));
                    track.setFileName(previousCursor.getString(fileNameIndex));
                    track.setFav(previousCursor.getInt(favIndex));
                    track.setState(previousCursor.getInt(stateIndex));
                    previousCursor.moveToNext();
                }
            }
            if (previousCursor != null)
                previousCursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        // The database is closed before playback starts or the toast is shown.
        service.trackDatabase.closeDatabase();

        int trackId = track.getId();
        String fileName = String.format("file%s.mp3", trackId);

        if (service.getFileStreamPath(fileName).exists()) {
            service.startTrack(track);
        } else {
            Toast.makeText(service, R.string.download_file, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSeekTo(long pos) {
        super.onSeekTo(pos);
    }
}
