/*
 * Starts playback of the tapped row's track through the player service that the owning
 * TracksFragment holds while bound.
 */
package app.tracks;

import android.view.View;

import ir.tortetra.gonahankabire.item.Track;
import ir.tortetra.gonahankabire.service.PlayerNotificationService;

public class TrackListClickListener implements View.OnClickListener {

    public final TracksFragment.TrackAdapter adapter;
    public final Track track;

    public TrackListClickListener(TracksFragment.TrackAdapter adapter, Track track) {
        this.adapter = adapter;
        this.track = track;
    }

    @Override
    public void onClick(View v) {
        PlayerNotificationService playerService = adapter.fragment.playerService;
        // Before the service connects, playerService is null and the tap is ignored.
        if (playerService != null) {
            playerService.startTrack(track);
        }
    }
}
