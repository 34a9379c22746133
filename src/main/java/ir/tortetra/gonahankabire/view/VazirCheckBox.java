/*
 * Sets a check box's label font to the regular-weight asset font after the superclass constructor
 * has applied XML attributes, so the asset font replaces any typeface from them.
 */
package ir.tortetra.gonahankabire.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class VazirCheckBox extends AppCompatCheckBox {
    public VazirCheckBox(Context context) {
        super(context);
        applyFont(context);
    }
    public VazirCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public VazirCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * Final so a subclass cannot replace a step the constructors depend on.
     */
    public final void applyFont(Context context)
    {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Sahel-FD.ttf");
        setTypeface(font);
    }
}
