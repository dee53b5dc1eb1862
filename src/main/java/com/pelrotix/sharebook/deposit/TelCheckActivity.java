/*
 * Runs a phone-number login with an SMS code, and an optional WeChat or QQ login through
 * UMShareAPI. Typing a valid phone number enables the code and login buttons. Requesting a code
 * starts a 60-second countdown on the code button and posts the number to the sms endpoint. A
 * completed third-party authorization fills ukey, uid and generatedJsonObject and posts them to
 * the oauth endpoint. Those fields then decide which request verifyCode sends: a plain code login,
 * or one that also carries the third-party account. Depending on the stored api_token, a
 * successful login saves the new session, sets the hash id and JPush tag, and opens the next
 * screen.
 */
package com.pelrotix.sharebook.deposit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.EmptyUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.home.HomeActivity;
import com.pelrotix.sharebook.home.ServiceActivity;
import com.pelrotix.sharebook.my.MyActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.MyApplication;
import com.pelrotix.sharebook.util.SharedClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import eu.amirs.JSON;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速登录页
 */
public class TelCheckActivity extends BaseActivity implements View.OnClickListener {
    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;
    private Button loginButton, smsCodeButton;
    private EditText phoneEdit, codeEdit;
    /**
     * Countdown for the code button; it is created in initView and cancelled in onDestroy.
     */
    private TimeCount time;
    //第三方登录
    private ImageView wechatLoginImage, qqLoginImage;
    /**
     * Request parameter name for the third-party id, set to wx_openid or qq_openid just before
     * authorization starts, so setOauth and the binding branch of verifyCode send uid under the
     * matching key.
     */
    private String ukey;
    /**
     * Third-party user id, taken from the uid entry of the authorization result.
     */
    private String uid;
    /**
     * Profile sent as user_info; it stays null until a third-party authorization completes, and
     * verifyCode uses that to choose between plain login and binding.
     */
    private JSON generatedJsonObject;
    private List infoArr;
    private JSONArray array;
    private LinearLayout thirdPartyLoginLayout;
    private TextView agreementText;

