/*
 * Shows and edits the user's profile: avatar, nickname, gender and mobile. initData loads the
 * profile each time the screen starts, and initprofile fills the views from it. Tapping the avatar
 * opens a popup that starts a camera or gallery pick with a square crop through TakePhoto.
 * takeSuccess then uploads the compressed image as multipart and shows it once the server answers
 * 200. The nickname dialog and the gender popup each send a PUT carrying one field plus api_token,
 * and they change the shown text only on status 200. Every request is tagged with this activity so
 * onDestroy can cancel them.
 */
package com.pelrotix.sharebook.my.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.EmptyUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.my.setting.selectPopwindow.SelectPicPopupWindow;
import com.pelrotix.sharebook.my.setting.selectPopwindow.SelectSexPopupWindow;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.pelrotix.sharebook.servicemodel.ProfileModel;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;

/**
 * Extending TakePhotoActivity is what delivers capture results to takeSuccess and provides
 * getTakePhoto.
 */
public class ProfileActivity extends TakePhotoActivity implements View.OnClickListener {
    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public;
    private RoundedImageView avatarImage;
    private LinearLayout avatarLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout genderLayout;
    private TextView nicknameText;
    private TextView genderText;
    private TextView mobileText;
    private EditText nicknameEdit;
    /**
     * Sent as the gender parameter: 1 or 2 once chosen in the popup, 0 before that.
     */
    private int genderCode;
    private SelectPicPopupWindow menuWindow;
    private SelectSexPopupWindow sexSelWindow;

    /**
     * Filled from the server response and read by initprofile, null until the first successful
     * load.
     */
    ProfileModel profileModel;

    private String tempImageStr;
    /**
     * The text put on screen after a successful gender update.
     */
    private String genderLabel = "";
    private String strFilePath;
    private String strFileName;

