/*
 * Lets a user request a password reset by email. A button click checks that the entered text is
 * non-empty, passes it to the engine's store, and reports the outcome in a modal dialog. Error and
 * info dialogs are both shown under the tag "modalDialog". The dialog button listener dismisses a
 * dialog only when it is the one currently registered under that tag.
 */
package com.solvelin.Solvelin;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.engine.Store;
import com.solvelin.Solvelin.model.LoginResponse;

public class ResetPasswdActivity extends SolvelinActivity implements
		SolvelinDialogFragment.OnDialogButtonClickedListener {

	private static final String TAG = ResetPasswdActivity.class.getName();

	@Override
	public void onDialogButtonClicked(DialogFragment dialog, int result) {
		// Finds the dialog currently registered under the shared tag, so a click coming from any
		// other dialog instance is ignored.
		DialogFragment shownFragment = (DialogFragment) getSupportFragmentManager()
				.findFragmentByTag("modalDialog");
		if (shownFragment == dialog) {
			dialog.dismiss();
		}
	}

	/**
	 * Shows a generic error dialog with one neutral OK button, using the same tag that
	 * onDialogButtonClicked looks up.
	 */
	public void showError(String header, String error) {
		new SolvelinDialogFragment.Builder()
				.setDialogType(SolvelinDialogFragment.DialogType.GENERIC_ERROR).setMessage(error)
				.setTitle(header).setNeutralButton("OK").create()
				.show(getSupportFragmentManager(),
						"modalDialog");
	}
	
	/**
	 * Same as showError but with the UNKNOWN dialog type, used to report success.
	 */
	public void showInfo(String header, String info) {
		new SolvelinDialogFragment.Builder()
				.setDialogType(SolvelinDialogFragment.DialogType.UNKNOWN).setMessage(info)
				.setTitle(header).setNeutralButton("OK").create()
				.show(getSupportFragmentManager(),
						"modalDialog");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_passwd);
		final EditText username = (EditText) findViewById(R.id.new_passwd_username);
		Button resetPasswd = (Button) findViewById(R.id.new_passwd);
		resetPasswd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = username.getText().toString();
				// An empty field shows an error and returns before any request reaches the store.
				if (email == null || email.length() == 0) {
					showError(
							getString(R.string.reset_passwd_header),
							getString(R.string.reset_passwd_empty)
					);
					return;
				}
				SolvelinEngine.getEngine().getStore().resetPassword(email, new Store.StoreCallback<String, LoginResponse>() {

					@Override
					public void dataAvailable(String key, LoginResponse value) {
						// A response arrived, and its success flag alone decides between the info
						// dialog and the failure dialog.
						if (value.isSuccess()) {
							showInfo(
									getString(R.string.reset_passwd_header),
									getString(R.string.reset_passwd_ok)
							);
						}
						else {
							showError(
									getString(R.string.reset_passwd_header),
									getString(R.string.reset_passwd_fail)
							);
						}
					}

					@Override
					public void noData(String key) {
						showError(
								getString(R.string.reset_passwd_header),
								getString(R.string.reset_passwd_fail)
						);							
					}
					
				});
			}
		});
		
	}

}
