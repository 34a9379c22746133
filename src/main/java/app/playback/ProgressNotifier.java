package app.playback;

import androidx.core.app.NotificationCompat;

import ir.tortetra.gonahankabire.service.TrackDownloadService;

public class ProgressNotifier implements Runnable {
    public final TrackDownloadService.DownloadTask task;
    public final Integer[] progress;

    public ProgressNotifier(TrackDownloadService.DownloadTask task, Integer[] progress) {
        this.task = task;
        this.progress = progress;
    }

    @Override
    public void run() {
        NotificationCompat.Builder notificationBuilder = task.outer.notificationBuilder;
        // The maximum is 100, so progress[0] is a percentage; for example, 42 shows 42%.
        notificationBuilder.setProgress(100, progress[0], false);
        notificationBuilder.setContentTitle(task.track.getName());
        notificationBuilder.setContentText(task.track.getCategory());
        // The fixed id 220 makes each update replace the same notification.
        task.outer.notificationManager.notify(220, task.outer.notificationBuilder.build());

        // Both counters are reset after each posted update, so the next interval counts from now.
        task.startTime = System.currentTimeMillis();
        task.elapsedSinceUpdate = 0;
    }
}
