/*
 * Launch screen that starts three jobs at once: getting location permission and a single location
 * fix, fetching a remind payload from the server, and a three-second countdown. A successful fix's
 * latitude and longitude, and the payload's update and promotion fields, are passed to
 * MyApplication setters. When the countdown ends it opens HomeActivity if the "isFirstLanch"
 * preference is already "true". Otherwise it stores "true" and opens GuideActivity, finishing
 * itself either way. The countdown never waits for the location or network result.
 */
package com.pelrotix.sharebook.guide;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.EmptyUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.home.HomeActivity;
import com.pelrotix.sharebook.util.MyApplication;
import com.pelrotix.sharebook.util.SharedClass;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class LancherActivity extends AppCompatActivity {
    /**
     * Made unclickable on every countdown tick.
     */
    private Button appNameButton;
    /**
     * Kept in a field so onDestroy can cancel it.
     */
    private TimeCount time;

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Receives fixes from mLocationClient. A successful fix is copied to MyApplication, a failed
     * one is only logged with its error code and message, and a null fix is ignored.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    //高德地图
                    MyApplication.setLatitude(amapLocation.getLatitude());// 获取纬度
                    MyApplication.setLongitude(amapLocation.getLongitude());// 获取经度
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置沉浸式状态栏(全屏)
        StatusBarUtil.setTransparent(this);
        setContentView(R.layout.activity_lancher);
        // Calls getLoc now if both location permissions are held. Otherwise it requests them, and
        // getLoc runs later from onRequestPermissionsResult once they are granted.
        LancherActivityPermissionsDispatcher.getLocWithCheck(this);
        // Fires the remind request without waiting for it; its callback fills MyApplication fields
        // independently of the countdown.
        initData();

        appNameButton = findViewById(R.id.btn_temp0);
        // 3000 ms total with 1000 ms ticks, so onFinish runs about three seconds after start
        // whether or not location or network results have arrived.
        time = new TimeCount(3000, 1000);
        time.start();
    }

    //获取经纬度
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION})
    void getLoc(){
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //启动定位
        mLocationClient.startLocation();
        AMapLocationListener mAMapLocationListener = new AMapLocationListener(){
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    }
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from opening another screen after this one is destroyed.
        // mLocationClient stays null when permission was never granted, hence the null check.
        time.cancel();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher calls getLoc only if every requested location permission was granted.
        LancherActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void initData(){
        // Requests the remind data with platform=2 and tags the request with this activity.
        OkGo.<String>get("https://www.app-server.example/api/v1.1.0/remind")
                .tag(this)
                .params("platform", 2)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int status_code = jsonObject.getInt("status_code");
                            // Any other status_code leaves every MyApplication field unchanged.
                            if (status_code == 200){
                                // The version block is read only when latest_app_version is
                                // non-empty and its string form is not "null", so a JSON null
                                // skips all four update fields. Inside it, optString and optInt
                                // give "" or 0 for missing keys; for example, an absent
                                // is_force_update stores 0.
                                if (EmptyUtils.isNotEmpty(jsonObject.getJSONObject("data").get("latest_app_version")) && !jsonObject.getJSONObject("data").getString("latest_app_version").equals("null")) {
                                    String latestAppVersion = jsonObject.getJSONObject("data").getJSONObject("latest_app_version").optString("version");
                                    String updatedContent = jsonObject.getJSONObject("data").getJSONObject("latest_app_version").optString("updated_content");
                                    int isForceUpdate = jsonObject.getJSONObject("data").getJSONObject("latest_app_version").optInt("is_force_update");
                                    String download_link = jsonObject.getJSONObject("data").getJSONObject("latest_app_version").optString("download_link");
                                    MyApplication.setUpdatedContent(updatedContent);
                                    MyApplication.setIsForceUpdate(isForceUpdate);
                                    MyApplication.setLatestAppVersion(latestAppVersion);
                                    MyApplication.setDownload_link(download_link);
                                }
                                // activity_info is read with getJSONObject/getString outside the
                                // version check. A missing object or key throws JSONException
                                // here, so the popup fields are not set, while update fields
                                // already stored above remain.
                                String popup_img_url = jsonObject.getJSONObject("data").getJSONObject("activity_info").getString("popup_img_url");
                                String activity_link = jsonObject.getJSONObject("data").getJSONObject("activity_info").getString("activity_link");
                                MyApplication.setPopup_img_url(popup_img_url);
                                MyApplication.setActivity_link(activity_link);
                            }
                        } catch (JSONException e) {
                            // A malformed body ends here with nothing shown to the user;
                            // navigation still follows the countdown.
                            e.printStackTrace();
                        }
                    }
                });
    }

    //内部计时器类
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        /**
         * 计时完毕时触发
         */
        @SuppressLint("NewApi")
        @Override
        public void onFinish() {
            // "true" means the guide was already shown, so the app goes straight home. Any other
            // value writes "true" before opening GuideActivity, so the guide appears only on the
            // first launch.
            if (SharedClass.getParam("isFirstLanch",LancherActivity.this).equals("true")){
                Intent intent = new Intent(LancherActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            } else {
                SharedClass.putParam("isFirstLanch","true",LancherActivity.this);
                Intent intent = new Intent(LancherActivity.this, GuideActivity.class);
                startActivity(intent);
                finish();
            }
        }
        /**
         * 计时过程显示
         */
        @SuppressLint("NewApi")
        @Override
        public void onTick(long l) {
            // Called on every tick, keeping the button unclickable for the whole countdown.
            appNameButton.setClickable(false);
        }
    }
}
