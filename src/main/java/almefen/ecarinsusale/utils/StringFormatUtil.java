/*
 * Builds a SpannableStringBuilder of the whole text and colors every non-overlapping match of the
 * highlight text with a color resource. Callers construct the object, call fillColor, then call
 * getResult. getResult returns null until fillColor has run.
 */
package almefen.ecarinsusale.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

/**
 * 文字标色：把整段文字中每一处要标色的文字设为指定颜色
 */
public class StringFormatUtil {

    private Context context;
    // 整段文字
    private String wholeStr;
    // 要标色的文字
    private String highlightStr;
    // 颜色资源id
    private int color;
    private SpannableStringBuilder spBuilder;

    public StringFormatUtil(Context context, String wholeStr, String highlightStr, int color) {
        this.context = context;
        this.wholeStr = wholeStr;
        this.highlightStr = highlightStr;
        this.color = color;
    }

    /**
     * 标色，返回自身
     */
    public StringFormatUtil fillColor() {
        spBuilder = new SpannableStringBuilder(wholeStr == null ? "" : wholeStr);
        // Blank whole text is returned without spans. An empty highlight must stop here, because
        // indexOf("") would return the same position each time and the loop below would never end.
        if (AbStrUtil.isEmpty(wholeStr) || highlightStr == null || highlightStr.length() == 0) {
            return this;
        }
        // color is a resource id, resolved to an actual color value here.
        int textColor = context.getResources().getColor(color);
        int start = wholeStr.indexOf(highlightStr);
        while (start >= 0) {
            int end = start + highlightStr.length();
            spBuilder.setSpan(new ForegroundColorSpan(textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes at the end of the previous match, so matches never overlap. For
            // example, "aa" in "aaaa" colors 0–2 and 2–4, but in "aaa" only 0–2.
            start = wholeStr.indexOf(highlightStr, end);
        }
        return this;
    }

    public SpannableStringBuilder getResult() {
        return spBuilder;
    }
}
