/*
 * Shows a list of nearby book cabinets from the server and sends the header, bottom and list taps
 * to other screens. Each onStart first tries to refresh latitude and longitude in updateLocation,
 * then initData sends them as query parameters. On success it refills mDataList and attaches a new
 * adapter. The coordinates are read when the request is built, so a position that the network
 * listener delivers later reaches the server only on the next onStart; on a first start with no
 * position the request carries 0 and 0. onStop unregisters the listener that updateLocation last
 * installed.
 */
package com.pelrotix.sharebook.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.activities.ActivitiesActivity;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.home.book.BookListActivity;
import com.pelrotix.sharebook.my.MyActivity;
import com.pelrotix.sharebook.my.setting.selectPopwindow.SelectUpPopupWindow;
import com.pelrotix.sharebook.okgo.base.DividerItemDecoration;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.LocalModel;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class HomeActivity_copy extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean isRemove = false;
    /**
     * Position that starts at 0. updateLocation and its listener callback write it, and initData
     * reads it when building the request.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Set only when no last GPS position exists. It is kept so onStop can remove it, and it is
     * replaced on each onStart that takes that branch.
     */
    private LocationListener locationListener;

    private static int PAGE_SIZE;//每页显示的条目数

    /**
     * Rows shown by the list. The item click handler indexes it by row position, and initData
     * clears and refills it before each new adapter is attached.
     */
    private ArrayList<LocalModel> mDataList = new ArrayList<>();

    private RelativeLayout scanButton;       //扫描
    private ImageButton myCentreButton;   //我
    private ImageButton activitiesButton;   //活动btn
    private ImageButton head_btn_showRight_public;      //搜索btn
    private ImageButton serviceButton;       //召唤

    private RecyclerView cabinetList;
    BaseQuickAdapter homeAdapter = new HomeAdapter(R.layout.activity_home_item, mDataList);


    private int delayMillis = 1000;


    private int PAGE = 1;
    private int LAST_PAGE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views and listeners are set up once here. Loading is left to onStart so it repeats each
        // time the screen becomes visible again.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location is refreshed before the request so that initData can send any cached position
        // that updateLocation finds at once.
        updateLocation();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the network updates registered in updateLocation so they do not keep arriving
        // while the screen is hidden.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    @Override
    protected void initSystemBarTint() {
        StatusBarCompat.setStatusBarColor(this,
                getResources().getColor(R.color.barcolor));
    }

    /**
     * Routes each button to this activity's onClick, which dispatches by view id. The list gets a
     * vertical layout with dividers but has no adapter until the first successful load.
     */
    private void initView() {


        scanButton = findView(R.id.btn_temp0);
        scanButton.setOnClickListener(this);


        cabinetList = findView(R.id.list_temp0);
        cabinetList.setLayoutManager(new LinearLayoutManager(this));
        cabinetList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        myCentreButton = findView(R.id.imgBtn_temp0);
        myCentreButton.setOnClickListener(this);


        activitiesButton = findView(R.id.imgBtn_temp1);
        activitiesButton.setOnClickListener(this);

        head_btn_showRight_public = findViewById(R.id.head_btn_showRight_public);
        head_btn_showRight_public.setOnClickListener(this);


        serviceButton = findView(R.id.imgBtn_temp2);
        serviceButton.setOnClickListener(this);
        mSwipeRefreshLayout = this.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        //设置颜色变化
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.barcolor));

    }

    private void initData() {

        // The request is tagged with this activity so it can be cancelled by tag, and the response
        // is parsed as a wrapped list of LocalModel.
        OkGo.<LzyResponse<List<LocalModel>>>get("https://www.cabinet-library.example/api/v1.1.0/locales")
                .tag(this)//设置请求的tag,用于取消
                .params("longitude", longitude)
                .params("latitude", latitude)

                .execute(new DialogCallback<LzyResponse<List<LocalModel>>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<LocalModel>>> response) {
                        // Clearing first means an empty data array shows an empty list rather than
                        // the previous results, and repeated loads never append.
                        mDataList.clear();
                        for (int i = 0; i < response.body().data.size(); i++) {
                            LocalModel item = response.body().data.get(i);
                            mDataList.add(item);
                        }
                        // A new adapter is built on every successful load rather than notifying an
                        // existing one.
                        initAdapter();

                    }

                });

    }

    /**
     * Wraps mDataList in a HomeAdapter and installs it on the list. A tap on a row opens
     * BookListActivity with that row's hash id as locale_id and its name as locale_name; for
     * example, tapping the second row passes the values of mDataList.get(1).
     */
    private void initAdapter() {

        final BaseQuickAdapter homeAdapter = new HomeAdapter(R.layout.activity_home_item, mDataList);
        homeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Intent intent = new Intent(HomeActivity_copy.this, BookListActivity.class);
                intent.putExtra("locale_id", mDataList.get(position).getHash_id());
                intent.putExtra("locale_name", mDataList.get(position).getName());
                startActivity(intent);
            }
        });
        cabinetList.setAdapter(homeAdapter);

    }

    /**
     * Binds one LocalModel per row: its name, its address, its book count as text (12 becomes
     * "12"), and its image, which Glide loads into the row's ImageView using this activity as the
     * context.
     */
    private class HomeAdapter extends BaseQuickAdapter<LocalModel, BaseViewHolder> {
        public HomeAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, LocalModel item) {
            helper.setText(R.id.txt_temp0, item.getName());
            helper.setText(R.id.txt_temp1, item.getAddress());
            helper.setText(R.id.txt_temp3, item.getBooks_count() + "");

            Glide.with(HomeActivity_copy.this).load(item.getImg_url()).into((ImageView) helper.getView(R.id.img_temp0));


        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMoreRequested() {

    }

    /**
     * Created anew on each service-button tap. SelectButtonsOnClick dismisses it, and that works
     * because a popup button can only be pressed after onClick has assigned this field.
     */
    private SelectUpPopupWindow selectupPopupWindow;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_temp0:

                startActivity(new Intent(HomeActivity_copy.this, HomeScanActivity.class));
                break;
            case R.id.head_btn_showRight_public:
                startActivity(new Intent(HomeActivity_copy.this, HomeSearchActivity.class));
                break;
            case R.id.imgBtn_temp0:
                // A stored api_token shorter than three characters counts as not signed in and
                // opens TelCheckActivity. A longer token opens MyActivity, so a two-character
                // token goes to TelCheckActivity and a ten-character one to MyActivity.
                String api_token = SharedClass.getParam("api_token", HomeActivity_copy.this);
                if (api_token.length() < 3) {
                    startActivity(new Intent(HomeActivity_copy.this, TelCheckActivity.class));
                } else {

                    startActivity(new Intent(HomeActivity_copy.this, MyActivity.class));
                }

                break;
            case R.id.imgBtn_temp1:

                startActivity(new Intent(HomeActivity_copy.this, ActivitiesActivity.class));
                break;
            case R.id.imgBtn_temp2:
                // The popup is shown at the bottom centre of the window, and SelectButtonsOnClick
                // handles its buttons.
                selectupPopupWindow = new SelectUpPopupWindow(HomeActivity_copy.this, SelectButtonsOnClick);
                selectupPopupWindow.showAtLocation(view,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
        }

    }


    /**
     * Handles the popup's buttons by dismissing the popup first. btn0 opens ReportsActivity, btn1
     * only closes the popup, and btn2 opens the dialer with the fixed service number filled in;
     * ACTION_DIAL shows the number without placing the call.
     */
    private View.OnClickListener SelectButtonsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            selectupPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn0:

                    startActivity(new Intent(HomeActivity_copy.this, ReportsActivity.class));
                    break;
                case R.id.btn1:

                    break;
                case R.id.btn2:
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + "4000000000"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Does nothing unless the GPS provider is enabled and either fine or coarse location
     * permission is granted. Permission is only checked here, so without it, or with GPS off,
     * latitude and longitude keep their earlier values.
     */
    void updateLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // 用此方法判断 GPS 是否打开
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // 获取上次所在的位置（GPS 需精确定位权限）
                Location location = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;

                // The GPS position is read only with fine permission. With coarse permission
                // alone, location is null and the network listener branch below runs.
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                } else {
                    // 创建 LocationListener 对象

                    locationListener = new LocationListener() {

                        // Provider 的状态在可用、暂时不可用和无服务三个状态直接切换时 出发此函数
                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }

                        // Provider 所获得的位置发生变化的时候 出发此函数
                        public void onLocationChanged(Location location) {
                            // Only this callback acts. It overwrites both coordinates, and the new
                            // values reach the server on the next initData call.
                            if (location != null) {
                                Log.e("Map", "Location changed : Lat:" + location.getLatitude() + " Lng: " + location.getLongitude());
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    };
                    // 绑定监听，有4个参数
                    // 参数1，设备：有GPS_PROVIDER和NETWORK_PROVIDER两种
                    // 参数2，位置信息更新周期，单位毫秒
                    // 参数3，位置变化最小距离：当位置距离变化超过此值时，将更新位置信息
                    // 参数4，监听

                    // 通过网络定位，1秒更新一次，最小位移为0
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
                    // Registration asks for network updates every 1000 ms with no minimum
                    // distance. Reading the cached network position right after it lets the
                    // coordinates be set at once instead of waiting for the first callback.
                    location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
            }
        }
    }
}
