package almefen.ecarinsusale.ui;

import android.app.Activity;

import almefen.ecarinsusale.utils.Utils;

/**
 * 页面基类：把系统对权限申请的答复交给 Utils.requrestPermission 的回调
 */
public class BaseActivity extends Activity {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.onRequestPermissionsResult(requestCode, grantResults);
    }
}
