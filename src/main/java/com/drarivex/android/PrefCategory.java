package com.drarivex.android;

import android.content.Context;
import android.preference.PreferenceCategory;

/**
 * PreferenceCategory subclass whose constructor only forwards, so a category can be built in code.
 */
public class PrefCategory extends PreferenceCategory {
    public PrefCategory(Context context) {
        super(context);
    }
}
