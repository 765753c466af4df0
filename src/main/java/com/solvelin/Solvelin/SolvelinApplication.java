/*
 * Creates the shared SolvelinEngine when the process starts, before any activity runs.
 */
package com.solvelin.Solvelin;

import android.app.Application;

import com.solvelin.Solvelin.engine.SolvelinEngine;

public class SolvelinApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SolvelinEngine.create(this);
	}
}
