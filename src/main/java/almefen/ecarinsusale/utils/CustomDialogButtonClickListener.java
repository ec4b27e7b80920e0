/*
 * Two-button dialog callbacks; each one receives the dialog whose button was pressed.
 */
package almefen.ecarinsusale.utils;

import android.app.Dialog;

/**
 * 弹框左右按钮的点击
 */
public interface CustomDialogButtonClickListener {
    void leftButtonOnClickListener(Dialog dialog);

    void rightButtonOnClickListener(Dialog dialog);
}
