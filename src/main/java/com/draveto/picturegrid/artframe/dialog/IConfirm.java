package com.draveto.picturegrid.artframe.dialog;

/** The answers of the back-press confirmation. */
public interface IConfirm {
	/** Exit / leave (isExit(true)), or save first (isExit(false)). */
	void onDone();

	/** Leave without saving (isExit(false) only). */
	void onFinish();
}
