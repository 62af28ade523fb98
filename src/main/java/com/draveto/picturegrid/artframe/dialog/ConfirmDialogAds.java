/*
 * Builds a new MaterialDialog on each show call. The text and button labels are chosen from exit
 * when the dialog is built, while the single onAny callback reads exit and mIConfirm only when a
 * button is pressed. The callback passes the answer on to IConfirm.
 */
package com.draveto.picturegrid.artframe.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.draveto.picturegrid.artframe.R;

/**
 * The back-press confirmation. isExit(true): leave (onDone) or stay. isExit(false), for unsaved
 * work: save first (onDone) or leave without saving (onFinish); Back or a tap outside stays.
 */
public class ConfirmDialogAds {
	private final Activity activity;
	private boolean exit = true;
	private IConfirm mIConfirm;

	public ConfirmDialogAds(Activity activity) {
		this.activity = activity;
	}

	public void isExit(boolean exit) {
		this.exit = exit;
	}

	public void setmIConfirm(IConfirm mIConfirm) {
		this.mIConfirm = mIConfirm;
	}

	public void show() {
		new MaterialDialog.Builder(activity)
				.content(exit ? R.string.strConfirmExit : R.string.strConfirmSave)
				.positiveText(exit ? R.string.strExit : R.string.strSaveFirst)
				.negativeText(exit ? R.string.strStay : R.string.strLeaveNoSave)
				.onAny(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						if (mIConfirm == null) return;
						// With no listener set, every button just closes the dialog. In exit mode
						// the negative button calls nothing, so it only closes the dialog.
						if (which == DialogAction.POSITIVE) {
							mIConfirm.onDone();
						} else if (!exit) {
							mIConfirm.onFinish();
						}
					}
				})
				.show();
	}
}
