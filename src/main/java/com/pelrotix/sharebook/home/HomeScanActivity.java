/*
 * Scans a QR code with the camera and acts on it according to the scanFlag extra. In "home" mode
 * the last path segment of the scanned text is posted with the stored api_token and the app-wide
 * coordinates, and the server's status_code picks a toast and the next screen. In "baoxiu" mode
 * the whole text goes to the report endpoint for the subject extra, and the returned book or
 * cabinet details are stored in MyApplication before a HomeScanEvent is posted. Any other flag
 * just restarts decoding. The camera permission is requested in onCreate with request code 1;
 * onStart opens the camera, onRequestPermissionsResult reopens it after a first grant, onStop
 * closes it and onDestroy releases the view.
 */
package com.pelrotix.sharebook.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.blankj.utilcode.util.BarUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.CashPledgeActivity;
import com.pelrotix.sharebook.messageevent.HomeScanEvent;
import com.pelrotix.sharebook.my.mywallet.CheckOutActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.util.MyApplication;
import com.pelrotix.sharebook.util.SharedClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScanActivity extends AppCompatActivity implements QRCodeView.Delegate {
    /**
     * Request code that onActivityResult matches for a picture chosen from the gallery.
     */
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;

    private QRCodeView mQRCodeView;
    private ImageButton backButton;
    /**
     * Mode read from the launching intent and compared with "home" and "baoxiu". Null or any other
     * value falls through to the rescan branch.
     */
    private String scanFlag;
    /**
     * Report subject from the intent. It becomes part of the report path, and "1" or "2" selects
     * which details are stored after a successful scan.
     */
    private String subject;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras and the permission request are handled before super.onCreate. The request is
        // asynchronous, so the rest of the setup continues whether or not the camera has been
        // granted yet.
        Intent intent = getIntent();
        scanFlag = intent.getStringExtra("scanFlag");
        subject = intent.getStringExtra("subject");

        if (ContextCompat.checkSelfPermission(HomeScanActivity.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(HomeScanActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        }


        // The status bar is hidden and its colour is set fully transparent (alpha 0).
        BarUtils.hideStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_scan);
        BarUtils.setColor(this, Color.argb(0, 0, 0, 0));


        mQRCodeView = findViewById(R.id.zbarview);
        mQRCodeView.setDelegate(this);
        // Decoding starts 1500 ms after this call. Every restart of scanning in this class uses
        // the same delay.
        mQRCodeView.startSpotDelay(1500);
        backButton = findViewById(R.id.imgBut_temp0);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Receives the decoded text. vibrate() runs after whichever branch is taken, which is right
     * after the request is sent and before its response arrives, because the calls are
     * asynchronous.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        if ("home".equals(scanFlag)) {
            // For example, "a/b/k42" splits into three parts and k42 becomes the id. Text with no
            // slash is used whole, and a trailing slash is ignored because split drops trailing
            // empty strings, so "a/b/" yields b.
            String[] parts = result.split("/");
            // 二维码内容的最后一段作为柜子编号
            String qrcodeId = parts[parts.length - 1];
            String url = "https://www.cabinet-library.example/api/v1.1.0/qrcodes/" + qrcodeId;
            // The coordinates come from MyApplication, not from any location lookup in this class.
            OkGo.<String>post(url)
                    .tag(this)//设置请求的tag,用于取消
                    .params("api_token", SharedClass.getParam("api_token", this))
                    .params("latitude", MyApplication.getLatitude())
                    .params("longitude", MyApplication.getLongitude())
                    .execute(new DialogCallback<String>(this) {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // Every status_code shows a toast and leaves this screen. 2007
                                // goes to CashPledgeActivity, 2008 goes to CheckOutActivity, and
                                // every other code, including 200, returns to HomeActivity; codes
                                // not listed show the server's msg text.
                                if (jsonObject.getInt("status_code") == 200) {
                                    Toast.makeText(HomeScanActivity.this, "扫码成功,请到柜子界面继续操作。", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeScanActivity.this, HomeActivity.class));
                                    finish();

                                } else if (jsonObject.getInt("status_code") == 2001) {
                                    Toast.makeText(HomeScanActivity.this, "二维码不正确", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeScanActivity.this, HomeActivity.class));
                                    finish();
                                } else if (jsonObject.getInt("status_code") == 2002) {
                                    Toast.makeText(HomeScanActivity.this, "二维码无类别", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeScanActivity.this, HomeActivity.class));
                                    finish();
                                } else if (jsonObject.getInt("status_code") == 2003) {
                                    Toast.makeText(HomeScanActivity.this, "柜子不存在", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeScanActivity.this, HomeActivity.class));
                                    finish();
                                } else if (jsonObject.getInt("status_code") == 2004) {
                                    Toast.makeText(HomeScanActivity.this, "门已开，无需再开", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeScanActivity.this, HomeActivity.class));
                                    finish();
                                } else if (jsonObject.getInt("status_code") == 2005) {
                                    Toast.makeText(HomeScanActivity.this, "请扫码开柜", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeScanActivity.this, HomeActivity.class));
                                    finish();
                                } else if (jsonObject.getInt("status_code") == 2006) {
                                    Toast.makeText(HomeScanActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeScanActivity.this, HomeActivity.class));
                                    finish();
                                } else if (jsonObject.getInt("status_code") == 2007) {
                                    Toast.makeText(HomeScanActivity.this, "用户未交押金", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeScanActivity.this, CashPledgeActivity.class));
                                    finish();
                                } else if (jsonObject.getInt("status_code") == 2008) {
                                    Toast.makeText(HomeScanActivity.this, "您还有借书款未付,请及时前往支付", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeScanActivity.this, CheckOutActivity.class));
                                    finish();
                                } else if (jsonObject.getInt("status_code") == 2009) {
                                    Toast.makeText(HomeScanActivity.this, "书柜正在使用中，请稍后再试", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeScanActivity.this, HomeActivity.class));
                                    finish();
                                } else if (jsonObject.getInt("status_code") == 2010) {
                                    Toast.makeText(HomeScanActivity.this, "柜子处于关闭状态，无需再关", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeScanActivity.this, HomeActivity.class));
                                    finish();
                                } else if (jsonObject.getInt("status_code") == 1003) {
                                    Toast.makeText(HomeScanActivity.this, "您还有未还的书，不能退押金", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeScanActivity.this, HomeActivity.class));
                                    finish();
                                } else if (jsonObject.getInt("status_code") == 1004) {
                                    Toast.makeText(HomeScanActivity.this, "您正在使用书柜，不能退押金", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeScanActivity.this, HomeActivity.class));
                                    finish();
                                } else {
                                    Toast.makeText(HomeScanActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeScanActivity.this, HomeActivity.class));
                                    finish();
                                }

                            } catch (JSONException e) {
                                // Reached when the body is not JSON, when it has no status_code,
                                // or when it has no msg for a code that is not listed. Each of
                                // these also returns to HomeActivity.
                                Toast.makeText(HomeScanActivity.this, "不可识别的二维码", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(HomeScanActivity.this, HomeActivity.class));
                                finish();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // 请求失败时继续扫描
                            if (!isFinishing()) {
                                // super.onError runs first. The restart is skipped once the
                                // activity is finishing.
                                mQRCodeView.startSpotDelay(1500);
                            }
                        }

                    });
        } else if ("baoxiu".equals(scanFlag)) {

            // Only the second value, the scanned text, remains stored, and it is read back below
            // as the qrcode_url parameter.
            MyApplication.setZxing("");
            MyApplication.setZxing(result);
            // subject is placed inside the path, so subject "2" puts 2 between reports and scan.
            String url = "https://www.cabinet-library.example/api/v1.1.0/reports/" + subject + "/scan";
            OkGo.<String>get(url)//通过get方法，传入链接地址，自动将服务器数据转换为String
                    .tag(this)//设置请求的tag,用于取消
                    .params("api_token", SharedClass.getParam("api_token", this))
                    .params("qrcode_url", MyApplication.getZxing())
                    .execute(new DialogCallback<String>(this) {
                        @Override
                        public void onSuccess(Response<String> response) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response.body());

                                if (jsonObject.getInt("status_code") == 200) {

                                    // All five shared fields are cleared before any are filled, so
                                    // values from an earlier scan of the other subject do not
                                    // remain. Subject "1" fills the book name, author and image,
                                    // "2" fills the cabinet name and address, and any other
                                    // subject leaves all five cleared.
                                    MyApplication.setBookname("");
                                    MyApplication.setBookauthor("");
                                    MyApplication.setBookimage("");
                                    MyApplication.setCabinetname("");
                                    MyApplication.setCabinetadress("");


                                    if (subject.equals("1")) {
                                        String zname = jsonObject.getJSONObject("data").getString("name");
                                        String zauthor = jsonObject.getJSONObject("data").getString("author");
                                        String zimg_url = jsonObject.getJSONObject("data").getString("img_url");

                                        MyApplication.setBookname(zname);

                                        MyApplication.setBookauthor(zauthor);
                                        MyApplication.setBookimage(zimg_url);
                                    } else if (subject.equals("2")) {
                                        String zname = jsonObject.getJSONObject("data").getString("name");
                                        String zaddress = jsonObject.getJSONObject("data").getString("address");

                                        MyApplication.setCabinetname(zname);
                                        MyApplication.setCabinetadress(zaddress);
                                    }


                                    // The event carries no data. A receiver can read the
                                    // MyApplication fields set just above, which is why the post
                                    // comes after them.
                                    EventBus.getDefault().post(new HomeScanEvent());
                                    finish();

                                } else {
                                    // A status_code other than 200 shows the server's msg and
                                    // returns to HomeActivity instead of posting the event.
                                    Toast.makeText(HomeScanActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeScanActivity.this, HomeActivity.class));
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(HomeScanActivity.this, "不可识别的二维码", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(HomeScanActivity.this, HomeActivity.class));
                                finish();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // 请求失败时继续扫描
                            if (!isFinishing()) {
                                mQRCodeView.startSpotDelay(1500);
                            }
                        }

                    });


        } else {
            // Flags other than "home" and "baoxiu" send nothing and only resume decoding.
            mQRCodeView.startSpotDelay(1500);
        }
        vibrate();
    }


    @Override
    public void onScanQRCodeOpenCameraError() {

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Opens the camera and draws the scan frame each time the screen becomes visible, paired
        // with stopCamera in onStop. Decoding itself is started separately by startSpotDelay.
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 首次授予相机权限后再打开相机并开始扫描
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only request code 1, the one used in onCreate, with a granted first result reaches
            // this point. A denial leaves the camera closed.
            mQRCodeView.startCamera();
            mQRCodeView.showScanRect();
            mQRCodeView.startSpotDelay(1500);
        }
    }

    @Override
    protected void onStop() {
        // The camera is released before super.onStop, mirroring the opening in onStart.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Frees the scanner view's resources as the activity is destroyed.
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    /**
     * Vibrates for 200 ms as feedback that a code was read.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * Redraws the scan frame on any result. Only an OK result for the gallery request code starts
     * decoding, which doInBackground does off the main thread. onPostExecute then shows the
     * outcome as a toast on the main thread: a "no code found" message for an empty result,
     * otherwise the decoded text itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mQRCodeView.showScanRect();

        if (resultCode == RESULT_OK) {


            if (requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        return QRCodeDecoder.syncDecodeQRCode("");
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        if (TextUtils.isEmpty(result)) {
                            Toast.makeText(HomeScanActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
                        } else {

                            Toast.makeText(HomeScanActivity.this, result, Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            }
        }
    }
}
