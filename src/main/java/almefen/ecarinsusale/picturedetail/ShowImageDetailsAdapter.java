/*
 * Supplies ShowImageDetailsActivity's pager with one zoomable page per image URL. addData replaces
 * the URL list and refreshes the pager. instantiateItem inflates a page, optionally sets a caption
 * by position, and starts an asynchronous load through the shared ImageLoader, with a spinner
 * shown until the load finishes or fails; a single tap on the image closes the owning activity.
 * Each page's key object is the inflated view itself, which isViewFromObject and destroyItem rely
 * on, and setPrimaryItem records the page on screen so getPrimaryItem can return it.
 */
package almefen.ecarinsusale.picturedetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

import almefen.ecarinsusale.R;

public class ShowImageDetailsAdapter extends PagerAdapter {

    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private View mCurrentView;
    private ArrayList<String> imageUrl;
    private Context mContext;
    private LayoutInflater inflater;
    private ShowImageDetailsActivity currentActivity;
    /**
     * When true, pages 0 to 4 get fixed captions, and later pages show the caption view with the
     * layout's own text.
     */
    private boolean isShilitu = false;

    public ShowImageDetailsAdapter(Context mContext, ShowImageDetailsActivity mActivity) {
        super();
        this.mContext = mContext;
        this.currentActivity = mActivity;
        inflater = LayoutInflater.from(mContext);
        imageUrl = new ArrayList<String>();

    }

    public void addData(ArrayList<String> urls) {
        // Keeps a reference to the caller's list, not a copy; getCount reads its size on every
        // call.
        imageUrl = urls;
        notifyDataSetChanged();
    }

    /**
     * Same as addData(urls), but also sets whether pages show a caption under the image.
     */
    public void addData(ArrayList<String> urls, boolean isShilitu) {
        imageUrl = urls;
        this.isShilitu = isShilitu;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This works because instantiateItem returns the page view itself as the key object.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Zero until addData is called, because the constructor starts with an empty list.
        return imageUrl.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View imageLayout = inflater.inflate(R.layout.show_image_details_pager_item, container, false);
        assert imageLayout != null;
        ImageViewTouch imageView = (ImageViewTouch) imageLayout.findViewById(R.id.image);
        // Each image is first scaled to fit the whole page before any zooming.
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
        TextView tv_name  = (TextView)imageLayout.findViewById(R.id.tv_name);
        if(isShilitu){
            tv_name.setVisibility(View.VISIBLE);
            // Positions 0 through 4 each get a fixed label; any other position leaves the text
            // unchanged.
            switch (position){
                case 0:
                    tv_name.setText("含车牌整车45度");
                    break;
                case 1:
                    tv_name.setText("保单");
                    break;
                case 2:
                    tv_name.setText("行驶证");
                    break;
                case 3:
                    tv_name.setText("受损前照片");
                    break;
                case 4:
                    tv_name.setText("工单");
                    break;
                default:
                    break;
            }
        }else {
            tv_name.setVisibility(View.GONE);
        }


        // A single tap anywhere on the image closes the gallery with a fade instead of the default
        // transition.
        imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

            @Override
            public void onSingleTapConfirmed() {
                // 返回,退出
                currentActivity.finish();
                currentActivity.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });


        // Loads asynchronously. The spinner shows while loading and hides on failure as well as on
        // success, so a failed load leaves a blank page with no spinner.
        ImageLoader.getInstance().displayImage(imageUrl.get(position), imageView,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });

        imageView.setTag("image#" + position);

        container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The pager matches a child view to its page by identity with the object returned from
        // instantiateItem.
        return view.equals(object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentView = (View) object;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no adapter state when the activity is recreated.
        return null;
    }

    public View getPrimaryItem() {
        return mCurrentView;
    }
}
