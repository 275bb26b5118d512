/*
 * Switch preference type used for the blog filter switches; all three constructors pass their
 * arguments unchanged to SwitchPreference and add no behaviour.
 */
package com.drarivex.android;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class SwitchPref extends SwitchPreference {
    public SwitchPref(Context context) {
        super(context);
    }

    public SwitchPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPref(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
