/*
 * Keeps process-wide state in static fields and sets up HTTP once at startup. onCreate initialises
 * the utility library and gives OkGo an OkHttp client whose interceptor can send every request to
 * another server. Screens write values through the setters and read them back later. Nothing is
 * persisted, so all values reset when the process dies. No field is volatile or synchronized, so a
 * write made on a background thread may not be seen at once by another thread.
 */
package com.pelrotix.sharebook.util;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 全局状态：定位、启动时 /remind 的更新和活动信息、扫码结果、报修对象、微信支付的来源标记。
 */
public class MyApplication extends Application {

    /**
     * Latitude and longitude read 0.0 until a setter runs, so an unset location looks the same as
     * the point 0,0.
     */
    private static double latitude;
    private static double longitude;

    /**
     * latestAppVersion starts null, while the other update strings start empty, so callers
     * comparing it must check for null.
     */
    private static String latestAppVersion;
    private static String updatedContent = "";
    /**
     * isForceUpdate reads 0 until it is set.
     */
    private static int isForceUpdate;
    private static String download_link = "";
    private static String popup_img_url = "";
    private static String activity_link = "";

    /**
     * The scan and report fields start as empty strings, so a read before any set returns ""
     * rather than null.
     */
    private static String zxing = "";
    private static String bookname = "";
    private static String bookauthor = "";
    private static String bookimage = "";
    private static String cabinetname = "";
    private static String cabinetadress = "";

    /**
     * wxStr starts null and is read by WXPayEntryActivity to pick the success page, so it must be
     * set before a WeChat payment is launched.
     */
    private static String hashId;
    private static String wxStr;

    @Override
    public void onCreate() {
        super.onCreate();
        // Utils.init must run before any utility call that needs the application context.
        Utils.init(this);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new ServerInterceptor());
        // The client built here replaces OkGo's own, so every OkGo request goes through
        // ServerInterceptor.
        OkGo.getInstance().init(this).setOkHttpClient(builder.build());
    }

    /**
     * 设置了系统属性 sharebook.server（如 http://127.0.0.1:8080）时，每个请求改发到它的 scheme、host、port，
     * path 和 query 不变；没设置时按代码里的地址发。
     */
    private static class ServerInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The property is read on each request, not once, so setting or clearing it affects
            // the next call without rebuilding the client.
            String server = System.getProperty("sharebook.server");
            // HttpUrl.parse returns null for a value it cannot parse, so a malformed setting
            // behaves as if it were unset.
            HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
            if (target != null) {
                HttpUrl url = request.url().newBuilder()
                        .scheme(target.scheme())
                        .host(target.host())
                        .port(target.port())
                        .build();
                // Only the URL changes; newBuilder carries over the method, headers and body.
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }

    public static double getLatitude() {
        return latitude;
    }

    public static void setLatitude(double latitude) {
        MyApplication.latitude = latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static void setLongitude(double longitude) {
        MyApplication.longitude = longitude;
    }

    public static String getLatestAppVersion() {
        return latestAppVersion;
    }

    public static void setLatestAppVersion(String latestAppVersion) {
        MyApplication.latestAppVersion = latestAppVersion;
    }

    public static String getUpdatedContent() {
        return updatedContent;
    }

    public static void setUpdatedContent(String updatedContent) {
        MyApplication.updatedContent = updatedContent;
    }

    public static int getIsForceUpdate() {
        return isForceUpdate;
    }

    public static void setIsForceUpdate(int isForceUpdate) {
        MyApplication.isForceUpdate = isForceUpdate;
    }

    public static String getDownload_link() {
        return download_link;
    }

    public static void setDownload_link(String download_link) {
        MyApplication.download_link = download_link;
    }

    public static String getPopup_img_url() {
        return popup_img_url;
    }

    public static void setPopup_img_url(String popup_img_url) {
        MyApplication.popup_img_url = popup_img_url;
    }

    public static String getActivity_link() {
        return activity_link;
    }

    public static void setActivity_link(String activity_link) {
        MyApplication.activity_link = activity_link;
    }

    public static String getZxing() {
        return zxing;
    }

    public static void setZxing(String zxing) {
        MyApplication.zxing = zxing;
    }

    public static String getBookname() {
        return bookname;
    }

    public static void setBookname(String bookname) {
        MyApplication.bookname = bookname;
    }

    public static String getBookauthor() {
        return bookauthor;
    }

    public static void setBookauthor(String bookauthor) {
        MyApplication.bookauthor = bookauthor;
    }

    public static String getBookimage() {
        return bookimage;
    }

    public static void setBookimage(String bookimage) {
        MyApplication.bookimage = bookimage;
    }

    public static String getCabinetname() {
        return cabinetname;
    }

    public static void setCabinetname(String cabinetname) {
        MyApplication.cabinetname = cabinetname;
    }

    public static String getCabinetadress() {
        return cabinetadress;
    }

    public static void setCabinetadress(String cabinetadress) {
        MyApplication.cabinetadress = cabinetadress;
    }

    public static void setHashId(String hashId) {
        MyApplication.hashId = hashId;
    }

    public static String getWxStr() {
        return wxStr;
    }

    public static void setWxStr(String wxStr) {
        MyApplication.wxStr = wxStr;
    }
}
