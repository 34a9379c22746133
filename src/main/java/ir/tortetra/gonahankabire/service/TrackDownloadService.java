/*
 * Downloads a track as an MP3 into the app's private files while running as a foreground service
 * with a cancellable notification and a partial wake lock. A start request carries a track id. The
 * id is looked up in TrackDatabase and the track goes to a new DownloadTask, which is kept in the
 * static downloadTask. A stop request, including one from the notification's cancel button,
 * cancels that task if it is running. The task streams the Retrofit response body to disk and
 * publishes percentages that ProgressNotifier posts on the main thread, then records the outcome
 * in the database and sends broadcasts. Once the latest task finishes, or any task is cancelled,
 * shutdown releases the lock and stops the service.
 */
package ir.tortetra.gonahankabire.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.api.ApiService;
import app.player.TrackDatabase;
import app.playback.ProgressNotifier;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.item.Track;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * The service is started and never bound; its fields are shared with the inner DownloadTask, which
 * reaches them through the enclosing instance.
 */
public class TrackDownloadService extends Service {

    /**
     * Replaced with a new instance on every showForegroundNotification call; each use opens it
     * around a single query or update and closes it again.
     */
    public TrackDatabase database;

    /**
     * Static so it outlives a single start request: each start overwrites it, and both the stop
     * action and onPostExecute compare against the most recently started task.
     */
    public static DownloadTask downloadTask;

    public NotificationManager notificationManager;
    /**
     * Holds the title, the cancel action and the progress state of the foreground notification
     * built in showForegroundNotification.
     */
    public NotificationCompat.Builder notificationBuilder;

    /**
     * Keeps the CPU awake during a download with the screen off; it is released only by shutdown
     * or by its timeout.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * Tears the service down after a download ends or is cancelled. Release throws if the lock is
     * no longer held, for instance after its 10 minute timeout, so that error is caught and the
     * service still leaves the foreground, removing its notification, and stops.
     */
    public static void shutdown(TrackDownloadService service) {
        try {
            service.wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        service.stopForeground(true);
        service.stopSelf();
    }

    /**
     * Creates the database and wake lock, builds the channel and ongoing notification, and puts
     * the service in the foreground. onStartCommand relies on the database created here, so this
     * must run before a start command is handled.
     */
    public final void showForegroundNotification() {
        database = new TrackDatabase(this);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // One lock serves the service until shutdown releases it, so a new one is made only when
        // none is held. The 600000 ms (10 minute) timeout lets the system drop the lock even if
        // shutdown is never reached.
        if (wakeLock == null || !wakeLock.isHeld()) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TrackDownloadService.class.getName());
            wakeLock.acquire(600000);
        }

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from Android O; the channel is created once and found by its id on
        // later calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("gonahan_kabireh_download_channel") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("gonahan_kabireh_download_channel", "Gonahan Kabireh Download Control", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Gonahan Kabireh Download Control");
                notificationChannel.setShowBadge(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        notificationBuilder = new NotificationCompat.Builder(this, "gonahan_kabireh_download_channel");

        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        notificationBuilder.setContentTitle(getString(R.string.loading));
        notificationBuilder.setContentText(getString(R.string.wait));
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setChannelId("gonahan_kabireh_download_channel");

        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // If the notification is posted again with new progress, this keeps it from sounding or
        // vibrating each time.
        notificationBuilder.setOnlyAlertOnce(true);

        {
            // The cancel button is a PendingIntent that starts this service with the stop action,
            // which onStartCommand routes to downloadTask.cancel. Request code 1 with
            // FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent.
            String title = getString(R.string.cancel);

            Intent stopIntent = new Intent(getApplicationContext(), TrackDownloadService.class);
            stopIntent.setAction("DownloadService: Stop Track Downloading");

            PendingIntent stopPendingIntent = PendingIntent.getService(getApplicationContext(), 1, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_close_black_24dp, title, stopPendingIntent).build();

            notificationBuilder.addAction(action);
        }

        notificationBuilder.setWhen(System.currentTimeMillis());

        // The bar stays indeterminate until a percentage arrives; the maximum of 100 matches the
        // percentages computed in doInBackground.
        notificationBuilder.setProgress(100, 0, true);

        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // Id 220 names the foreground notification, so repeated calls update the same notification
        // instead of adding another.
        startForeground(220, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients only send start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request as well as in onCreate, so startForeground is called for
        // each start. Each call also replaces database with a new instance.
        showForegroundNotification();
        // A START_STICKY restart can deliver a null intent; in that case only the notification is
        // shown and no task starts.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "DownloadService: Start Service":

                    // getInt returns 0 when the trackId key is absent.
                    if (intent.getExtras() != null) {

                        database.openDatabase();
                        Track track = database.getTrackById(intent.getExtras().getInt("trackId"));
                        database.closeDatabase();

                        // AsyncTask.execute runs tasks one after another, so a second track waits
                        // until the first is done, while the static field already points at the
                        // newest task.
                        downloadTask = new DownloadTask();
                        downloadTask.execute(track);
                    }

                    break;

                case "DownloadService: Stop Track Downloading":

                    if (downloadTask != null) {
                        // Only a running task is cancelled; a task still waiting behind another is
                        // left alone. cancel(true) interrupts the worker and sets the flag that
                        // the read loop checks.
                        if (downloadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                            downloadTask.cancel(true);
                        }
                    }

                    break;
            }
        }

