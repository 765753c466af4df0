/*
 * Carries title, message, button text and type in the fragment's arguments and builds an
 * AlertDialog from them. Builder setters only fill the Bundle, and create hands it to a new
 * fragment. The one neutral button reports back through the activity.
 */
package com.solvelin.Solvelin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A message dialog with one button, whose click goes to the hosting activity's
 * OnDialogButtonClickedListener.
 */
public class SolvelinDialogFragment extends DialogFragment {

	public enum DialogType {
		GENERIC_ERROR,
		UNKNOWN
	}

	public interface OnDialogButtonClickedListener {
		void onDialogButtonClicked(DialogFragment fragment, int button);
	}

	public static class Builder {

		/**
		 * Kept as the fragment's arguments, so the dialog can be rebuilt from them when the
		 * fragment is recreated.
		 */
		private final Bundle args = new Bundle();

		public Builder setDialogType(DialogType type) {
			args.putSerializable("type", type);
			return this;
		}

		public Builder setMessage(String message) {
			args.putString("message", message);
			return this;
		}

		public Builder setTitle(String title) {
			args.putString("title", title);
			return this;
		}

		public Builder setNeutralButton(String text) {
			args.putString("neutral", text);
			return this;
		}

		public SolvelinDialogFragment create() {
			SolvelinDialogFragment fragment = new SolvelinDialogFragment();
			fragment.setArguments(args);
			return fragment;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The alert icon is used only for GENERIC_ERROR; UNKNOWN or an unset type shows the info
		// icon.
		return new AlertDialog.Builder(getActivity())
				.setIcon(args.getSerializable("type") == DialogType.GENERIC_ERROR ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info)
				.setTitle(args.getString("title"))
				.setMessage(args.getString("message"))
				.setNeutralButton(args.getString("neutral"), new DialogInterface.OnClickListener() {
					// The hosting activity must implement OnDialogButtonClickedListener, or this
					// cast throws; which is the neutral button's constant.
					public void onClick(DialogInterface dialog, int which) {
						((OnDialogButtonClickedListener) getActivity()).onDialogButtonClicked(SolvelinDialogFragment.this, which);
					}
				})
				.create();
	}
}
