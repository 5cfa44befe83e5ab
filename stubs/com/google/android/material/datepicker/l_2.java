/*
 * Stand-in: the smallest declaration of Material's date-picker fragment internals (the day/year
 * selector toggle) that a library branch of app.listeners.ViewClickListener2 reaches.
 */
package com.google.android.material.datepicker;

import android.view.View;

import androidx.fragment.app.Fragment;

public class l_2 extends Fragment {
    public int e;
    public View g;
    public View h;

    public void k(int selector) {
        this.e = selector;
    }
}