    private Uri imageUri;
    /**
     * Path of the compressed image from takeSuccess, read by upLoadImage and again by its success
     * callback.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate fetches the profile again each time the screen
        // becomes visible, for example on return from another activity.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this screen, so no answer reaches it once closed.
        OkGo.getInstance().cancelTag(this);
    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("个人资料");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        avatarImage = findViewById(R.id.img_temp2);
        avatarImage.setOnClickListener(this);
        nicknameText = findViewById(R.id.txt_temp4);
        genderText = findViewById(R.id.txt_temp6);
        mobileText = findViewById(R.id.txt_temp8);
        avatarLayout = findViewById(R.id.ly_temp1);
        avatarLayout.setOnClickListener(this);
        nicknameLayout = findViewById(R.id.ly_temp3);
        nicknameLayout.setOnClickListener(this);
        genderLayout = findViewById(R.id.ly_temp5);
        genderLayout.setOnClickListener(this);
    }

    private void initData() {
        GetRequest getRequest = OkGo.get("https://www.shelfapp.example/api/v1.1.0/my/profile").tag(this);
        getRequest.params("api_token", SharedClass.getParam("api_token", ProfileActivity.this), new boolean[0]);
        getRequest.execute(new DialogCallback<LzyResponse<ProfileModel>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<ProfileModel>> response) {
                // For any other status_code nothing on screen changes.
                if (response.body().status_code == 200) {
                    profileModel = new ProfileModel();
                    // The object created on the line before is replaced here by the parsed
                    // response data.
                    profileModel = response.body().data;
                    initprofile();
                }

            }
        });
    }

    private void initprofile() {
        // The avatar is loaded only when the URL is non-empty, so otherwise the layout's own image
        // stays.
        if (EmptyUtils.isNotEmpty(profileModel.getAvatar())) {
            Glide.with(ProfileActivity.this).load(profileModel.getAvatar()).into(avatarImage);
        }
        nicknameText.setText(profileModel.getNickname());
        genderText.setText(profileModel.getGender());
        mobileText.setText(profileModel.getMobile());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The avatar image and its row both open the same picture popup.
            case R.id.img_temp2:
            case R.id.ly_temp1:
                menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
                menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.ly_temp3:
                changeNickName();
                break;
            case R.id.ly_temp5:
                sexSelWindow = new SelectSexPopupWindow(this, SexButtonsOnClick);
                sexSelWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    private void changeNickName() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.change_nickname_layout,
                findViewById(R.id.dialog1));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dlg = builder.create();
        dlg.setView(layout);
        // The field is pointed at this dialog's text box, which the PUT and its callback read
        // later.
        nicknameEdit = layout.findViewById(R.id.edit_temp0);
        // setButton2 adds the negative button, which only closes the dialog, and setButton below
        // adds the positive one.
        dlg.setButton2("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.setButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // nicknameEdit is replaced on each dialog, so updateProfile reads the field from the dialog
                // that was just confirmed.
                updateProfile();
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    private void updateProfile() {
        PutRequest putRequest = OkGo.put("https://www.shelfapp.example/api/v1.1.0/my/profile").tag(this);
        // The text is sent as typed, including an empty string.
        putRequest.params("nickname", nicknameEdit.getText().toString(), new boolean[0]);
        putRequest.params("api_token", SharedClass.getParam("api_token", ProfileActivity.this), new boolean[0]);
        putRequest.execute(new DialogCallback<LzyResponse>(this) {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                if (response.body().status_code == 200) {
                    // nicknameEdit is read again when the response arrives, so the screen shows
                    // its content at that moment.
                    nicknameText.setText(nicknameEdit.getText().toString());
                }
            }
        });
    }

    /**
     * 修改性别
     */
    private void updateGender() {
        PutRequest putRequest = OkGo.put("https://www.shelfapp.example/api/v1.1.0/my/profile").tag(this);
        putRequest.params("gender", genderCode, new boolean[0]);
        putRequest.params("api_token", SharedClass.getParam("api_token", ProfileActivity.this), new boolean[0]);
        putRequest.execute(new DialogCallback<LzyResponse>(this) {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                if (response.body().status_code == 200) {
                    // genderLabel is read when the response arrives, not when the request was
                    // sent.
                    genderText.setText(genderLabel);
                }
            }
        });
    }

    /**
     * 选择性别的监听事件
     */
    private View.OnClickListener SexButtonsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup closes before the choice is handled.
            sexSelWindow.dismiss();
            int vId = v.getId();
            // Only btn_man and btn_women set genderCode to 1 or 2. Any other click still sends an
            // update, using the previous genderCode and text, which start with genderCode at 0.
            if (vId == R.id.btn_man) {
                genderLabel = "男";
                genderCode = 1;
            } else if (vId == R.id.btn_women) {
                genderLabel = "女";
                genderCode = 2;
            }
            // The label is not changed here. updateGender sets it from genderLabel only after the
            // server answers 200.
            updateGender();
        }
    };
    /**
     * 选择选取头像的方式
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            int buid = v.getId();
            // The TakePhoto helper comes from TakePhotoActivity and reports back through
            // takeSuccess.
            TakePhoto takePhoto = getTakePhoto();
            if (buid == R.id.btn_take_photo) { //相机
                // Crop is fixed at 1:1 and uses TakePhoto's own crop screen.
                CropOptions cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
                // The target file is named by the current time in milliseconds under temp on
                // external storage, and its folder is created if missing.
                File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                imageUri = Uri.fromFile(file);
                CompressConfig compressConfig;
                // Compression caps the file at 50 * 1024 = 51200 bytes and the longer side at 800
                // pixels.
                compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
                takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
                takePhoto.onEnableCompress(compressConfig, false);

            } else if (buid == R.id.btn_pick_photo) {//相册
                CropOptions cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
                File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                imageUri = Uri.fromFile(file);
                CompressConfig compressConfig;
                compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
                takePhoto.onEnableCompress(compressConfig, false);
                takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);

            }
        }
    };

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // The compressed copy, not the raw capture, is what gets uploaded.
        imagePath = result.getImage().getCompressPath();
        upLoadImage();
    }

    private void upLoadImage() {
        PostRequest postRequest = OkGo.post("https://www.shelfapp.example/api/v1.1.0/my/avatar").tag(this);
        // Multipart mode sends the image as a file part named avatar next to api_token.
        postRequest.isMultipart(true);
        postRequest.params("api_token", SharedClass.getParam("api_token", ProfileActivity.this), new boolean[0]);
        postRequest.params("avatar", new File(imagePath));
        postRequest.execute(new DialogCallback<LzyResponse>(this) {
            @Override
            public void onSuccess(Response<LzyResponse> response) {
                if (response.body().status_code == 200) {
                    // The local file is loaded into the view, so no new avatar URL is fetched from
                    // the server.
                    Glide.with(ProfileActivity.this).load(new File(imagePath)).into(avatarImage);
                }
            }
        });
    }
}
