package com.ps.theme.pro.ui.base;

import android.support.v7.app.AppCompatActivity;

import ad.policy.FragmentHost;

/**
 * Base of the app's screens: an AppCompatActivity whose fragments controller holds the host of
 * its loaders.
 */
public class LBEActivity extends AppCompatActivity {

    public final FragmentController fragments = new FragmentController(new FragmentHost(this));

    /**
     * Holds the screen's FragmentHost, as the support library's FragmentController does.
     */
    public static class FragmentController {
        public final FragmentHost host;

        FragmentController(FragmentHost host) {
            this.host = host;
        }
    }
}
