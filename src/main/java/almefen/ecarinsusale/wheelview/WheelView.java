/*
 * Draws a vertical picker: the current item sits in the middle row between two divider lines, with
 * neighbors above and below. A drag moves a pixel offset, and every full row height of offset
 * turns into an item change. While dragging, the touch handler feeds doScroll directly. On
 * release, animationFrame drives either a Scroller fling or a short snap frame by frame on the
 * main looper, and a fling always ends in a snap, which ends in finishScrolling. currentItem and
 * scrollingOffset are the state every path updates, while itemHeight is a cache cleared whenever
 * the adapter or its data changes.
 */
package almefen.ecarinsusale.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import almefen.ecarinsusale.R;
import almefen.ecarinsusale.utils.DisplayUtil;
import almefen.ecarinsusale.wheelview.adapter.WheelViewAdapter;

/**
 * 竖直滚轮控件：显示当前条目上下共 visibleItems 行，拖动或快速滑动改变当前条目，
 * 循环时首尾相接，不循环时停在两端；滚动开始和当前条目归位后通知滚动监听。
 * 条目视图不作子视图，由本控件自己量、自己画；继承 ViewGroup 是为了作适配器的 parent
 */
public class WheelView extends ViewGroup {

    // 动画每帧间隔（毫秒）
    private static final int FRAME_DELAY = 10;
    // 归位动画时长（毫秒）
    private static final int JUSTIFY_DURATION = 200;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    /**
     * Number of rows shown; onMeasure makes the view this many row heights tall.
     */
    private int visibleItems = 5;
    private boolean isCyclic = false;
    /**
     * Cached row height, where 0 means not measured yet; getItemHeight fills it on demand.
     */
    private int itemHeight = 0;
    // 当前条目离中间行的偏移（像素），向下为正
    private int scrollingOffset = 0;
    // 正在滚动（拖动、惯性或归位）
    private boolean isScrollingPerformed;
    /**
     * True once a touch has moved past touchSlop, or right from ACTION_DOWN when the touch lands
     * on a wheel that is still moving.
     */
    private boolean isDragging;
    /**
     * Tells animationFrame whether the running Scroller animation is the final snap, after which
     * scrolling is reported finished, or a fling, after which a snap starts.
     */
    private boolean justifying;
    /**
     * Last processed touch Y. It advances only by the whole pixels applied, so fractions carry
     * into the next move event.
     */
    private float lastTouchY;
    /**
     * Scroller position at the previous frame; frames pass only the difference to doScroll. It
     * resets to 0 whenever a new fling or snap starts at 0.
     */
    private int lastScrollY;
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    /**
     * Frames are posted to the main looper, so doScroll and invalidate run on the UI thread.
     */
    private Handler animationHandler = new Handler(Looper.getMainLooper());
    private Paint linePaint = new Paint();
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    // 绘制用的条目视图，按行复用
    private View[] itemViews = new View[0];

