package almefen.ecarinsusale.picturedetail;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * 图片查看用的 ViewPager：放大的图片先在页内平移，移到边上才翻页；选中页时通知监听
 */
public class ImageViewTouchViewPager extends ViewPager {

    private OnPageSelectedListener onPageSelectedListener;

    public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (onPageSelectedListener != null) {
                    onPageSelectedListener.onPageSelected(position);
                }
            }
        });
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.onPageSelectedListener = listener;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // 图片还能朝该方向平移时（放大后边缘还在屏幕外），交给图片处理，不翻页
        if (v instanceof ImageViewTouch) {
            RectF rect = ((ImageViewTouch) v).getBitmapRect();
            if (rect == null) {
                return false;
            }
            return dx > 0 ? rect.left < -1 : rect.right > v.getWidth() + 1;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * 选中页的监听
     */
    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }
}
