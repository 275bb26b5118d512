package com.drarivex.android.ui.main;

import androidx.lifecycle.ViewModel;

/**
 * Keeps the section number of a PlaceholderFragment: 1 to 4.
 */
public class PageViewModel extends ViewModel {
    private int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
