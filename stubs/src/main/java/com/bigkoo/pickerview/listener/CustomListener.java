/*
 * Stand-in for the option picker library (com.bigkoo.pickerview, 3.x API), which no registry
 * serves: only the members the app calls. Written here from the app's calls.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Called once with the inflated custom layout, so the app can wire its own buttons.
 */
public interface CustomListener {
    void customLayout(View v);
}
