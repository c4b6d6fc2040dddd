/*
 * Two answers of a dialog: its confirm button, or cancelling it.
 */
package com.lanrato.riversdk.core.callback;

public interface OnBtnClickListener {

    void onConfirm();

    void onCancel();
}
