package almefen.ecarinsusale.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮适配器接口
 */
public interface WheelViewAdapter {

    /**
     * 滚轮高亮时条目数量
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     *
     * @param index 条目的索引
     * @param convertView 可重复使用的封装试图，或null
     * @param parent 滚轮试图
     *
     * @return 条目试图
     */
    View getItem(int index, View convertView, ViewGroup parent);


    /**
     * 未选中条目的样式
     * @param convertView the old view to reuse if possible. Note: You should check that this view
     *        is non-null and of an appropriate type before using. If it is not possible to convert
     *        this view to display the correct data, this method can create a new view.
     * @param parent 滚轮试图
     * @return item view
     */
    View getEmptyItem(View convertView, ViewGroup parent);


    /**
     * Takes a DataSetObserver to be told when item data changes; pair each registration with
     * unregisterDataSetObserver.
     */
    void registerDataSetObserver(DataSetObserver observer);


    /**
     * Remove an observer registered above once its wheel no longer shows this adapter.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
