/*
 * Shows a full-screen, swipeable gallery of images whose URLs come from the "merchantImgs" entry
 * of WXStorageModule. onCreate parses that entry's "data" value as JSON of the form
 * {"images":[{"IMAGE":url},...]} and collects the URLs into imageUrlHD. initWidget then hands the
 * list to ShowImageDetailsAdapter and keeps a "current / total" indicator in step with the pager.
 */
package almefen.ecarinsusale.picturedetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import almefen.ecarinsusale.R;
import almefen.ecarinsusale.module.WXStorageModule;

public class ShowImageDetailsActivity extends Activity {

    /**
     * Filled in order by onCreate; if parsing fails partway, the URLs read before the error are
     * kept.
     */
    private ArrayList<String> imageUrlHD = new ArrayList<>();
    private ShowImageDetailsAdapter adapter;
    private ImageViewTouchViewPager pager;
    private TextView tv_indicator;
    private Context mContext;
    private int position;
    /**
     * Never assigned here, so it stays false and the adapter hides page captions.
     */
    private boolean isShilitu;
    private Intent intent;
    private WXStorageModule wXStorageModule;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_image_details_activity);
        mContext = this;
        intent = getIntent();
        if (wXStorageModule == null) {
            wXStorageModule = new WXStorageModule();
        }
        String st = wXStorageModule.getItem("merchantImgs", null).get("data").toString();


        try {
            JSONObject all = new JSONObject(st);
            JSONArray IMAGES = all.getJSONArray("images");
            for (int i = 0; i < IMAGES.length(); i++) {
                JSONObject ziji = IMAGES.getJSONObject(i);
                imageUrlHD.add(ziji.getString("IMAGE"));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // The gallery always opens on the first image.
        position = 0;

        initWidget();
    }

    private void initWidget() {
        tv_indicator = (TextView) findViewById(R.id.tv_indicator);

        pager = (ImageViewTouchViewPager) findViewById(R.id.pager);
        adapter = new ShowImageDetailsAdapter(mContext, this);
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(adapter);

        // Runs before the count is read below, since the adapter reports zero pages until data is
        // added.
        adapter.addData(imageUrlHD, isShilitu);

        pager.setCurrentItem(position);
        // The indicator is 1-based: with three images at position 0 it gets arguments 1 and 3.
        // With a single image it is never set, so the layout's own text stays.
        final CharSequence strText = getString(R.string.viewpager_indicator, position + 1, pager.getAdapter().getCount());
        if (pager.getAdapter().getCount() > 1) {
            tv_indicator.setText(strText);
        }

        pager.setOnPageSelectedListener(new ImageViewTouchViewPager.OnPageSelectedListener() {

            @Override
            public void onPageSelected(int position) {
                // Recomputed for each newly selected page; position 2 of 5 gives arguments 3 and
                // 5.
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, pager.getAdapter().getCount());
                if (pager.getAdapter().getCount() > 1) {
                    tv_indicator.setText(text);
                }
            }

        });
    }
}
