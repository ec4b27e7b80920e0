package almefen.ecarinsusale.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() is called whenever the wheel is starting to scroll.
 * <p>The onScrollingFinished() is called when the wheel scrolling ends.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
