/*
 * Fragments shown in MainActivity get their host already cast to MainActivity.
 */
package com.solvelin.Solvelin;

import android.support.v4.app.Fragment;

/**
 * A tab of MainActivity.
 */
public class SolvelinFragment extends Fragment {

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}
}
