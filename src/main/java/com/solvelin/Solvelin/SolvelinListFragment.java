package com.solvelin.Solvelin;

import android.support.v4.app.ListFragment;

/**
 * A list tab of MainActivity.
 */
public class SolvelinListFragment extends ListFragment {

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}
}
