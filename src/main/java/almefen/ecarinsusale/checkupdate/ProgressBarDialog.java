package almefen.ecarinsusale.checkupdate;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带横向进度条的下载对话框
 */
public class ProgressBarDialog extends ProgressDialog {

    public ProgressBarDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    /**
     * 是否显示“已下载/总大小”
     */
    public void setDisplayProgressNumber(boolean isDisplay) {
        setProgressNumberFormat(isDisplay ? "%1d/%2d" : null);
    }

    /** 总大小（字节） */
    public void setDMax(long max) {
        setMax((int) max);
    }

    /** 已下载（字节） */
    public void setDProgress(long progress) {
        setProgress((int) progress);
    }
}
