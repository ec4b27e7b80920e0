package almefen.ecarinsusale.wheelview;

/**
 * 滚轮适配器
 */

public interface WheelAdapter {

    /**
     * 或集成条目数量
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 每个条目的内容
     * @param index the item index
     * @return the wheel item text
     */
    String getItem(int index);

    /**
     * 文本显示的最大宽度（汉字为宽度为2）
     *
     * @return the maximum length of item texts
     */
    int getMaximumLength();
}
