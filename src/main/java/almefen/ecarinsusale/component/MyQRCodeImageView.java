/*
 * Weex component that shows a QR code in an ImageView. Setting either the val or the makeCode
 * property encodes the string with Utils.createQRCode at 290 dp converted to pixels and shows the
 * resulting bitmap. If encoding throws WriterException, the stack trace is printed and the
 * previous image stays.
 */
package almefen.ecarinsusale.component;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import almefen.ecarinsusale.utils.Constants;
import almefen.ecarinsusale.utils.DisplayUtil;
import almefen.ecarinsusale.utils.Utils;

public class MyQRCodeImageView extends WXComponent {

    private ImageView mImageView;

    public MyQRCodeImageView(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean lazy) {
        super(instance, dom, parent, lazy);
    }

    @Override
    protected void initView() {
        // The view must exist before a property setter runs, since both setters draw into it.
        mImageView = new ImageView(Constants.crtContext);
        mHost = mImageView;
    }

    @WXComponentProp(name = "val")
    public void val(String code) {
        Bitmap bm;
        try {
            // The size is given in dp and converted to pixels for the device density before
            // encoding.
            bm = Utils.createQRCode(code, DisplayUtil.dip2px(Constants.crtContext, 290));
            mImageView.setImageBitmap(bm);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @WXComponentProp(name = "makeCode")
    public void makeCode(String code) {
        Bitmap bm;
        try {
            // Does the same work as val, under a second property name.
            bm = Utils.createQRCode(code, DisplayUtil.dip2px(Constants.crtContext, 290));
            mImageView.setImageBitmap(bm);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
