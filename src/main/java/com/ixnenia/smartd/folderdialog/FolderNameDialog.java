package com.ixnenia.smartd.folderdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnenia.smartd.rgb_lighting.R;

/**
 * Asks for a folder name. Subclasses decide which names are accepted through validateName(), and
 * the listener receives only names that pass it.
 */
public abstract class FolderNameDialog extends DialogFragment {
	private OnFolderNameListener listener = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Set the listener that will be called when the user selects a new folder
	 * name.
	 */
	public void setListener(OnFolderNameListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the folder name the user entered.
	 */
	public interface OnFolderNameListener {
		/**
		 * Called when the user selects a new folder name. This is called before
		 * the dialog is dismissed.
		 */
		void onFolderNameEntered(String name);
	}

	/**
	 * Implement this to validate the folder name. The OK button is only enabled
	 * if validateName() returns true.
	 */
	protected abstract boolean validateName(String name);

	/**
	 * Creates the dialog.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setView(R.layout.nnf_dialog_folder_name).setTitle(R.string.nnf_new_folder)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, null);
		final AlertDialog dialog = builder.create();
		// Listeners are attached in the show callback so that the edit text from the inflated
		// layout can be found.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface di) {
				final AlertDialog alertDialog = (AlertDialog) di;
				// The dialog has been shown. Configure the event listeners.
				final EditText text = (EditText) alertDialog.findViewById(R.id.edit_text);
				alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.cancel();
					}
				});
				final Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				// Disabled until the text watcher sees a name that validateName() accepts.
				button.setEnabled(false);
				// The listener is set after the dialog is built, so a rejected name keeps the
				// dialog open. The listener is notified before dismiss.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String name = text.getText().toString();
						// Checked again on click, so a name is delivered only if it validates at
						// that moment.
						if (validateName(name)) {
							if (listener != null) {
								listener.onFolderNameEntered(name);
							}
							alertDialog.dismiss();
						}
					}
				});
				text.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						button.setEnabled(validateName(s.toString()));
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
				});
			}
		});
		return dialog;
	}
}
