/*
 * Same two-button contract, except the right button also passes two counts, both as strings.
 */
package almefen.ecarinsusale.utils;

import android.app.Dialog;

/**
 * 漆面/钣金数量弹框的按钮：确定时带回实际修复数与自费数
 */
public interface CustomDialogQMorBjClickListener {
    void leftButtonOnClickListener(Dialog dialog);

    void rightButtonOnClickListener(Dialog dialog, String actualcnt, String paycnt);
}
