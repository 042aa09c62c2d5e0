/*
 * Dialog that asks for an email to reset a password. Reset passes the typed text to the host's
 * onResetPasswordClick, and Cancel calls onCancelClick. Both calls pass this fragment so the host
 * can dismiss it or tell dialogs apart. The host becomes the listener in onAttach and is dropped
 * in onDetach.
 */
package com.belvarex.android.coolfm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

public class ForgotPasswordDialogFragment extends DialogFragment {
	private static final String TAG = ForgotPasswordDialogFragment.class.getSimpleName();

	private EditText mEmailET;
	private ForgotPasswordDialogListener mListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_forgot_password, null);
		mEmailET = (EditText) view.findViewById(R.id.email);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.forgot_password)
				.setView(view)
				.setPositiveButton(R.string.reset,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								Log.i(TAG, "Reset clicked.");
								// The email is passed exactly as typed, even when empty; any
								// checking is left to the listener.
								mListener.onResetPasswordClick(
										ForgotPasswordDialogFragment.this,
										mEmailET.getText().toString());
							}

						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								Log.i(TAG, "Cancel clicked.");
								mListener.onCancelClick(ForgotPasswordDialogFragment.this);
							}

						});
		return builder.create();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mListener = (ForgotPasswordDialogListener) context;
		} catch (ClassCastException e) {
			// Rethrown with a message that names the host, so a host lacking the interface fails
			// at attach with a clear cause.
			throw new ClassCastException(context.toString()
					+ " must implement ForgotPasswordDialogListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface ForgotPasswordDialogListener {
		void onResetPasswordClick(DialogFragment dialog, String email);

		void onCancelClick(DialogFragment dialog);
	}
}
