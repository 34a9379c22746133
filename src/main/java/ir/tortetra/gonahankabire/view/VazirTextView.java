/*
 * Shows text in the regular-weight asset font, applied by every constructor once the superclass
 * has set up attributes, overriding any layout typeface.
 */
package ir.tortetra.gonahankabire.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class VazirTextView extends AppCompatTextView {
    public VazirTextView(Context context) {
        super(context);
        applyFont(context);
    }
    public VazirTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public VazirTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    public final void applyFont(Context context)
    {
        // Loaded by asset path on each construction; a missing file throws, so the view cannot be
        // built.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Sahel-FD.ttf");
        setTypeface(font);
    }
}
