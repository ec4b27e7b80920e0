/*
 * Wheel callback that passes the current item, current weight, a minimum weight and a boolean
 * flag.
 */
package almefen.ecarinsusale.wheelview;

public interface OnWheelCallBack {
    void onWheelCallBack(int currentItem, int currentWeight, int minWeitgh, boolean is_xunhuan);
}
