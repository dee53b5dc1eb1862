/*
 * Lets the user pay the deposit through Alipay or WeChat Pay. initData loads the amount and an
 * optional image; the pay button then asks the server for a payment order with a channel code and
 * hands it to the matching SDK. Alipay runs on a worker thread and reports back through mHandler,
 * which opens PaySuccessActivity when the result status is "9000". WeChat orders become a PayReq
 * sent through the IWXAPI created in onCreate. The chosen channel is kept only as the visibility
 * of the check-mark images, not in a separate field.
 */
package com.pelrotix.sharebook.deposit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.EmptyUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.alipay.PayResult;
import com.pelrotix.sharebook.home.HomeActivity;
import com.pelrotix.sharebook.home.ServiceActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.pelrotix.sharebook.servicemodel.WeixinCashPledgeModel;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.MyApplication;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashPledgeActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler{

    /**
     * 头部
     */
    private TextView head_textview_public;

    private ImageButton head_btn_showLeft_public; //跳转左边按钮

    private Button head_btn_showRight_public; //跳转右边按钮

    private Button payButton; //去支付

    /**
     * The check and unchecked icons hold the payment choice: aliPayCheck visible means Alipay,
     * anything else means WeChat.
     */
    private ImageView aliPayCheck, wxPayCheck, aliPayUnchecked, wxPayUnchecked;

    private LinearLayout aliPayRow, wxPayRow;

    private TextView serviceAgreementView;

    private TextView cashPledgeText;

    private TextView payAmountText;

    private ImageView pledgeImage;

    /**
     * WeChat SDK handle created in onCreate; used by the install checks in onClick and by
     * getWXPay.
     */
    private IWXAPI api;

    /**
     * Order string returned by the server for Alipay, set just before getAliPay reads it.
     */
    private String orderInfos;

    private WeixinCashPledgeModel weixinCashPledgeModel;

    /**
     * Stays empty unless the launching intent carries a non-empty "yjflag" extra; when that extra
     * equals "yjflag" the skip button is not shown.
     */
    private String yjflag = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_cash_pledge);
        // The app is registered with the SDK here so the later sendReq call in getWXPay can reach
        // the WeChat app.
        api = WXAPIFactory.createWXAPI(this, wxAppId, false);
        api.registerApp(wxAppId);

        Intent intent = getIntent();
        // EmptyUtils treats null and empty alike, so yjflag keeps its "" default and the equals
        // call in initView never sees null.
        if (!EmptyUtils.isEmpty(intent.getStringExtra("yjflag"))) {
            yjflag = intent.getStringExtra("yjflag");
        }

        // initView reads yjflag, so the extra must be parsed first.
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("押金充值");

        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });


        // Example: launched without the extra, yjflag is "" and a skip button leading to
        // HomeActivity appears; launched with yjflag set to "yjflag", no skip button is shown.
        if (!yjflag.equals("yjflag")) {
            head_btn_showRight_public = findViewById(R.id.head_btn_showRight_public);
            head_btn_showRight_public.setVisibility(View.VISIBLE);
            head_btn_showRight_public.setText("跳过");
            head_btn_showRight_public.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(CashPledgeActivity.this, HomeActivity.class);
                    startActivity(intent);
                }
            });
        }

        payButton = findView(R.id.btn_temp0);
        payButton.setOnClickListener(this);

        aliPayCheck = findView(R.id.v_temp0);

        wxPayCheck = findView(R.id.v_temp1);

        aliPayUnchecked = findView(R.id.vt_temp0);

        wxPayUnchecked = findView(R.id.vt_temp1);

        aliPayRow = findViewById(R.id.lin_temp0);

        wxPayRow = findViewById(R.id.lin_temp1);

        aliPayRow.setOnClickListener(this);

        wxPayRow.setOnClickListener(this);

        serviceAgreementView = findView(R.id.serviceTemp);

        serviceAgreementView.setOnClickListener(this);

        cashPledgeText = findViewById(R.id.text_temp0);

        payAmountText = findViewById(R.id.text_temp1);

        pledgeImage = findViewById(R.id.image_temp0);
    }

    /**
     * 点击
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_temp0:
                // WeChat is used whenever the Alipay check mark is not visible, and only after
                // confirming the app is installed and supports the API; otherwise a toast says why
                // payment did not start.
                if (aliPayCheck.getVisibility() == View.VISIBLE) {
                    getAliPayWay();
                }
                else {
                    if (api.isWXAppInstalled()) {
                        if (api.isWXAppSupportAPI()) {
                            getWXpayWay();
                        }
                        else {
                            Toast.makeText(this, getResources().getString(R.string.wx_unsupport), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.wx_uninstall), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.lin_temp0: //支付宝
                // Each row shows its own check mark and the other row's unchecked icon, so exactly
                // one channel stays marked.
                aliPayCheck.setVisibility(View.VISIBLE);
                wxPayCheck.setVisibility(View.GONE);
                wxPayUnchecked.setVisibility(View.VISIBLE);
                aliPayUnchecked.setVisibility(View.GONE);
                break;

            case R.id.lin_temp1: //微信
                wxPayCheck.setVisibility(View.VISIBLE);
                aliPayCheck.setVisibility(View.GONE);
                aliPayUnchecked.setVisibility(View.VISIBLE);
                wxPayUnchecked.setVisibility(View.GONE);
                break;

            case R.id.serviceTemp: //服务协议
                Intent intent = new Intent(this, ServiceActivity.class);
                intent.putExtra("title", "付款协议");
                startActivity(intent);
                break;
        }
    }

    /**
     * 充值金额初始化
     */
    private void initData() {
        // Loads the deposit amount, shown in both the label and the pay total, plus an optional
        // image.
        OkGo.<String>get("https://api.readinghub.example/api/v1.1.0/my/cash_pledge/new")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", this), new boolean[0])
                .execute(new DialogCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("status_code") == 200) {
                                String imgStr = jsonObject.getJSONObject("data").getString("pay_cash_pledge_img");
                                String cashPledge = jsonObject.getJSONObject("data").getString("cash_pledge");
                                cashPledgeText.setText(cashPledge);
                                payAmountText.setText(cashPledge);
                                // Both the empty string and the literal text "null" hide the image
                                // instead of passing it to Glide.
                                if (!EmptyUtils.isEmpty(imgStr) && !imgStr.equals("null")) {
                                    pledgeImage.setVisibility(View.VISIBLE);
                                    Glide.with(CashPledgeActivity.this).load(imgStr).into(pledgeImage);
                                }
                                else {
                                    pledgeImage.setVisibility(View.GONE);
                                }
                            }
                            else if (jsonObject.getInt("status_code") == 401) {
                                // Same session reset as elsewhere: token set to "0", stored
                                // deposit to "0.00", then the phone check screen opens.
                                SharedClass.putParam("api_token", "0", CashPledgeActivity.this);
                                SharedClass.putParam("cash_pledge", "0.00", CashPledgeActivity.this);
                                startActivity(new Intent(CashPledgeActivity.this, TelCheckActivity.class));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 支付宝支付
     */
    private void getAliPayWay() {
        // pay_channel "2" asks the server for an Alipay order; the response data, turned into a
        // string, is used as the order passed to the SDK.
        OkGo.<LzyResponse>post("https://api.readinghub.example/api/v1.1.0/my/cash_pledge/pay")
                .tag(this)
                .params("pay_channel", "2", new boolean[0])
                .params("api_token", SharedClass.getParam("api_token", this), new boolean[0])
                .execute(new DialogCallback<LzyResponse>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        // Only a 200 status goes on to the SDK call.
                        if (response.body().status_code == 200) {
                            orderInfos = response.body().data.toString();
                            getAliPay();
                        }
                    }
                });
    }

    /**
     * 微信支付方式
     */
    private void getWXpayWay() {
        MyApplication.setWxStr("yj");
        // pay_channel "1" with trade_type "APP" asks for a WeChat in-app order whose fields fill
        // the PayReq in getWXPay.
        OkGo.<LzyResponse<WeixinCashPledgeModel>>post("https://api.readinghub.example/api/v1.1.0/my/cash_pledge/pay")
                .tag(this)
                .params("pay_channel", "1", new boolean[0])
                .params("api_token", SharedClass.getParam("api_token", this), new boolean[0])
                .params("trade_type", "APP", new boolean[0])
                .execute(new DialogCallback<LzyResponse<WeixinCashPledgeModel>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<WeixinCashPledgeModel>> response) {
                        if (response.body().status_code == 200) {
                            weixinCashPledgeModel = new WeixinCashPledgeModel();
                            weixinCashPledgeModel = response.body().data;
                            getWXPay();
                        }
                    }
                });
    }

    /**
     * 支付宝支付
     */
    private void getAliPay() {
        // Copied into a final local so the worker thread reads the order string captured when
        // payment starts.
        final String orderInfo = orderInfos;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(CashPledgeActivity.this);
                // payV2 blocks until the payment flow ends and returns the result map.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result is posted to mHandler so the follow-up UI work runs on the main
                // thread.
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Message code that marks Alipay results for mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Intent intent = new Intent(CashPledgeActivity.this, PaySuccessActivity.class);
                        startActivity(intent);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(CashPledgeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Copies the server-signed order fields into a PayReq, with getPackageX supplying
     * packageValue; weixinCashPledgeModel must already be set by getWXpayWay.
     */
    private void getWXPay() {
        PayReq request = new PayReq();
        request.appId = weixinCashPledgeModel.getAppid();
        request.partnerId = weixinCashPledgeModel.getPartner_id();
        request.prepayId = weixinCashPledgeModel.getPrepay_id();
        request.nonceStr = weixinCashPledgeModel.getNonce_str();
        request.timeStamp = weixinCashPledgeModel.getTimestamp();
        request.packageValue = weixinCashPledgeModel.getPackageX();
        request.sign = weixinCashPledgeModel.getSign();
        // sendReq hands the request to the WeChat app, which carries out the payment.
        api.sendReq(request);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

        }
        Intent intent = new Intent(this, PaySuccessActivity.class);
        startActivity(intent);
    }
}
