package com.minetix.zhaofei.miniqupaiplus;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog of which at most one is shown at a time; the recorder asks whether it is
 * showing and dismisses it when a recording completes.
 */
public class CustomProgressDialog extends ProgressDialog {
	private static CustomProgressDialog sShown;

	public CustomProgressDialog(Context context) {
		super(context);
	}

	@Override
	public void show() {
		// Dismisses whichever dialog is tracked, this one included, so at most one shows.
		stop();
		super.show();
		sShown = this;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Only the tracked dialog clears the slot. Dismissing an older one must not forget the
		// dialog still shown.
		if (sShown == this) {
			sShown = null;
		}
	}

	public static boolean showing() {
		return sShown != null && sShown.isShowing();
	}

	public static void stop() {
		if (sShown != null) {
			sShown.dismiss();
		}
	}
}
