/*
 * Repair-report screen for either a book or a cabinet, chosen by the "subject" intent extra.
 * onCreate fetches the report types for that subject into mDataList, which fills a 3-column
 * checkbox grid. It also clears the scan values held in MyApplication. Scanning goes through
 * ReportsActivityPermissionsDispatcher to HomeScanActivity, and a later HomeScanEvent fills the
 * header and labels from MyApplication. Photos taken or picked through TakePhoto collect in images
 * and show in a 4-column grid. Submit joins the checked type ids and posts them with the photo
 * files and MyApplication.getZxing() as subject_id.
 */
package com.pelrotix.sharebook.home;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.BarUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.messageevent.HomeScanEvent;
import com.pelrotix.sharebook.my.setting.selectPopwindow.SelectPicPopupWindow;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.ReportItemModel;
import com.pelrotix.sharebook.servicemodel.ReportModel;
import com.pelrotix.sharebook.util.MyApplication;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ReportsActivity extends TakePhotoActivity implements View.OnClickListener {
    /**
     * Caps the number of photos kept. takeSuccess drops the oldest photo once the cap is reached;
     * with 4 held, a fifth removes index 0 and appends, leaving 4.
     */
    private final int limit = 4;

    private TextView nameText, authorText, head_textview_public;
    private ImageView bookImage;
    private LinearLayout scanLayout;
    private RecyclerView typeRecycler, imageRecycler;
    private Button submitButton, addPhotoButton;
    private ImageButton scanButton, head_btn_showLeft_public;
    private EditText descriptionEdit;

    private ArrayList<ReportItemModel> images;
    private ArrayList<ReportModel> mDataList;
    private SelectPicPopupWindow menuWindow;
    private Uri imageUri;

    private String zxingrs, subject, type_id;
    /**
     * Holds the type_id of each checked box in the order it was checked. The checkbox listener in
     * MyAdapter adds and removes entries, and initDataReport joins them into the submitted
     * report_type.
     */
    ArrayList selectedTypeIds = new ArrayList();
    private BaseQuickAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BarUtils.setTransparent(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        // subject is used twice: it is the path segment of both request URLs, and in
        // onMessageEvent it decides whether book fields ("1") or cabinet fields are shown.
        subject = getIntent().getStringExtra("subject");

        initView();
        initData();
        // Resets the scan values shared through MyApplication so nothing from an earlier scan is
        // displayed or submitted. onStart then sees an empty Zxing value and keeps submit
        // disabled.
        MyApplication.setZxing("");
        MyApplication.setBookname("");
        MyApplication.setBookauthor("");
        MyApplication.setBookimage("");
        MyApplication.setCabinetname("");
        MyApplication.setCabinetadress("");
        // Registered here and unregistered in onDestroy, so HomeScanEvent is delivered for the
        // whole life of this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on returning from HomeScanActivity, so submit becomes enabled only
        // once a scan has stored a non-empty Zxing value.
        if (!MyApplication.getZxing().equals("")) {
            submitButton.setEnabled(true);
        }else{
            submitButton.setEnabled(false);
        }
    }

    private void initView() {
        nameText = findViewById(R.id.txt_temp0);
        authorText = findViewById(R.id.txt_temp1);
        bookImage = findViewById(R.id.image_temp0);
        head_textview_public = findViewById(R.id.head_textview_public);
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        scanLayout = findViewById(R.id.lin_temp0);
        scanLayout.setOnClickListener(this);

        typeRecycler = findViewById(R.id.list_temp0);
        // Three report-type checkboxes per row. The adapter is attached only after initData's
        // reply arrives.
        typeRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        addPhotoButton = findViewById(R.id.img_temp0);
        addPhotoButton.setOnClickListener(this);

        imageRecycler = findViewById(R.id.list_temp1);
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        images = new ArrayList<ReportItemModel>();

        descriptionEdit = findViewById(R.id.edit_temp0);
        submitButton = findViewById(R.id.btn_temp1);
        submitButton.setOnClickListener(this);
        scanButton = findViewById(R.id.btn_temp0);
        scanButton.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HomeScanEvent event) {
        // Any subject other than "1" is treated as a cabinet. In that case the image view is
        // hidden and the author label shows the cabinet address.
        if (subject.equals("1")) {
            head_textview_public.setText("书本报修");
            nameText.setText(MyApplication.getBookname());
            authorText.setText(MyApplication.getBookauthor());
            Glide.with(this).load(MyApplication.getBookimage()).into(bookImage);
            bookImage.setVisibility(View.VISIBLE);
        } else {
            head_textview_public.setText("书柜报修");
            nameText.setText(MyApplication.getCabinetname());
            authorText.setText(MyApplication.getCabinetadress());
            bookImage.setVisibility(View.GONE);
        }
    }

    private void initData() {
        final String url = "https://www.lendhub.example/api/v1.1.0/reports/" + subject + "/new";
        OkGo.<String>get(url)
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", this))
                .execute(new DialogCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject;
                        JSONArray dataArray;
                        ReportModel reportModel;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // On 200 a fresh mDataList is built and a new adapter attached. On 401
                            // the stored api_token and cash_pledge are reset and TelCheckActivity
                            // is opened, while this screen stays on the back stack.
                            if ((int) jsonObject.get("status_code") == 200) {
                                dataArray = jsonObject.getJSONArray("data");
                                mDataList = new ArrayList<ReportModel>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    reportModel = new ReportModel();
                                    reportModel.setType_id(dataArray.getJSONObject(i).getInt("type_id"));
                                    reportModel.setType_value(dataArray.getJSONObject(i).getString("type_value"));
                                    mDataList.add(reportModel);
                                }
                                initAdapter();
                            } else if (jsonObject.getInt("status_code") == 401) {
                                SharedClass.putParam("api_token", "0", ReportsActivity.this);
                                SharedClass.putParam("cash_pledge", "0.00", ReportsActivity.this);
                                startActivity(new Intent(ReportsActivity.this, TelCheckActivity.class));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initAdapter() {
        // Creates a new adapter on each call. selectedTypeIds is not cleared here, so ids checked
        // earlier stay in it.
        typeRecycler.setAdapter(new MyAdapter(R.layout.activity_reports_item, mDataList));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_temp0:
                menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
                menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            // The scan button and the scan layout both open the same scan screen. They go through
            // separate dispatcher methods, each with its own permission request code.
            case R.id.btn_temp0:
                ReportsActivityPermissionsDispatcher.tozxing2WithCheck(ReportsActivity.this);//进行扫描二维码
                break;
            case R.id.lin_temp0:
                ReportsActivityPermissionsDispatcher.tozxingWithCheck(ReportsActivity.this);//进行扫描二维码
                break;
            case R.id.btn_temp1:
                initDataReport();
                break;
            default:
                break;
        }
    }

    /**
     * Package-private rather than private because ReportsActivityPermissionsDispatcher calls it
     * directly from the same package.
     */
    @NeedsPermission({Manifest.permission.CAMERA})//必须要设备打开相机
    void tozxing() {
        Intent intent = new Intent(ReportsActivity.this, HomeScanActivity.class);
        intent.putExtra("scanFlag", "baoxiu");
        intent.putExtra("subject", subject);
        startActivity(intent);
    }

    @NeedsPermission({Manifest.permission.CAMERA})//必须要设备打开相机
    void tozxing2() {
        Intent intent = new Intent(ReportsActivity.this, HomeScanActivity.class);
        intent.putExtra("scanFlag", "baoxiu");
        intent.putExtra("subject", subject);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher resume the scan once the camera permission is
        // granted.
        ReportsActivityPermissionsDispatcher.onRequestPermissionsResult(ReportsActivity.this, requestCode, grantResults);
    }

    //拍照按钮相关
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            int id = v.getId();
            TakePhoto takePhoto = getTakePhoto();
            CompressConfig config;
            if (id == R.id.btn_take_photo) {
                // Names the file after the current milliseconds so each capture gets a new path
                // under external storage's temp directory, creating the directory if it is
                // missing.
                File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                imageUri = Uri.fromFile(file);
                //压缩配置
                config = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
                takePhoto.onPickFromCapture(imageUri);//拍照关键代码，是否拍照后保存
                takePhoto.onEnableCompress(config, false);//是否开启压缩
            } else if (id == R.id.btn_pick_photo) {
                File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                imageUri = Uri.fromFile(file);
                //压缩配置
                config = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
                // The gallery branch also prepares imageUri, but onPickFromGallery is called
                // without it.
                takePhoto.onPickFromGallery();
                takePhoto.onEnableCompress(config, false);
            }
        }
    };

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Stores the compressed image's path, not the original, and rebuilds the photo grid after
        // every success.
        if (images.size() < limit) {
            ReportItemModel reportItemModel = new ReportItemModel();
            reportItemModel.setImgPath(result.getImage().getCompressPath());
            images.add(reportItemModel);
        } else {
            images.remove(0);
            ReportItemModel reportItemModel = new ReportItemModel();
            reportItemModel.setImgPath(result.getImage().getCompressPath());
            images.add(reportItemModel);
        }
        initAdapter1();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**
     * Recreated after each added photo. Each time, the delete listener is reattached to the
     * current images list.
     */
    private void initAdapter1() {
        myAdapter = new MyAdapter1(R.layout.image_item, images);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        myAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Removes the photo at the tapped position from images, which the adapter displays
                // directly, then refreshes the grid.
                images.remove(position);
                myAdapter.notifyDataSetChanged();
            }
        });
        imageRecycler.setAdapter(myAdapter);
    }


    /**
     * Binds one report type per checkbox and keeps selectedTypeIds in step with the checked state.
     */
    private class MyAdapter extends BaseQuickAdapter<ReportModel, BaseViewHolder> {
        public MyAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final ReportModel item) {
            helper.setText(R.id.checkbox, item.getType_value());
            final LinearLayout linearLayout = helper.getView(R.id.line_temp0);
            final CheckBox checkBox = helper.getView(R.id.checkbox);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isChecked()) {
                        selectedTypeIds.add(item.getType_id());
                        checkBox.setTextColor(Color.WHITE);
                        linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.sharp_green));
                    } else {
                        checkBox.setTextColor(getResources().getColor(R.color.custom_black_darker));
                        linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.sharp_gray5));
                        // Removes every entry equal to this type id, not just the first, so
                        // repeated adds are all cleared on uncheck.
                        for (Iterator iter = selectedTypeIds.iterator(); iter.hasNext(); ) {
                            if (iter.next().equals(item.getType_id())) {
                                iter.remove();
                            }
                        }
                    }
                }
            });

        }
    }

    private class MyAdapter1 extends BaseQuickAdapter<ReportItemModel, BaseViewHolder> {
        public MyAdapter1(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final ReportItemModel item) {
            Glide.with(ReportsActivity.this).load(item.getImgPath()).into((ImageView) helper.getView(R.id.img_temp0));
            // Routes taps on img_temp1 to the OnItemChildClickListener set in initAdapter1, which
            // deletes that photo.
            helper.addOnClickListener(R.id.img_temp1);
        }
    }


    private void initDataReport() {
        // A report needs at least one checked type; otherwise only a toast is shown and nothing is
        // sent.
        if (selectedTypeIds.size() <= 0) {
            Toast.makeText(this, "请选择报修问题。", Toast.LENGTH_SHORT).show();
        } else {
            type_id = "";
            for (int i = 0; i < selectedTypeIds.size(); i++) {
                // Joins the ids with commas and no trailing comma; checked ids 3, 7, 9 give
                // "3,7,9".
                type_id += (i == selectedTypeIds.size() - 1 ? selectedTypeIds.get(i) : selectedTypeIds.get(i) + ",");
            }

            // Uses the compressed paths saved by takeSuccess. With no photos the file list is
            // empty.
            List<File> files = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                files.add(new File(images.get(i).getImgPath()));
            }

            String url = "https://www.lendhub.example/api/v1.1.0/reports/" + subject;
            OkGo.<String>post(url)
                    .tag(this)
                    .params("subject_id", MyApplication.getZxing())
                    .params("report_type", type_id)
                    .params("description", descriptionEdit.getText().toString())
                    .addFileParams("imageFiles", files)
                    .params("api_token", SharedClass.getParam("api_token", this))
                    .execute(new DialogCallback<String>(this) {
                        @Override
                        public void onSuccess(Response<String> response) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response.body());
                                // 200 confirms and closes the screen, 400 shows the server's msg,
                                // and 401 resets the stored credentials and opens
                                // TelCheckActivity. A reply that cannot be parsed shows a failure
                                // toast.
                                if (jsonObject.getInt("status_code") == 200) {
                                    Toast.makeText(ReportsActivity.this, "报修成功。", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if (jsonObject.getInt("status_code") == 400) {
                                    Toast.makeText(ReportsActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                } else if (jsonObject.getInt("status_code") == 401) {
                                    SharedClass.putParam("api_token", "0", ReportsActivity.this);
                                    SharedClass.putParam("cash_pledge", "0.00", ReportsActivity.this);
                                    startActivity(new Intent(ReportsActivity.this, TelCheckActivity.class));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ReportsActivity.this, "报修失败。", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