    /**
     * 创建视图
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_tel_check);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("快捷登录");
        //左侧按钮
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //验证码登录
        loginButton = findView(R.id.btn_temp0);
        loginButton.setOnClickListener(this);
        //重新获取验证码
        smsCodeButton = findView(R.id.btn_temp1);
        smsCodeButton.setOnClickListener(this);
        phoneEdit = findView(R.id.edit_temp0);
        // Button state follows this watcher only after the first edit of the phone field; before
        // that it is whatever the layout sets.
        phoneEdit.addTextChangedListener(watcher);
        codeEdit = findView(R.id.edit_temp1);
        //第三方微信qq登录
        wechatLoginImage = findViewById(R.id.rimg_temp0);
        wechatLoginImage.setOnClickListener(this);
        qqLoginImage = findViewById(R.id.rimg_temp1);
        qqLoginImage.setOnClickListener(this);

        thirdPartyLoginLayout = findViewById(R.id.lin_temp0);
        // 60,000 ms in total with a 1,000 ms interval, so the code button counts down for one
        // minute, updating about once per second.
        time = new TimeCount(60000, 1000);
        agreementText = findView(R.id.serviceTemp);
        agreementText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_temp0:
                // verifyCode reads the phone and code fields directly; it can only be reached
                // while the watcher keeps loginButton enabled.
                verifyCode();
                break;
            case R.id.serviceTemp:
                //借书  服务条款
                Intent intent=new Intent(TelCheckActivity.this,ServiceActivity.class);
                intent.putExtra("title","借书服务条款");
                startActivity(intent);
                break;
            case R.id.btn_temp1:
                // The countdown starts before the request is sent and runs whatever the server
                // answers; the first tick, right after start, makes the button unclickable, which
                // blocks a second request until onFinish.
                time.start();
                getSms();
                break;
            case R.id.rimg_temp0:
                // ukey must be set before getPlatformInfo, because onComplete and setOauth read it
                // when the result comes back later.
                ukey = "wx_openid";
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.rimg_temp1:
                ukey = "qq_openid";
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                break;
        }
    }

    /**
     * 友盟第三方登录回调
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            //授权开始的回调
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // uid is kept in its own field rather than inside user_info, since it is sent as a
            // separate parameter named by ukey.
            uid = map.get("uid");
            String nickname = map.get("name");
            String sex = map.get("gender");
            String headimgurl = map.get("iconurl");
            String province = map.get("province");
            String expires_in = map.get("expires_in");
            String city = map.get("city");

            // Builds the user_info payload from the profile map; it is kept in a field so a later
            // verifyCode call can send it again.
            generatedJsonObject = JSON.create(
                    JSON.dic(
                            "nickname", nickname,
                            "gender", sex,
                            "headimgurl", headimgurl,
                            "province", province,
                            "city", city,
                            "expires_in", expires_in
                    )
            );
            //执行接口
            setOauth();


        }

        // On 200 the session is saved and home opens; on 1002 only thirdPartyLoginLayout is hidden, and
        // generatedJsonObject stays set, so the next verifyCode takes the binding branch.
        private void setOauth() {
            // Inside this anonymous listener, this refers to authListener, so the request is
            // tagged with the listener and not with the activity.
            OkGo.<LzyResponse>post("https://api.readlend.example/api/v1.1.0/oauth").tag(this)
                    .params(ukey, uid)
                    .params("user_info", generatedJsonObject.toString())
                    .params("platform", "android")
                    .execute(new DialogCallback<LzyResponse>(TelCheckActivity.this) {

                        @Override
                        public void onSuccess(Response<LzyResponse> response) {


                            if (response.body().status_code == 200) {
                                JSONObject object = null;
                                try {
                                    // data is turned back into text and parsed again; api_token,
                                    // cash_pledge and hash_id are each read with getString, so a
                                    // missing key throws JSONException, which is only printed,
                                    // leaving home unopened and any earlier values already saved.
                                    object = new JSONObject(response.body().data.toString());
                                    SharedClass.putParam("api_token", object.getString("api_token"), TelCheckActivity.this);
                                    SharedClass.putParam("cash_pledge", object.getString("cash_pledge"), TelCheckActivity.this);
                                    MyApplication.setHashId(object.getString("hash_id"));
                                    Intent intent = new Intent(TelCheckActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if (response.body().status_code == 1002) {
                                thirdPartyLoginLayout.setVisibility(View.GONE);

                                Toast.makeText(TelCheckActivity.this, response.body().msg, Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other status only shows the server message; ukey, uid and
                                // generatedJsonObject stay set.
                                Toast.makeText(TelCheckActivity.this, response.body().msg, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // i is the action code passed in by UMShareAPI, appended to the message as it is.
            Toast.makeText(TelCheckActivity.this, "登录失败" + i, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(TelCheckActivity.this, "取消登录", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 友盟授权结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets UMShareAPI finish an authorization that went through another
        // activity and then call authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating smsCodeButton after the page is gone; release lets
        // UMShareAPI drop what it holds for this activity.
        time.cancel();
        UMShareAPI.get(this).release();
    }

    private void getSms() {
        OkGo.<String>post("https://api.readlend.example/api/v1.1.0/sms")
                .tag(this)
                .params("mobile", phoneEdit.getText().toString().trim())
                .execute(new DialogCallback<String>(TelCheckActivity.this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // Only a non-200 status is shown to the user; a body that is not JSON
                            // or lacks status_code throws JSONException, which is only printed.
                            JSONObject object = new JSONObject(response.body());
                            int status_code = object.getInt("status_code");
                            if (status_code == 200) {
                                object.getJSONArray("data");
                            } else {
                                Toast.makeText(TelCheckActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher reads phoneEdit directly; both buttons are enabled only while its text
            // passes isMobileSimple, and are disabled again as soon as it stops matching.
            if (RegexUtils.isMobileSimple(phoneEdit.getText())) {
                loginButton.setEnabled(true);
                smsCodeButton.setEnabled(true);
                // Text color follows the enabled state: green when enabled, gray when disabled.
                smsCodeButton.setTextColor(getResources().getColor(R.color.txt_green_color));
            } else {
                loginButton.setEnabled(false);
                smsCodeButton.setEnabled(false);
                smsCodeButton.setTextColor(getResources().getColor(R.color.txt_gray_color));
            }
        }
    };

    private void verifyCode() {
        // EmptyUtils.isEmpty is true while generatedJsonObject is still null, that is, before any
        // third-party authorization completes, so this branch is the plain SMS login.
        if (EmptyUtils.isEmpty(generatedJsonObject)) {
            OkGo.<String>post("https://api.readlend.example/api/v1.1.0/sms/verify").tag(this)
                    .params("mobile", phoneEdit.getText().toString().trim())
                    .params("verifyCode", codeEdit.getText().toString().trim())
                    .execute(new DialogCallback<String>(this) {

                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                // The cast requires status_code to be held as an Integer in the
                                // parsed object.
                                int json_code = (int) object.get("status_code");
                                if (json_code == 200) {
                                    JSONObject data = object.getJSONObject("data");   //快捷登录/注册
                                    //跳转我的，或者跳转首页
                                    if (SharedClass.getParam("api_token", TelCheckActivity.this).equals("0")) {
                                        MyApplication.setHashId(data.getString("hash_id"));

                                        JPushInterface.resumePush(TelCheckActivity.this);//恢复推送服务
                                        Set<String> set = new LinkedHashSet<String>();
                                        set.add(data.getString("hash_id"));
                                        // hash_id serves as both the int sequence number and the
                                        // only tag; getInt accepts a number or a numeric string,
                                        // and otherwise a JSONException skips the remaining saves
                                        // and navigation after setHashId and resumePush have
                                        // already run.
                                        JPushInterface.setTags(TelCheckActivity.this, data.getInt("hash_id"), set);

                                        SharedClass.putParam("api_token", data.getString("api_token"), TelCheckActivity.this);
                                        // optString gives an empty string when cash_pledge is
                                        // absent, so this branch always overwrites the stored
                                        // value, while the binding branch keeps the old value in
                                        // that case.
                                        SharedClass.putParam("cash_pledge", data.optString("cash_pledge"), TelCheckActivity.this);
                                        //跳转首页
                                        Intent intent = new Intent(TelCheckActivity.this, HomeActivity.class);
                                        startActivity(intent);
                                        finish();

                                    } else {
                                        Intent intent = new Intent(TelCheckActivity.this, MyActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    Toast.makeText(TelCheckActivity.this, object.getString("data"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // Binding branch: the same verify request, plus user_info, the third-party id under
            // ukey and platform, the same fields setOauth sends.
            OkGo.<String>post("https://api.readlend.example/api/v1.1.0/sms/verify").tag(this)
                    .params("mobile", phoneEdit.getText().toString().trim())
                    .params("verifyCode", codeEdit.getText().toString().trim())
                    .params("user_info", generatedJsonObject.toString())
                    .params(ukey, uid)
                    .params("platform", "android")
                    .execute(new DialogCallback<String>(this) {

                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                JSONObject object = new JSONObject(response.body());

                                int json_code = (int) object.get("status_code");
                                if (json_code == 200) {
                                    JSONObject data = object.getJSONObject("data");
                                    // signedOut must be read before the next line overwrites
                                    // api_token; read afterwards, it would test the new token
                                    // instead.
                                    boolean signedOut = SharedClass.getParam("api_token", TelCheckActivity.this).equals("0");
                                    SharedClass.putParam("api_token", data.getString("api_token"), TelCheckActivity.this);
                                    MyApplication.setHashId(data.getString("hash_id"));

                                    JPushInterface.resumePush(TelCheckActivity.this);//恢复推送服务
                                    Set<String> set = new LinkedHashSet<String>();
                                    set.add(data.getString("hash_id"));
                                    JPushInterface.setTags(TelCheckActivity.this, data.getInt("hash_id"), set);

                                    // opt returns null for a missing key, which isEmpty treats as
                                    // empty, so an absent cash_pledge leaves the stored value
                                    // unchanged.
                                    if (!EmptyUtils.isEmpty(data.opt("cash_pledge"))) {
                                        SharedClass.putParam("cash_pledge", data.getString("cash_pledge"), TelCheckActivity.this);
                                    }
                                    //跳转我的，或者跳转押金设置
                                    if (signedOut) {
                                        Intent intent = new Intent(TelCheckActivity.this, CashPledgeActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent(TelCheckActivity.this, MyActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    Toast.makeText(TelCheckActivity.this, object.getString("data"), Toast.LENGTH_SHORT).show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }

    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @SuppressLint("NewApi")
        @Override
        public void onFinish() {//计时完毕时触发
            smsCodeButton.setText("重新验证");
            // Only clickability is restored; enabled is still controlled by the watcher, so an
            // invalid number keeps the button off.
            smsCodeButton.setClickable(true);
        }

        @SuppressLint("NewApi")
        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            smsCodeButton.setClickable(false);
            // Integer division truncates: with 45,300 ms left, the button shows 45秒后重新获取.
            smsCodeButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }
    }


}