        return START_STICKY;
    }

    /**
     * Downloads the given Track and reports progress as an Integer percentage. A null result from
     * doInBackground means success; any other string is an error or cancel message.
     */
    public class DownloadTask extends AsyncTask<Track, Integer, String> {
        // The service that runs this task, read by ProgressNotifier
        public final TrackDownloadService outer = TrackDownloadService.this;
        /**
         * Set in doInBackground and used again to delete a partial file on cancel.
         */
        public String fileName;

        public long startTime;
        /**
         * Milliseconds since startTime; notification updates are held back until this exceeds 500.
         */
        public long elapsedSinceUpdate = 0;

        public Track track;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Track... tracks) {
            // Only the first track passed to execute is downloaded. Its id fills the file name, so
            // track 7 is saved as file7.mp3.
            track = tracks[0];
            fileName = String.format("file%s.mp3", track.getId());

            // Builds the Retrofit client for the base URL and creates the API proxy
            ApiService apiService = new Retrofit.Builder().baseUrl("http://media-host.example/").build().create(ApiService.class);

            Call<ResponseBody> call = apiService.fetch(track.getUrl());

            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                // Runs the request synchronously on the worker thread. Retrofit gives a null body
                // for a non-success response, so contentLength then throws and the generic catch
                // reports the error.
                ResponseBody body = call.execute().body();

                byte[] buffer = new byte[1024 * 4];
                int bufferLength;
                long totalSize = body.contentLength();
                long total = 0;

                inputStream = new BufferedInputStream(body.byteStream(), 8192);

                // MODE_PRIVATE replaces any existing file of the same name, so a repeated download
                // starts from an empty file.
                fileOutputStream = openFileOutput(fileName, Context.MODE_PRIVATE);

                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    // Checked once per 4 KB chunk. After a cancel, AsyncTask calls
                    // onCancelled(String) instead of onPostExecute, and the finally block still
                    // closes both streams.
                    if (isCancelled()) {
                        call.cancel();
                        return getString(R.string.download_cancel);
                    }

                    total += bufferLength;
                    // Multiplying in long before the cast avoids int overflow. For example,
                    // 2,000,000 of 4,000,000 bytes gives 200,000,000 / 4,000,000 = 50. Without a
                    // known length (-1 or 0) no percentage is published.
                    if (totalSize > 0)
                        publishProgress((int) ((total * 100) / totalSize));
                    fileOutputStream.write(buffer, 0, bufferLength);
                }

                // On the normal path the streams are closed here. The finally block closes them
                // again, which has no further effect, and also covers early returns and
                // exceptions.
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
            } catch (IOException io) {
                io.printStackTrace();
                // Any non-null return is treated as failure by onPostExecute, and the message is
                // shown as a toast; an exception without a message still returns a text.
                return io.getLocalizedMessage() != null ? io.getLocalizedMessage() : getString(R.string.error_occurred);
            } catch (Exception e) {
                e.printStackTrace();
                return e.getLocalizedMessage() != null ? e.getLocalizedMessage() : getString(R.string.error_occurred);
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ignored) {
                }
            }
            // A null return tells onPostExecute the download completed.
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // While elapsedSinceUpdate is 500 or less, a call only records the time passed since
            // startTime. After that, each percentage is posted to the main looper as a
            // ProgressNotifier built from this task and the values.
            if (elapsedSinceUpdate > 500) {
                new Handler(Looper.getMainLooper()).post(new ProgressNotifier(this, values));
            } else {
                Date now = new Date();
                elapsedSinceUpdate = now.getTime() - startTime;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            Intent intent;

            // setFileName stores the status text for the track, and the broadcast reports the
            // outcome together with its trackId.
            if (result == null) {
                database.openDatabase();
                database.setFileName(track.getId(), "Download Complete");
                database.closeDatabase();

                intent = new Intent();
                intent.setAction("Download Status Changed");
                intent.putExtra("resultString", "OK");
            } else {
                // onPostExecute runs on the main thread, so the toast can be shown directly.
                Toast.makeText(TrackDownloadService.this, result, Toast.LENGTH_SHORT).show();

                database.openDatabase();
                database.setFileName(track.getId(), "Download Not Complete");
                database.closeDatabase();

                intent = new Intent();
                intent.setAction("Download Status Changed");
                intent.putExtra("resultString", "Error");
            }
            intent.putExtra("trackId", track.getId());
            sendBroadcast(intent);

            // Sent after every outcome, with no extras.
            Intent playingStatusChangedIntent = new Intent();
            playingStatusChangedIntent.setAction("Playing Status Changed");
            sendBroadcast(playingStatusChangedIntent);

            // Stops the whole service once this task ends, unless a newer task is still queued or
            // running.
            if (downloadTask == this)
                shutdown(TrackDownloadService.this);
        }

        /**
         * Holds the same steps as onCancelled(String). AsyncTask calls the String form after a
         * cancel, and that override does not lead here.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();

            database.openDatabase();
            database.setFileName(track.getId(), "Download Not Complete");
            database.closeDatabase();

            // The exists check covers a cancel that happens before openFileOutput created the
            // file.
            if (getFileStreamPath(fileName).exists()) {
                deleteFile(fileName);
            }

            Toast.makeText(TrackDownloadService.this, R.string.download_cancel, Toast.LENGTH_LONG).show();

            Intent intent = new Intent();
            intent.setAction("Download Status Changed");
            intent.putExtra("resultString", "Cancel");
            intent.putExtra("trackId", track.getId());
            sendBroadcast(intent);

            Intent playingStatusChangedIntent = new Intent();
            playingStatusChangedIntent.setAction("Playing Status Changed");
            sendBroadcast(playingStatusChangedIntent);

            shutdown(TrackDownloadService.this);
        }

        @Override
        public void onCancelled(String result) {
            // The inherited onCancelled(String) would call the no-argument onCancelled() above and
            // repeat every step below, so it is not called.

            database.openDatabase();
            database.setFileName(track.getId(), "Download Not Complete");
            database.closeDatabase();

            // Deletes the partly written file, so a cancelled track leaves no truncated MP3
            // behind.
            if (getFileStreamPath(fileName).exists()) {
                deleteFile(fileName);
            }

            Toast.makeText(TrackDownloadService.this, R.string.download_cancel, Toast.LENGTH_LONG).show();

            Intent intent = new Intent();
            intent.setAction("Download Status Changed");
            intent.putExtra("resultString", "Cancel");
            intent.putExtra("trackId", track.getId());
            sendBroadcast(intent);

            Intent playingStatusChangedIntent = new Intent();
            playingStatusChangedIntent.setAction("Playing Status Changed");
            sendBroadcast(playingStatusChangedIntent);

            // Unlike the success path, a cancel stops the service whatever downloadTask currently
            // points to.
            shutdown(TrackDownloadService.this);
        }
    }
}
