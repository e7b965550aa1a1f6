/*
 * Wraps an indeterminate ProgressDialog in a DialogFragment that cannot be cancelled, so only code
 * can close it.
 */
package com.eltalio.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bralavio.R;

/**
 * Modal progress message shown while signing in; the tasks of the sign-in chain dismiss it.
 */
public class ProgressDialogFragment extends DialogFragment {

	public ProgressDialogFragment() {
		// Set in the constructor so every instance is non-cancelable; Back and outside taps then
		// do nothing.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.loading_data));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
}
