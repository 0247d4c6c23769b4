/*
 * Callback with one method per dialog button: OK and cancel.
 */
package com.torvavia.interfaces;

/**
 * Dialog按钮点击事件
 * 
 */
public interface OnDialogBtnClickListener {
	void onDialogBtnOkClick();

	void onDialogBtnCancelClick();

}
