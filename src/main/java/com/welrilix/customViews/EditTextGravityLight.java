/*
 * EditText subclass that adds nothing; the three constructors forward to EditText so layouts can
 * inflate it with or without attributes and a default style.
 */
package com.welrilix.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Plain EditText used across the layouts.
 */
public class EditTextGravityLight extends EditText {

    public EditTextGravityLight(Context context) {
        super(context);
    }

    public EditTextGravityLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextGravityLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
