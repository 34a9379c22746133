/*
 * Gives a button a bold font from the app's assets; every constructor calls super first, then
 * overrides any typeface set in the layout.
 */
package ir.tortetra.gonahankabire.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class VazirBoldButton extends AppCompatButton {
    public VazirBoldButton(Context context) {
        super(context);
        applyBoldFont(context);
    }
    public VazirBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBoldFont(context);

    }
    public VazirBoldButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBoldFont(context);
    }
    /**
     * Final, since the constructors call it before any subclass fields exist.
     */
    public final void applyBoldFont(Context context)
    {
        // Loads the font by asset path for each new button; a missing file throws during
        // construction.
        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Sahel-Bold-FD.ttf");
        setTypeface(boldFont);
    }
}
