/*
 * Forwards straight to LoginActivity and finishes at once, so this screen never stays on the back
 * stack.
 */
package com.solvelin.Solvelin;

import android.content.Intent;
import android.os.Bundle;

import com.solvelin.Solvelin.engine.SolvelinEngine;

/**
 * Passes the start on to LoginActivity.
 */
public class WelcomeActivity extends SolvelinActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SolvelinEngine.getEngine().startActivity(new Intent(this, LoginActivity.class), this, LoginActivity.class);
		finish();
	}
}