    // 适配器数据变化时重绘
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel();
        }

        @Override
        public void onInvalidated() {
            invalidateWheel();
        }
    };

    // 惯性滚动和归位动画的每一帧
    private Runnable animationFrame = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset advances the Scroller to the current time and reports whether it
            // is still running.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            // A frame with no movement skips doScroll. A frame that hits an end of a non-cyclic
            // list stops the animation early.
            boolean atEnd = delta != 0 && doScroll(delta);
            if (more && !atEnd) {
                scheduleFrame();
                return;
            }
            // When the animation ends, a finished snap reports the end of scrolling, while a
            // finished fling is followed by a snap to the nearest row.
            scroller.forceFinished(true);
            if (justifying) {
                justifying = false;
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; clearing this flag makes onDraw run.
        setWillNotDraw(false);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // touchSlop separates taps from drags, and the fling velocity limits come scaled to the
        // screen density.
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        linePaint.setColor(context.getResources().getColor(R.color.line));
        linePaint.setStrokeWidth(DisplayUtil.dip2px(context, 1));
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // The old adapter is unregistered before the new one is registered, so only the current
        // adapter can trigger invalidateWheel.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        // Only a redraw happens; currentItem is not wrapped or clamped again when cycling is
        // switched.
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // A new row count changes the measured height, so a layout pass is needed as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    /**
     * 设置当前条目，循环时越界的序号首尾相接，不循环时取最近的一端
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Any running fling or snap is cancelled first, so it cannot move the wheel away from the
        // chosen item.
        stopAnimation();
        scrollingOffset = 0;
        // With 5 items, index 7 becomes 2 when cyclic and 4 when not, and index -1 becomes 4 or 0.
        currentItem = isCyclic ? wrap(index) : Math.max(0, Math.min(index, count - 1));
        // Listeners get onScrollingFinished only if a scroll was in progress.
        finishScrolling();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int wrap(int index) {
        int count = getItemsCount();
        // Adding count keeps negative results in range: with count 5, index -2 gives (-2 % 5 + 5)
        // % 5 = 3. count must be above zero.
        return ((index % count) + count) % count;
    }

    // 数据变了：重新量条目高度，当前条目超出新的条数时取最后一条
    private void invalidateWheel() {
        itemHeight = 0;
        int count = getItemsCount();
        // If the data shrank, for example from 10 items to 4 while currentItem was 7, the wheel
        // moves to item 3.
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        requestLayout();
        invalidate();
    }

    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        // Row height comes from the first item measured with no constraints, and every row is
        // drawn at that height.
        View item = getItemsCount() > 0 ? viewAdapter.getItem(0, null, this) : null;
        if (item != null) {
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = item.getMeasuredHeight();
        }
        // Falls back to 36dp when there are no items or the first item measures zero height.
        if (itemHeight <= 0) {
            itemHeight = DisplayUtil.dip2px(getContext(), 36);
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int count = getItemsCount();
        if (count > 0) {
            // Width comes from the last item alone, measured without constraints, plus horizontal
            // padding.
            View item = viewAdapter.getItem(count - 1, null, this);
            if (item != null) {
                item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                width = item.getMeasuredWidth();
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        // For example, 36dp rows at density 3 (108px) with 5 visible items give 540px plus
        // padding, before resolveSize applies the parent's limits.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Empty because item views are never added as children; onDraw measures and positions them
     * itself.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int h = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top edge of the middle row, centered vertically; for example, height 540 and row 108
        // give 216.
        int centerTop = (getHeight() - h) / 2;
        // 上下各多画一行，滚动时边上的行能平滑进出
        int half = visibleItems / 2 + 1;
        // With visibleItems 5, half is 3, so seven rows (i = -3 to 3) are drawn. The slot array is
        // replaced only when that count changes.
        if (itemViews.length != half * 2 + 1) {
            itemViews = new View[half * 2 + 1];
        }
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            int slot = i + half;
            View item;
            // A cyclic wheel wraps each index. A non-cyclic wheel draws the adapter's empty item
            // beyond either end, so the first and last items can still sit in the middle row.
            if (isCyclic) {
                item = viewAdapter.getItem(wrap(index), itemViews[slot], this);
            } else if (index >= 0 && index < count) {
                item = viewAdapter.getItem(index, itemViews[slot], this);
            } else {
                item = viewAdapter.getEmptyItem(itemViews[slot], this);
            }
            // A null row is skipped and leaves the slot's previous view in place.
            if (item == null) {
                continue;
            }
            // The slot keeps this view, and the next draw passes it back to the adapter as the
            // view to reuse for the same row.
            itemViews[slot] = item;
            // 像子视图一样带上布局参数：复用的 TextView 在 setText 时要读它
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, h));
            }
            // Each row is forced to the content width and exactly one row height, then laid out at
            // the origin so it can be translated into place.
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, h);
            canvas.save();
            // Row i is drawn at centerTop + i*h + scrollingOffset. With centerTop 216, h 108 and
            // offset 20, row -1 starts at 128.
            canvas.translate(getPaddingLeft(), centerTop + i * h + scrollingOffset);
            item.draw(canvas);
            canvas.restore();
        }
        // 选中行上下的分隔线
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel declines the gesture, so the events go to other views.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event is recorded, DOWN included, so the velocity at UP reflects the whole
        // gesture.
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // 滚动中按下则停住，接着拖动
                isDragging = isScrollingPerformed;
                // Freezes the wheel at its current offset. Because isDragging is already true, a
                // later UP without movement still snaps it to a row.
                stopAnimation();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!isDragging) {
                    // Movement shorter than touchSlop is ignored, so a plain tap neither scrolls
                    // nor notifies listeners.
                    if (Math.abs(y - lastTouchY) < touchSlop) {
                        break;
                    }
                    isDragging = true;
                    startScrolling();
                }
                // Only whole pixels are applied, and lastTouchY advances by the same amount, so
                // the remainder carries to the next move.
                int delta = (int) (y - lastTouchY);
                if (delta != 0) {
                    lastTouchY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    // Velocity is in pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    // Only a real UP faster than the minimum velocity flings. A CANCEL or a slow
                    // release snaps straight to the nearest row.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
                        startFling(velocity);
                    } else {
                        justify();
                    }
                }
                // The tracker is recycled after every gesture and obtained again at the next
                // event.
                isDragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    /**
     * 滚动 delta 像素，每满一行换一次当前条目
     *
     * @return 不循环时是否碰到了两端
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        int h = getItemHeight();
        scrollingOffset += delta;
        // Integer division truncates toward zero, so steps counts whole rows in either direction
        // and offset keeps a same-signed remainder. With h 100, offset 250 gives steps 2 and
        // offset 50, and -250 gives -2 and -50.
        int steps = scrollingOffset / h;
        // A positive offset means the content moved down, bringing earlier items to the middle, so
        // currentItem decreases.
        int pos = currentItem - steps;
        int offset = scrollingOffset - steps * h;
        boolean atEnd = false;
        if (isCyclic) {
            pos = wrap(pos);
        } else {
            // On a non-cyclic wheel, the first item cannot be dragged down and nothing before it
            // can be reached, so position and offset pin at 0 and atEnd stops any animation. The
            // last item is pinned the same way for upward movement.
            if (pos <= 0 && (pos < 0 || offset > 0)) {
                pos = 0;
                offset = 0;
                atEnd = true;
            } else if (pos >= count - 1 && (pos > count - 1 || offset < 0)) {
                pos = count - 1;
                offset = 0;
                atEnd = true;
            }
        }
        currentItem = pos;
        scrollingOffset = offset;
        invalidate();
        return atEnd;
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            // Listeners are iterated over a copy, so a callback can add listeners without breaking
            // the loop.
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        // isScrollingPerformed is set only by startScrolling, so onScrollingFinished fires once
        // per scroll and never without an earlier onScrollingStarted.
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    private void startFling(int velocity) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        // Starts at 0 with vertical bounds of about plus or minus a billion pixels, effectively
        // unbounded; doScroll enforces the list's ends instead.
        scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        // Marks this animation as a fling, so animationFrame follows it with a snap.
        justifying = false;
        scheduleFrame();
    }

    // 把当前条目滚回中间行，偏移过半行时滚到相邻条目
    private void justify() {
        int h = getItemHeight();
        int distance = -scrollingOffset;
        // Past half a row, the wheel completes the move to the neighbor instead of springing back.
        // With h 100, offset 60 scrolls 40 more and makes the previous item current, while offset
        // 30 scrolls -30 back.
        if (scrollingOffset > h / 2 && (isCyclic || currentItem > 0)) {
            distance = h - scrollingOffset;
        } else if (scrollingOffset < -h / 2 && (isCyclic || currentItem < getItemsCount() - 1)) {
            distance = -h - scrollingOffset;
        }
        // Already aligned, so there is no animation and the end of scrolling is reported at once.
        if (distance == 0) {
            finishScrolling();
            return;
        }
        scroller.forceFinished(true);
        lastScrollY = 0;
        // The 200 ms snap runs through the same frame loop as a fling, with justifying set so that
        // its end finishes scrolling.
        scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        justifying = true;
        scheduleFrame();
    }

    private void scheduleFrame() {
        // Removing first keeps at most one frame queued, so restarting an animation never doubles
        // the frame rate.
        animationHandler.removeCallbacks(animationFrame);
        animationHandler.postDelayed(animationFrame, FRAME_DELAY);
    }

    private void stopAnimation() {
        // Cancels the queued frame and the Scroller without notifying listeners or clearing
        // isScrollingPerformed.
        animationHandler.removeCallbacks(animationFrame);
        scroller.forceFinished(true);
        justifying = false;
    }
}
