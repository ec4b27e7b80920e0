/*
 * Callback contract that passes the clicked control's id plus any number of extra values.
 */
package almefen.ecarinsusale.utils;

/**
 * 弹框中被点击的控件 id 与弹框等参数的回调
 */
public interface BackCall {
    void deal(int id, Object... params);
}
