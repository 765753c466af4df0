/*
 * Splash screen that reports app start, asks the store for the client record and, after a fixed
 * 5000 ms delay, opens WelcomeActivity. If the client record says it is blocked, clientFlagRaised
 * is set and a non-cancelable dialog shows the record's message. That dialog's OK button finishes
 * the activity, and the delayed navigation then does nothing. If a user is signed in, the favorite
 * team is also sent during startup.
 */
package com.solvelin.Solvelin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.engine.Store;
import com.solvelin.Solvelin.model.Client;
import com.solvelin.Solvelin.model.ViewStatistics;

public class SplashActivity extends SolvelinActivity {

	private static final String TAG = SplashActivity.class.getName();

	/**
	 * Set only by the blocked-client callback and checked when the delay expires, so a blocked
	 * client never reaches the main view.
	 */
	private boolean clientFlagRaised = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        SolvelinEngine.getEngine().sendViewStatistics(
        		ViewStatistics.ViewTransition.AppStart,
        		ViewStatistics.Action.NoAction,
        		SolvelinEngine.getEngine().getUuid()
        	);
        
        SolvelinEngine.getEngine().getStore().getClient(new Store.StoreCallback<Object, Client>() {

			@Override
			public void dataAvailable(Object key, Client value) {
				if (value.isBlocked()) {
					clientFlagRaised = true;
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SplashActivity.this);
					dialogBuilder.setMessage(value.getMessage());
					dialogBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SplashActivity.this.finish();
						}
					});
					// Not cancelable, so OK, which finishes the activity, is the only way out.
					dialogBuilder.setCancelable(false);
					dialogBuilder.show();
				}
			}
		});
        
        if (SolvelinEngine.getEngine().getUser() != null) {
        	SolvelinEngine.getEngine().sendFavoriteTeam();
        }
    	// Started right away rather than after the client reply, so the 5-second wait runs
    	// alongside the store request.
    	startTimeout();
    }
    
    private void startTimeout() {
    	View v = findViewById(R.id.splash);
    	// Posted on the splash view, so the runnable runs on the UI thread after 5000 ms.
    	v.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Navigation is skipped when the client is blocked or the activity is already
				// finishing.
				if (!clientFlagRaised && !isFinishing()) {
					gotoMainView();
				}
			}
		}, 5000);
    }
    
    private void gotoMainView() {
    	Intent mainActivity = new Intent(getApplicationContext(), WelcomeActivity.class);
    	SolvelinEngine.getEngine().startActivity(mainActivity, this, WelcomeActivity.class);
    	            	
    	// Finishing after the start keeps the splash out of the back stack.
    	finish();
    }
}
