/*
 * Shows a paged list of nearby book cabinets fetched from the server with the stored api token,
 * and routes the user's buttons by stored login and deposit state. onStart, pull-to-refresh and
 * load-more all go through initData, which appends the requested page to mDataList, the list
 * backing myAdapter, and stores the returned deposit. The api_token and cash_pledge values kept in
 * SharedClass are read back to set the tip banner and to send scan, profile and service taps to
 * login, deposit or the target screen. When the window gains focus while flag is 0, an update
 * dialog or an activity popup is offered. Scanning is started through
 * HomeActivityPermissionsDispatcher so it only runs once the camera permission is held.
 */
package com.pelrotix.sharebook.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EmptyUtils;
import com.blankj.utilcode.util.LogUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.activities.ActivitiesDetailActivity;
import com.pelrotix.sharebook.deposit.CashPledgeActivity;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.home.book.BookListActivity;
import com.pelrotix.sharebook.home.book.LogDownloadListener;
import com.pelrotix.sharebook.my.MyActivity;
import com.pelrotix.sharebook.my.setting.selectPopwindow.ActivityPopupWindow;
import com.pelrotix.sharebook.my.setting.selectPopwindow.SelectUpPopupWindow;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.okgo.utils.ApkUtils;
import com.pelrotix.sharebook.servicemodel.CabinetsModel;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.MyApplication;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * The activity itself implements the click, load-more and refresh interfaces, so this one instance
 * is registered as the listener for the buttons, the adapter and the swipe layout.
 */
