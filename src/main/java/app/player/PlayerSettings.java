package app.player;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PlayerSettings {

    public SharedPreferences prefs;
    public TrackDatabase database;

    public String lastTrackIdKey = "lastTrackId";
    public String lastTrackPosKey = "lastTrackIdPos";
    public String playerSpeedKey = "playerSpeed";
    public String skipIntroKey = "skipIntro";
    public String autoNextKey = "autoNext";

    public PlayerSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        database = new TrackDatabase(context);
    }

    public boolean isAutoNext() {
        return prefs.getBoolean(autoNextKey, false);
    }

    public int getLastTrackId() {
        return prefs.getInt(lastTrackIdKey, 0);
    }

    public float getPlayerSpeed() {
        return prefs.getFloat(playerSpeedKey, 1);
    }

    public boolean isSkipIntro() {
        return prefs.getBoolean(skipIntroKey, false);
    }

    public void setSkipIntro(boolean skipIntro) {
        prefs.edit().putBoolean(skipIntroKey, skipIntro).apply();
    }

    public void setAutoNext(boolean autoNext) {
        prefs.edit().putBoolean(autoNextKey, autoNext).apply();
    }

    public void setPlayerSpeed(float speed) {
        prefs.edit().putFloat(playerSpeedKey, speed).apply();
    }

    /**
     * Saves the last track and position to preferences, then writes a derived position into that
     * track's row in the Tracks table.
     */
    public void savePosition(int trackId, long pos) {
        // Each key is committed by its own apply(), so a reader can briefly see the new track id
        // with the old position.
        prefs.edit().putInt(lastTrackIdKey, trackId).apply();
        prefs.edit().putLong(lastTrackPosKey, pos).apply();

        database.openDatabase();
        // The track's state column keeps the position minus ten seconds
        ContentValues values = new ContentValues();
        // For example, a position of 65000 ms stores 55000; anything under 10000 ms stores a
        // negative value.
        values.put(database.stateColumn, pos - 1000 * 10);
        database.database.update("Tracks", values, database.idColumn + "=?", new String[]{String.valueOf(trackId)});
        database.closeDatabase();
    }
}
