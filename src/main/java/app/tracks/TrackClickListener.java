/*
 * Click handler made for each bound row; on tap it asks the fragment's bound
 * PlayerNotificationService to start that row's track, and does nothing while no service is
 * connected.
 */
package app.tracks;

import android.view.View;

import ir.tortetra.gonahankabire.item.Track;
import ir.tortetra.gonahankabire.service.PlayerNotificationService;

public class TrackClickListener implements View.OnClickListener {

    public final PlaylistFragment.TrackAdapter adapter;
    public final Track track;

    public TrackClickListener(PlaylistFragment.TrackAdapter adapter, Track track) {
        this.adapter = adapter;
        this.track = track;
    }

    @Override
    public void onClick(View v) {
        PlayerNotificationService service = adapter.fragment.service;
        if (service != null)
            service.startTrack(track);
    }
}
