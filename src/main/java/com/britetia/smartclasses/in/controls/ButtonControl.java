/*
 * A button that loads its typeface from an asset under "fonts/", taking the file name from the
 * first attribute of the ViewControl styleable. Only the constructors that receive XML attributes
 * apply a font; the context-only one keeps the default. The public setCustomFont can also be
 * called directly with a full asset path, and its return value says whether the font loaded.
 */
package com.britetia.smartclasses.in.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatButton;

import com.britetia.smartclasses.in.R;

public class ButtonControl extends AppCompatButton {
    private static final String TAG = "Button";

    public ButtonControl(Context context) {
        super(context);
    }

    public ButtonControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCustomFont(context, attrs);
    }

    public ButtonControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewControl);
        // Index 0 is the first ViewControl attribute. If it is unset, getString returns null, the
        // path becomes "fonts/null", loading fails, and the default typeface stays.
        String customFont = typedArray.getString(0);
        setCustomFont(context, "fonts/" + customFont);
        // The TypedArray is recycled only after the font name has been read from it.
        typedArray.recycle();
    }

    public boolean setCustomFont(Context context, String asset) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(tf);
        return true;
    }
}
