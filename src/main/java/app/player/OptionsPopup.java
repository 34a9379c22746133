/*
 * Builds the player's options popup: a vertical list inside a PopupWindow. Skip intro and auto
 * next are read from the default shared preferences, and playback speed counts as fast above 1.0.
 * Each becomes an OptionInMenu with an id (1, 2, 3), an icon and the label for the action a tap
 * would take. The speed item is added only on Android M and later, so the list holds two or three
 * items. OptionAdapter takes its row count from this list but reads the checkbox state from
 * PlayerSettings by position.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.item.OptionInMenu;

import java.util.ArrayList;

public class OptionsPopup extends PopupWindow {

    public Context context;
    public OptionAdapter adapter;

    public OptionsPopup(Context context) {
        super(context);

        this.context = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        TrackDatabase trackDatabase = new TrackDatabase(this.context);
        // Missing keys default to off, so a fresh install shows the _on labels for both switches.
        boolean skipIntro = preferences.getBoolean("skipIntro", false);
        boolean autoNext = preferences.getBoolean("autoNext", false);
        // fastSpeed is true only when the stored speed exceeds 1.0, e.g. 1.5.
        boolean fastSpeed = preferences.getFloat("playerSpeed", 1.0f) > 1.0f;
        View popupView = LayoutInflater.from(this.context).inflate(R.layout.popup_menu_layout, null);

        RecyclerView popupRecycler = popupView.findViewById(R.id.popup_recycler);
        popupRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager
                (this.context, LinearLayoutManager.VERTICAL, false);
        popupRecycler.setLayoutManager(linearLayoutManager);

        OptionInMenu skipIntroOption;
        // The label offers the opposite of the current state: with skip intro off, the row shows
        // the skip_intro_on string.
        if (!skipIntro) skipIntroOption = new OptionInMenu(1, R.drawable.button_skip_intro, R.string.skip_intro_on);
        else skipIntroOption = new OptionInMenu(1, R.drawable.button_skip_intro, R.string.skip_intro_off);

        OptionInMenu autoNextOption;
        if (!autoNext) autoNextOption = new OptionInMenu(2, R.drawable.button_auto_next, R.string.auto_next_on);
        else autoNextOption = new OptionInMenu(2, R.drawable.button_auto_next, R.string.auto_next_off);

        OptionInMenu speedOption;
        if (!fastSpeed) speedOption = new OptionInMenu(3, R.drawable.button_speed, R.string.speed_on);
        else speedOption = new OptionInMenu(3, R.drawable.button_speed, R.string.speed_off);

        ArrayList<OptionInMenu> options = new ArrayList<>();
        options.add(skipIntroOption);
        options.add(autoNextOption);
        // Below Android M the speed item is left out, because OptionClickListener can only change
        // speed through PlaybackParams from M onward.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) options.add(speedOption);
        adapter = new OptionAdapter(this.context, options);
        popupRecycler.setAdapter(adapter);

        // The popup's content is the inflated layout holding the recycler, which is fully set up
        // before it is attached here.
        setContentView(popupView);
    }
}
