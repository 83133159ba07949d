package com.ps.theme.pro.ui.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class LBEActivity extends AppCompatActivity {
}
