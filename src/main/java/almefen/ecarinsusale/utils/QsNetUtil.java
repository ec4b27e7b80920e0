/*
 * Builds JSON request strings from app storage, stored config and package info, and sends SOAP
 * calls. The three request methods share one call shape: the port name goes in as arg0 and the
 * payload as arg1 to the operation "call" at Constants.URL, and they differ only in timeout. The
 * builder methods return payload text that a caller can pass as param to a request method. Each
 * builder returns an empty string when JSON building or the package lookup throws.
 */
package almefen.ecarinsusale.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import almefen.ecarinsusale.module.WXStorageModule;
import almefen.ecarinsusale.soap.AbSoapListener;
import almefen.ecarinsusale.soap.AbSoapParams;
import almefen.ecarinsusale.soap.AbSoapUtil;

public class QsNetUtil {


    /**
     * Each request method logs the port name and payload under LOG_REQUEST before sending.
     */
    public static String LOG_REQUEST = "REQUEST_CONTENT";
    public static String LOG_RESPONSE = "RESPONSE";


    /**
     * 获取数据
     */
    public static void requestDate(Context con, String portName, String param, AbSoapListener abs) {

        // The settings below are written onto the instance from getInstance right before call, so
        // each method applies its own timeout to its request.
        final AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(con);
        Log.e(LOG_REQUEST, portName + "-----" + param);
        AbSoapParams params = new AbSoapParams();
        params.put("arg0", portName);
        params.put("arg1", param);
        mAbSoapUtil.setDotNet(false);//非.net服务器的WebService均为false
        // This is the shortest of the three timeouts; updates use 15000 and image submissions use
        // 150000.
        mAbSoapUtil.setTimeout(5000);
        mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",
                params, abs);

    }


    /**
     * 提交修改数据
     */
    public static void requestDateUpdate(Context con, String portName, String param, AbSoapListener abs) {

        final AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(con);
        Log.e(LOG_REQUEST, portName + "-----" + param);
        AbSoapParams params = new AbSoapParams();
        params.put("arg0", portName);
        params.put("arg1", param);
        mAbSoapUtil.setDotNet(false);//非.net服务器的WebService均为false
        mAbSoapUtil.setTimeout(15000);
        mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",
                params, abs);

    }

    /**
     * 提交图片数据
     */
    public static void requestDateUpdateImage(Context con, String portName, String param, AbSoapListener abs) {

        final AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(con);
        Log.e(LOG_REQUEST, portName + "-----" + param);
        AbSoapParams params = new AbSoapParams();
        params.put("arg0", portName);
        params.put("arg1", param);
        mAbSoapUtil.setDotNet(false);//非.net服务器的WebService均为false
        // This is ten times the update timeout, for payloads that carry image data.
        mAbSoapUtil.setTimeout(150000);
        mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",
                params, abs);

    }


    /**
     * 软件更新
     */
    public static String androidProgramUpdate(Context context) {

        // Both caught exceptions fall through to the empty-string return, so a caller can test for
        // "" to detect failure.
        try {

            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            DataConfig config = new DataConfig(context);
            WXStorageModule wxstorage = new WXStorageModule();

            //当前城市
            String curcity = wxstorage.getItem("city", null).get("data").toString();
            // Storage holds the text "undefined" when no city was saved, and swapping in "{}"
            // keeps the JSONObject parse from throwing.
            if ("undefined".equals(curcity)) {
                curcity = "{}";
            }

            JSONObject jsonOBjectcurcity = new JSONObject(curcity);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("VERSION", pi.versionName);
            jsonObject.put("H5VERSION", config.getJsVersion());
            // The "" prefix turns a null device message into the text "null" instead of dropping
            // the key, since JSONObject.put removes a key whose value is null.
            jsonObject.put("IMEI", "" + Utils.getDeviceMsg(context));


            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * 寻找投保保险公司 （全部返回或排序返回公用1。进店保险公司不排序）
     */
    public static String optBuList(Context con, String MA, String LNG, String LAT, String LENGTH, String SORT, String PDU_ID) {

        // The three storage reads run before the try block, so only JSON and package-lookup errors
        // become an empty result.
        WXStorageModule wxstorage = new WXStorageModule();
        //当前车对象
        String car = wxstorage.getItem("currentCar", null).get("data").toString();
        //当前礼品对象
        String gift = wxstorage.getItem("currentGift", null).get("data").toString();
        //当前城市
        String curcity = wxstorage.getItem("city", null).get("data").toString();


        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectcar;
            JSONObject jsonObjectgift;
            // Each stored object gets the same "undefined"-to-"{}" guard. With an empty object,
            // optString yields "" for CAR_ID, CAR_UUID, SID and the gift SID.
            if ("undefined".equals(car)) {
                car = "{}";
            }
            jsonObjectcar = new JSONObject(car);

            if ("undefined".equals(gift)) {
                gift = "{}";
            }
            jsonObjectgift = new JSONObject(gift);

            if ("undefined".equals(curcity)) {
                curcity = "{}";
            }

            JSONObject jsonOBjectcurcity = new JSONObject(curcity);

            //用户ID
            jsonObject.put("CUST_ID", wxstorage.getItem("CUST_ID", null).get("data"));
            //用户TOKEN
            jsonObject.put("TOKEN", wxstorage.getItem("TOKEN", null).get("data"));
            //车系ID
            jsonObject.put("CAR_ID", "" + jsonObjectcar.optString("CAR_ID"));
            //车UUID
            jsonObject.put("CAR_UUID", "" + jsonObjectcar.optString("CAR_UUID"));
            //车制造商
            jsonObject.put("MA", "" + MA);
            //当前城市
            jsonObject.put("CITY", "" + jsonOBjectcurcity.optString("SID"));
            //进店保险公司类型：
            jsonObject.put("TYPE", "");
            //all或者不填：显示该城市所有保险公司
            //btjs：北图筛选
            jsonObject.put("PAGE", "all");
            //经度
            jsonObject.put("LNG", "" + LNG);
            //纬度
            jsonObject.put("LAT", "" + LAT);
            //所在地
            jsonObject.put("AREA", "");
            //投保年限
            jsonObject.put("LENGTH", "" + LENGTH);
            //省内
            jsonObject.put("PROV_RANK", "");
            //排序类型
            jsonObject.put("SORT", "" + SORT);
            //GPS中心：
            jsonObject.put("GPS_DATA", "baidu");
            //保险合作伙伴
            jsonObject.put("PDU_ID", "");
            //省报
            jsonObject.put("PROV_DLV", "false");
            //是否筛选可支持制造商的保险公司
            jsonObject.put("MA_ALL_MATCH", "false");
            //可支持制造商个数
            jsonObject.put("MA_COUNT", "");
            //礼品生效
            jsonObject.put("GIFT_SID", "" + jsonObjectgift.optString("SID"));

            //版本号
            PackageManager pm = con.getPackageManager();
            // The installed versionName becomes APPVER, and a NameNotFoundException here discards
            // the whole payload.
            PackageInfo pi = pm.getPackageInfo(con.getPackageName(), 0);
            jsonObject.put("APPVER", pi.versionName);


            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * 通用图片上传接口
     */
    public static String commonImageUploadHtml(Context con, String CUST_ID, String TOKEN, String ID, String TYPE_ID, String FILE_EX, String BYTES_STREAM, String Base64) {

        // The stored credentials from DataConfig are used only when neither CUST_ID nor TOKEN is
        // passed in.
        DataConfig config = new DataConfig(con);
        try {
            JSONObject jsonObject = new JSONObject();

            // The caller's pair wins if AbStrUtil.isEmpty rejects either value, so CUST_ID "12"
            // with TOKEN "" sends "12" and "" rather than the stored token. The stored values are
            // used only when both are empty.
            if (!AbStrUtil.isEmpty(CUST_ID) || !AbStrUtil.isEmpty(TOKEN)) {
                //用户ID
                jsonObject.put("CUST_ID", CUST_ID);
                //用户TOKEN
                jsonObject.put("TOKEN", TOKEN);
            } else {
                //用户ID
                jsonObject.put("CUST_ID", "" + config.getCustId());
                //用户TOKEN
                jsonObject.put("TOKEN", "" + config.getUserToken());
            }

            // ID, TYPE_ID, FILE_EX and BYTES_STREAM are copied as text, so a null becomes "null".
            jsonObject.put("ID", "" + ID);

            jsonObject.put("TYPE_ID", "" + TYPE_ID);

            jsonObject.put("FILE_EX", "" + FILE_EX);

            jsonObject.put("BYTES_STREAM", "" + BYTES_STREAM);
            //版本号
            PackageManager pm = con.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(con.getPackageName(), 0);
            jsonObject.put("APPVER", pi.versionName);


            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }


}
