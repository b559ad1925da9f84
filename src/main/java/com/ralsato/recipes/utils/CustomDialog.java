/*
 * Builds a message dialog from the app's dialog layout. Builder only stores texts and listeners,
 * and create() makes the dialog, inflates the layout, fills the title and message views and wires
 * each button through setUpButton.
 */
package com.ralsato.recipes.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralsato.recipes.R;

/**
 * A dialog with the app's own layout: a title, a message and up to two buttons, built with
 * CustomDialog.Builder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Collects the texts and listeners; a button with no text set is hidden. Buttons do not close
	 * the dialog themselves: their listeners do, with dialog.cancel().
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonListener;
		private DialogInterface.OnClickListener negativeButtonListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// This must come before setContentView, since requestWindowFeature cannot be called
			// once content has been set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog, null);
			dialog.setContentView(layout);

			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			// The BUTTON_POSITIVE or BUTTON_NEGATIVE constant goes to the listener as which, so
			// one listener can serve both buttons.
			setUpButton((Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonListener, dialog, DialogInterface.BUTTON_POSITIVE);
			setUpButton((Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonListener, dialog, DialogInterface.BUTTON_NEGATIVE);
			// The dialog is returned unshown, so the caller still has to call show().
			return dialog;
		}

		private void setUpButton(Button button, String text,
				final DialogInterface.OnClickListener listener, final CustomDialog dialog,
				final int which) {
			// GONE takes the button out of the layout, so a dialog with only a positive text shows
			// a single button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With a null listener a tap does nothing and the dialog stays open.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
