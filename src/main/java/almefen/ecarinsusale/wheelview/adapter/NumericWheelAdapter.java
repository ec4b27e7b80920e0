/*
 * Supplies a wheel with one TextView per integer from minValue to maxValue inclusive, each
 * optionally formatted and wrapped between a prefix and a suffix label. Item views are reused when
 * the wheel hands back a TextView and are built and styled once otherwise, while the two label
 * setters push a change to every registered observer so the wheel redraws with the new text.
 */
package almefen.ecarinsusale.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import almefen.ecarinsusale.R;
import almefen.ecarinsusale.utils.DisplayUtil;

/**
 * 数字滚轮适配器，显示 min 到 max 的数字，前后可加文字
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private Context context;
    private int minValue;
    private int maxValue;
    // 数字格式，如 "%02d"，为空时直接显示数字
    private String format;
    private String beforeLabel;
    private String label;
    /**
     * Observers registered by the wheel; both label setters notify every one of them, and
     * duplicates are kept, so an observer registered twice is told twice and must be unregistered
     * twice.
     */
    private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /**
     * 数字前面的文字
     */
    public void setBeforeLabel(String beforeLabel) {
        this.beforeLabel = beforeLabel;
        notifyDataChanged();
    }

    /**
     * 数字后面的文字
     */
    public void setLabel(String label) {
        this.label = label;
        notifyDataChanged();
    }

    @Override
    public int getItemsCount() {
        // Inclusive range, so minValue 1 and maxValue 12 give 12 items; a maxValue below minValue
        // yields 0 rather than a negative count.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Indices outside the range get null instead of a view, so callers must handle null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        // Index 4 with minValue 1 gives value 5, which String.format with "%02d" renders as "05";
        // with no format it is plain "5".
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        TextView view = getTextView(convertView);
        // A null label counts as empty text, so a prefix "No." with no suffix around value 5 shows
        // "No.5".
        view.setText((beforeLabel == null ? "" : beforeLabel) + text + (label == null ? "" : label));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView);
        view.setText("");
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /**
     * 通知滚轮数据已变
     */
    private void notifyDataChanged() {
        // Iterates over a copy so an observer that registers or unregisters inside onChanged
        // cannot cause a ConcurrentModificationException.
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
            observer.onChanged();
        }
    }

    private TextView getTextView(View convertView) {
        // Only a TextView is reused, keeping whatever styling it already has; null or any other
        // view gets a freshly styled one.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(context);
        int padding = DisplayUtil.dip2px(context, 8);
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        // 不用 setSingleLine：单行横向滚动的文字要等挂上窗口后的预绘制才移进视图，而条目视图从不挂上
        view.setMaxLines(1);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(context.getResources().getColor(R.color.text_main));
        return view;
    }
}
