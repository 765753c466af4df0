package com.solvelin.Solvelin;

import android.support.v4.app.FragmentActivity;

/**
 * The base of the app's activities.
 */
public class SolvelinActivity extends FragmentActivity {
}