@RuntimePermissions
public class HomeActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView cabinetList;
    private TextView tipText;
    private ImageButton myCentreButton, wishButton, serviceButton, head_btn_showRight_public;
    private RelativeLayout scanButton;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView no_image;
    private boolean isRemove = false;
    /**
     * Shared with myAdapter as its data: fetches append here and onStart or refresh clear it, and
     * item clicks index it directly by adapter position.
     */
    private ArrayList<CabinetsModel> mDataList = new ArrayList<>();
    /**
     * Built at field initialisation around mDataList, so the adapter and the list are the same
     * objects for the activity's whole life.
     */
    BaseQuickAdapter myAdapter = new HomeAdapter(R.layout.activity_home_item, mDataList);
    /**
     * Delay in milliseconds before a pull-to-refresh actually reloads.
     */
    private int delayMillis = 1000;
    /**
     * PAGE is the next page to request; LAST_PAGE comes from the server, and paging ends once PAGE
     * reaches it.
     */
    private int PAGE = 1, LAST_PAGE = 0;
    /**
     * Static, so one value is shared by every instance; it is overwritten from per_page on each
     * successful fetch.
     */
    private static int PAGE_SIZE;
    private static double latitude = 0.0;
    private static double longitude = 0.0;
    //  版本更新，flag = 1表示已不需要检查有无新版本
    private int flag = 0;
    ActivityPopupWindow activityPopupWindow;
    private LinearLayout rootLayout;
    private SelectUpPopupWindow selectupPopupWindow;
    /**
     * Kept so DesListener.onFinish can read the downloaded file's path; it is assigned from
     * start() in downLoadApp.
     */
    private DownloadTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        setContentView(R.layout.activity_home);
        // Views and the adapter must be bound here before onStart calls initData, whose callback
        // writes to tipText and myAdapter.
        initView();
        MyApplication.setZxing("");
        HomeActivity.sHA1(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the screen reloads from page 1; clearing and notifying first stops the
        // new page 1 from being appended after stale rows.
        PAGE = 1;
        mDataList.clear();
        myAdapter.notifyDataSetChanged();
        initData();
    }

    /**
     * Binds every view, registers this activity as their click listener and attaches the divider
     * and adapter to the list.
     */
    private void initView() {
        scanButton = findViewById(R.id.btn_temp0);
        scanButton.setOnClickListener(this);
        cabinetList = findViewById(R.id.list_temp0);
        cabinetList.setLayoutManager(new LinearLayoutManager(this));
        cabinetList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.custom_line_diver))
                .visibilityProvider(
                        new FlexibleDividerDecoration.VisibilityProvider() {
                            @Override
                            public boolean shouldHideDivider(int position, RecyclerView parent) {
                                // Hides the divider on the first row after the cabinets, the
                                // footer added in initAdapter; with 5 cabinets, rows 0 to 4 get
                                // dividers and row 5 does not.
                                return position == mDataList.size();
                            }
                        }
                ).build());
        myCentreButton = findViewById(R.id.imgBtn_temp0);
        myCentreButton.setOnClickListener(this);
        wishButton = findViewById(R.id.imgBtn_temp1);
        wishButton.setOnClickListener(this);
        head_btn_showRight_public = findViewById(R.id.head_btn_showRight_public);
        head_btn_showRight_public.setOnClickListener(this);
        serviceButton = findViewById(R.id.imgBtn_temp2);
        serviceButton.setOnClickListener(this);
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.barcolor));
        // The adapter is attached only after cabinetList has its layout manager, since
        // setOnLoadMoreListener and setAdapter need the list.
        initAdapter();
        tipText = findViewById(R.id.tip_temp);
        tipText.setOnClickListener(this);
        rootLayout = findViewById(R.id.line_temp0);
    }

    /**
     * Requests page PAGE for the current location, appends its cabinets to mDataList and updates
     * paging state, stored deposit and the tip banner; the request is tagged with this activity.
     */
    private void initData() {
        OkGo.<String>get("https://www.cabinet-api.example/api/v1.1.0/cabinets")
                .tag(this)
                .params("longitude", MyApplication.getLongitude())
                .params("latitude", MyApplication.getLatitude())
                .params("page", PAGE)
                .params("api_token", SharedClass.getParam("api_token", HomeActivity.this))
                .execute(new DialogCallback<String>(HomeActivity.this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Only status 200 touches the list; a 401 logs the user out, and other
                            // codes change neither the list nor the load-more state.
                            if (jsonObject.getInt("status_code") == 200) {
                                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("cabinets");
                                PAGE_SIZE = jsonObject.getJSONObject("data").getInt("per_page");
                                LAST_PAGE = jsonObject.getJSONObject("data").getInt("last_page");
                                //储存用户充值押金（返回数据）
                                double cash_pledge = jsonObject.getJSONObject("data").getDouble("cash_pledge");
                                // Zero is stored as the literal "0.00" because String.valueOf(0.0)
                                // would give "0.0", while every check reads "0.00"; a deposit of
                                // 99 is stored as "99.0".
                                if (cash_pledge == 0) {
                                    SharedClass.putParam("cash_pledge", "0.00", HomeActivity.this);
                                } else {
                                    SharedClass.putParam("cash_pledge", String.valueOf(cash_pledge), HomeActivity.this);
                                }
                                //储存图书柜数据，把数据保存到list里面
                                for (int i = 0; i < array.length(); i++) {
                                    //定义对象，存在出现循环并循环一次，就new一次，创建一次，再加入集合list；
                                    CabinetsModel cabinetsModel = new CabinetsModel();
                                    // A missing key in any cabinet throws JSONException, jumping
                                    // to the catch with the earlier cabinets of this page already
                                    // added.
                                    cabinetsModel.setName(array.getJSONObject(i).getString("name"));
                                    cabinetsModel.setAddress(array.getJSONObject(i).getString("address"));
                                    cabinetsModel.setDistance(array.getJSONObject(i).getDouble("distance"));
                                    cabinetsModel.setImg_url(array.getJSONObject(i).getString("img_url"));
                                    cabinetsModel.setLocale_name(array.getJSONObject(i).getString("locale_name"));
                                    cabinetsModel.setBooks_count(array.getJSONObject(i).getInt("books_count"));
                                    cabinetsModel.setHash_id(array.getJSONObject(i).getString("hash_id"));
                                    cabinetsModel.setLatitude(array.getJSONObject(i).getDouble("latitude"));
                                    cabinetsModel.setLongitude(array.getJSONObject(i).getDouble("longitude"));
                                    mDataList.add(cabinetsModel);
                                }
                                // With last_page 3, loading page 3 ends paging; a last_page of 0
                                // ends it on the first load too, while smaller pages let the
                                // adapter request again.
                                if (PAGE >= LAST_PAGE) {
                                    myAdapter.loadMoreEnd(false);
                                } else {
                                    myAdapter.loadMoreComplete();
                                }
                                //刷新列表
                                myAdapter.notifyDataSetChanged();
                                //判断登录和押金状态是否改变
                                if (SharedClass.getParam("api_token", HomeActivity.this).equals("0")) {
                                    // A token of "0" is the logged-out marker written by the 401
                                    // branch, so the banner asks to log in; otherwise a zero
                                    // deposit asks for a deposit, and any other deposit hides the
                                    // banner.
                                    tipText.setVisibility(View.VISIBLE);
                                    tipText.setText("您还未登录，点击登录");
                                } else {
                                    if (SharedClass.getParam("cash_pledge", HomeActivity.this).equals("0.00")) {
                                        tipText.setVisibility(View.VISIBLE);
                                        tipText.setText("充值押金，开启阅读之门");
                                    } else {
                                        tipText.setVisibility(View.GONE);
                                    }
                                }
                            } else if (jsonObject.getInt("status_code") == 401) {
                                // Resetting both stored values makes the banner and button checks
                                // treat the user as logged out with no deposit before the phone
                                // login screen opens.
                                SharedClass.putParam("api_token", "0", HomeActivity.this);
                                SharedClass.putParam("cash_pledge", "0.00", HomeActivity.this);
                                Intent intent = new Intent(HomeActivity.this, TelCheckActivity.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Stops further load-more requests after a malformed response so
                            // paging does not keep failing.
                            myAdapter.loadMoreEnd(false);
                        }
                    }
                });
    }

    /**
     * Binds one cabinet per row: full name, address, distance, book count and image.
     */
    private class HomeAdapter extends BaseQuickAdapter<CabinetsModel, BaseViewHolder> {
        public HomeAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CabinetsModel item) {
            helper.setText(R.id.txt_temp0, item.getLocale_name() + item.getName());
            helper.setText(R.id.txt_temp1, item.getAddress());
            // Distances above 1 are shown as whole kilometres and others as metres: 2.4 gives 2公里,
            // 0.35 gives 350米, and exactly 1 gives 1000米.
            if (item.getDistance() > 1) {
                helper.setText(R.id.txt_temp5, Math.round(item.getDistance()) + "公里");
            } else {
                helper.setText(R.id.txt_temp5, Math.round(item.getDistance() * 1000) + "米");
            }
            helper.setText(R.id.txt_temp3, item.getBooks_count() + "本");
            // Glide is bound to this activity, so image loads follow its lifecycle.
            Glide.with(HomeActivity.this)
                    .load(item.getImg_url())
                    .into((ImageView) helper.getView(R.id.img_temp0));
        }
    }

    private void initAdapter() {
        // Makes the adapter call onLoadMoreRequested when the list is scrolled to its end.
        myAdapter.setOnLoadMoreListener(this, cabinetList);
        myAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);

        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the cabinet's book list, passing its hash id, name and coordinates; the
                // adapter has no header, so position maps straight into mDataList.
                Intent intent = new Intent(HomeActivity.this, BookListActivity.class);
                intent.putExtra("locale_id", mDataList.get(position).getHash_id());
                intent.putExtra("locale_name", mDataList.get(position).getName());
                intent.putExtra("longitude", mDataList.get(position).getLongitude());
                intent.putExtra("latitude", mDataList.get(position).getLatitude());
                startActivity(intent);
            }
        });
        cabinetList.setAdapter(myAdapter);
        // Inflated against the list's parent for layout parameters but not attached, because
        // addFooterView adds it as the last row.
        View footerview = getLayoutInflater().inflate(R.layout.activity_home_foot, (ViewGroup) cabinetList.getParent(), false);
        myAdapter.addFooterView(footerview);
    }

    //    刷新
    @Override
    public void onRefresh() {
        // Load-more is off while refreshing so a scroll cannot bump PAGE between the reset and the
        // new fetch; after the delay the page and list reset, the fetch starts, and the spinner
        // stops as soon as the request is sent.
        myAdapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PAGE = 1;
                mDataList.clear();
                myAdapter.notifyDataSetChanged();
                initData();
                mSwipeRefreshLayout.setRefreshing(false); // 停止刷新动画
                myAdapter.setEnableLoadMore(true);
            }
        }, delayMillis);
    }

    //加载
    @Override
    public void onLoadMoreRequested() {
        // initData only starts an asynchronous request, so the swipe layout is re-enabled right
        // away, before the page arrives; PAGE is raised first so the next page is requested.
        mSwipeRefreshLayout.setEnabled(false);
        PAGE++;
        initData();
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // Routes each registered view by id; ids without a case do nothing.
        switch (view.getId()) {
            case R.id.btn_temp0:
                LogUtils.v(SharedClass.getParam("cash_pledge", HomeActivity.this));
                // A token shorter than 3 characters counts as not logged in; this covers the "0"
                // marker (length 1) and an empty value.
                if (SharedClass.getParam("api_token", HomeActivity.this).length() < 3) {
                    Intent telCheckIntent = new Intent(HomeActivity.this, TelCheckActivity.class);
                    startActivity(telCheckIntent);
                } else {
                    //需要判断用户是否开通权限-缴费
                    if (SharedClass.getParam("cash_pledge", HomeActivity.this).equals("0.00")) {
                        Intent cashPledgeIntent = new Intent(HomeActivity.this, CashPledgeActivity.class);
                        startActivity(cashPledgeIntent);
                    } else {
                        // Scans at once when the camera permission is held; otherwise asks for it,
                        // and scan runs from onRequestPermissionsResult if granted.
                        HomeActivityPermissionsDispatcher.scanWithCheck(this);
                    }
                }
                break;
            case R.id.tip_temp:
                // Tapping the banner sends the user to login or to the deposit screen according to
                // the same stored values that set its text.
                if (SharedClass.getParam("api_token", HomeActivity.this).equals("0")) {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText("您还未登录，点击登录");
                    Intent intent = new Intent(HomeActivity.this, TelCheckActivity.class);
                    startActivity(intent);
                } else {
                    if (SharedClass.getParam("cash_pledge", HomeActivity.this).equals("0.00")) {
                        tipText.setVisibility(View.VISIBLE);
                        tipText.setText("充值押金，开启阅读之旅");
                        Intent intent = new Intent(HomeActivity.this, CashPledgeActivity.class);
                        startActivity(intent);
                    } else {
                        tipText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.imgBtn_temp0:
                if (SharedClass.getParam("api_token", HomeActivity.this).length() < 3) {
                    Intent telCheckIntent = new Intent(HomeActivity.this, TelCheckActivity.class);
                    startActivity(telCheckIntent);
                } else {
                    Intent myIntent = new Intent(HomeActivity.this, MyActivity.class);
                    startActivity(myIntent);
                }
                break;
            case R.id.imgBtn_temp1:
                Intent wishIntent = new Intent(HomeActivity.this, WishActivity.class);
                startActivity(wishIntent);
                break;
            case R.id.head_btn_showRight_public:
                Intent searchIntent = new Intent(HomeActivity.this, HomeSearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.imgBtn_temp2:
                // A new popup is created on each tap; SelectButtonsOnClick dismisses it through
                // this field, so the field must be set before any of its buttons are pressed.
                selectupPopupWindow = new SelectUpPopupWindow(HomeActivity.this, SelectButtonsOnClick);
                selectupPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void scan() {
        Intent i = new Intent(HomeActivity.this, HomeScanActivity.class);
        i.putExtra("scanFlag", "home");
        startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher start scan when the camera request code comes
        // back granted.
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtils.v(AppUtils.getAppVersionName());
        LogUtils.v(MyApplication.getLatestAppVersion());
        // Runs only on gaining focus while flag is 0; the latest version string is parsed as an
        // int, so installed 12 against "13" opens the update dialog, and a non-numeric value
        // throws NumberFormatException.
        if (hasFocus && flag == 0) {
            if (MyApplication.getLatestAppVersion() != null
                    && AppUtils.getAppVersionCode() < Integer.valueOf(MyApplication.getLatestAppVersion())) {
                updateApp();
            } else {
                // With no update pending, the popup is shown only when its image url is non-empty
                // and not the literal "null"; if neither shows, flag stays 0 and the check repeats
                // on the next focus gain.
                if (EmptyUtils.isNotEmpty(MyApplication.getPopup_img_url()) && !MyApplication.getPopup_img_url().equals("null")) {
                    showPop();
                }
            }
        }
    }

    private void updateApp() {
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.dialog_upadteapp, findViewById(R.id.dialog1));
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        final AlertDialog dlg = builder.create();
        dlg.setView(layout);
        TextView textView = layout.findViewById(R.id.tx_temp8);
        textView.setText(MyApplication.getUpdatedContent());
        // A force-update value other than 0 adds no cancel button, leaving confirm as the only
        // choice; cancel sets flag and moves on to the activity popup.
        if (MyApplication.getIsForceUpdate() == 0) {
            dlg.setButton2("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    flag = 1;
                    dlg.dismiss();
                    showPop();
                }
            });
        }
        // Confirm hands the download link to whatever app handles ACTION_VIEW, such as a browser,
        // after setting flag so the dialog is not offered again.
        dlg.setButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                flag = 1;
                dlg.dismiss();
                //打开浏览器下载
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(MyApplication.getDownload_link());
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        dlg.show();
    }

    /**
     * Queues the new package download in OkDownload at priority 10; DesListener installs the file
     * when done and LogDownloadListener receives the same events.
     */
    private void downLoadApp() {
        GetRequest<File> request = OkGo.get(MyApplication.getDownload_link());
        task = OkDownload.request(MyApplication.getDownload_link(), request)
                .priority(10)
                .register(new DesListener("DesListener"))
                .register(new LogDownloadListener(this))
                .start();
    }

    private class DesListener extends DownloadListener {
        DesListener(String tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {

        }

        @Override
        public void onProgress(Progress progress) {

        }

        @Override
        public void onFinish(File file, Progress progress) {
            // The path is read from task, which downLoadApp has assigned by the time the download
            // finishes; installation happens only when hasOwnSignature accepts the file.
            File desFile = new File(task.progress.filePath);
            if (hasOwnSignature(desFile)) {
                ApkUtils.install(HomeActivity.this, desFile);
            }
        }

        @Override
        public void onRemove(Progress progress) {

        }

        @Override
        public void onError(Progress progress) {
            Throwable throwable = progress.exception;
            if (throwable != null) throwable.printStackTrace();
        }
    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures or has another package
     * name; true only when the installed package's signature array equals the archive's element by
     * element.
     */
    private boolean hasOwnSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the given file through ACTION_VIEW as a package archive using a file Uri; NEW_TASK is
     * added to the intent.
     */
    private void openFile(File mFile) {
        Log.e("OpenFile", mFile.getName());
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(mFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    //    活动弹窗
    private void showPop() {
        // The same empty and "null" guard as onWindowFocusChanged applies here because the cancel
        // button calls this directly; flag is set only when the popup actually appears.
        if (!MyApplication.getPopup_img_url().equals("null") && !MyApplication.getPopup_img_url().equals("")) {
            activityPopupWindow = new ActivityPopupWindow(HomeActivity.this, PopviewOnClick);
            activityPopupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
            flag = 1;
        }
    }

    /**
     * Closes the popup on any tap; only the image opens the activity detail screen with the stored
     * activity link.
     */
    private View.OnClickListener PopviewOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 隐藏弹出窗口
            int id = v.getId();
            activityPopupWindow.dismiss();
            switch (id) {
                case R.id.pop_imageview:
                    Intent intent = new Intent(HomeActivity.this, ActivitiesDetailActivity.class);
                    intent.putExtra("link", MyApplication.getActivity_link());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    //  上下按钮监听
    private View.OnClickListener SelectButtonsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The popup is dismissed before routing, so each choice leaves it closed.
            selectupPopupWindow.dismiss();
            int id = v.getId();
            switch (id) {
                case R.id.lin_temp0:
                    //                判断是否登录
                    if (SharedClass.getParam("api_token", HomeActivity.this).equals("0")) {
                        startActivity(new Intent(HomeActivity.this, TelCheckActivity.class));
                    } else {
                        Intent i = new Intent(HomeActivity.this, ReportsActivity.class);
                        // Both report rows open ReportsActivity, differing only in the subject
                        // extra, "1" here and "2" below.
                        i.putExtra("subject", "1");
                        startActivity(i);
                    }
                    break;
                case R.id.lin_temp1:
                    if (SharedClass.getParam("api_token", HomeActivity.this).equals("0")) {
                        startActivity(new Intent(HomeActivity.this, TelCheckActivity.class));
                    } else {
                        Intent i = new Intent(HomeActivity.this, ReportsActivity.class);
                        i.putExtra("subject", "2");
                        startActivity(i);
                    }
                    break;
                case R.id.lin_temp2:
                    if (SharedClass.getParam("api_token", HomeActivity.this).equals("0")) {
                        startActivity(new Intent(HomeActivity.this, TelCheckActivity.class));
                    } else {
                        Intent i = new Intent(HomeActivity.this, CommitActivity.class);
                        startActivity(i);
                    }
                    break;
                case R.id.lin_temp3:
                    // ACTION_DIAL only fills in the number in the dialer, so no call permission is
                    // needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + 400000000));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case R.id.dissmiss_imgbtn:
                    selectupPopupWindow.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }


    //    获取Sha1
    public static String sHA1(Context context) {

        try {

            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);

            byte[] cert = info.signatures[0].toByteArray();

            MessageDigest md = MessageDigest.getInstance("SHA1");

            byte[] publicKey = md.digest(cert);

            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < publicKey.length; i++) {

                // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes FF rather
                // than a run of F digits.
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);

                // Single-digit values are padded: 10 gives "A", written as "0A".
                if (appendString.length() == 1) hexString.append("0");

                hexString.append(appendString);
                hexString.append(":");

            }

            String result = hexString.toString();

            // Drops the colon left after the last byte.
            return result.substring(0, result.length() - 1);

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();

        }

        return null;

    }
}
