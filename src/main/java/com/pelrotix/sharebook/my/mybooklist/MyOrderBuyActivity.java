/*
 * Shows the detail of one book order for purchase and takes payment for it by Alipay, Weixin or
 * stored balance. Each time the screen starts, the detail is fetched by the order_id extra, shown
 * in the views and kept in orderDetailsModel. Taps on the channel rows move a single "on" icon,
 * and the pay button reads which icon is visible to choose a path. Each path sends a PUT with a
 * pay_channel code to a URL built from the detail's hash_id. Alipay then runs on a worker thread
 * and reports back through mHandler, Weixin hands a prepay request to the Weixin app, and balance
 * payment completes on the server; success opens BuyBookSuccessActivity.
 */
package com.pelrotix.sharebook.my.mybooklist;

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
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.alipay.PayResult;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.home.ServiceActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.pelrotix.sharebook.servicemodel.OrderDetailsModel;
import com.pelrotix.sharebook.servicemodel.WeixinCashPledgeModel;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.MyApplication;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe *****订单详情******购买显示页*****
 */
public class MyOrderBuyActivity extends BaseActivity implements View.OnClickListener {
    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;
    private TextView bookNameText, sellPriceText, loanDaysText, loanAmountText, totalAmountText, balanceText, descriptionText;
    private LinearLayout aliPayRow, wxPayRow, edbPayRow;
    private ImageView edbPayCheck, aliPayCheck, wxPayCheck, edbPayUnchecked, aliPayUnchecked, wxPayUnchecked, bookImage;
    private Button payButton;
    /**
     * Alipay order string from the server's Alipay answer, held until getAliPay reads it.
     */
    private String orderInfos;
    /**
     * Stays null until the first detail answer with status 200 arrives; the pay button does
     * nothing while it is null, because every payment URL needs its hash_id.
     */
    private OrderDetailsModel orderDetailsModel;
    /**
     * Read from the launching Intent in onStart and used only for the detail GET; payment requests
     * use the hash_id returned by that GET instead.
     */
    private String order_id;
    private TextView serviceAgreementView;
    /**
     * Created and registered in onCreate, before any tap can reach the Weixin install checks or
     * sendReq.
     */
    private IWXAPI api;
    /**
     * Prepay fields from the server's Weixin answer, copied into a PayReq by getWXPay.
     */
    private WeixinCashPledgeModel weixinCashPledgeModel;

    /**
     * The handler is created while the activity is being built on the main thread, so its messages
     * run there and may touch views and start activities.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what 1 is handled, which is the code getAliPay puts on its message; the map
                // in obj is the raw Alipay result.
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent(MyOrderBuyActivity.this, BuyBookSuccessActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MyOrderBuyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_buy);
        // The third argument turns off signature checking when creating the Weixin API object.
        api = WXAPIFactory.createWXAPI(this, wxAppId, false);
        // Registration happens before any payment request, since sendReq in getWXPay goes through
        // this same api.
        api.registerApp(wxAppId);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // Read on every start rather than once, so returning from the Alipay or Weixin app or from
        // the success screen fetches the detail again and refreshes the balance and prices.
        order_id = intent.getStringExtra("order_id");
        initData();
    }

    private void initView() {

        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("我要bu买书");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyOrderBuyActivity.this.finish();
            }
        });

        bookNameText = findViewById(R.id.txt_temp0);
        sellPriceText = findViewById(R.id.txt_temp1);
        loanDaysText = findViewById(R.id.txt_temp2);
        loanAmountText = findViewById(R.id.txt_temp3);
        totalAmountText = findViewById(R.id.txt_temp4);

        // Rows are the tap targets for choosing a channel: lin_temp0 is Alipay, lin_temp1 Weixin
        // and lin_temp3 balance, matching the cases in onClick.
        aliPayRow = findViewById(R.id.lin_temp0);
        wxPayRow = findViewById(R.id.lin_temp1);
        edbPayRow = findViewById(R.id.lin_temp3);
        aliPayRow.setOnClickListener(this);
        wxPayRow.setOnClickListener(this);
        edbPayRow.setOnClickListener(this);

        // Each channel has an "on" and an "off" icon; onClick and the balance check in initData
        // flip them in pairs.
        edbPayCheck = findViewById(R.id.v_temp0);
        aliPayCheck = findViewById(R.id.v_temp1);
        wxPayCheck = findViewById(R.id.v_temp2);

        edbPayUnchecked = findViewById(R.id.vt_temp0);
        aliPayUnchecked = findViewById(R.id.vt_temp1);
        wxPayUnchecked = findViewById(R.id.vt_temp2);

        payButton = findViewById(R.id.btn_temp0);
        payButton.setOnClickListener(this);

        serviceAgreementView = findView(R.id.serviceTemp);
        serviceAgreementView.setOnClickListener(this);
        descriptionText = findViewById(R.id.description_temp);
        bookImage = findViewById(R.id.book_img_temp);
        balanceText = findViewById(R.id.balance_temp);
        descriptionText = findViewById(R.id.description_temp);
    }

    private void initData() {
        String url = "https://www.reader-hub.example/api/v1.1.0/my/order_detail/" + order_id + "/buy";
        // Tagging with the activity lets onDestroy cancel this request and every payment request
        // together.
        OkGo.<String>get(url)
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token",this), new boolean[0])
                .execute(new DialogCallback<String>(this) {

                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // Only 200 and 401 are acted on; any other status leaves the screen
                            // unfilled and orderDetailsModel as it was.
                            int statuscode = jsonObject.getInt("status_code");
                            if (statuscode == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // A fresh model is built on each successful fetch, so a reload
                                // after returning to the screen replaces old prices and balance.
                                orderDetailsModel = new OrderDetailsModel();
                                orderDetailsModel.setName(data.getString("name"));
                                orderDetailsModel.setImg_url(data.getString("img_url"));
                                // optDouble is used for the three amounts while the text fields
                                // use getString, which throws JSONException when a key is absent
                                // and is caught below.
                                orderDetailsModel.setSell_price(data.optDouble("sell_price"));
                                orderDetailsModel.setLoan_days(data.getInt("loan_days"));
                                orderDetailsModel.setLoan_amount(data.optDouble("loan_amount"));
                                orderDetailsModel.setHash_id(data.getString("hash_id"));
                                orderDetailsModel.setRecharge_balance(data.optDouble("recharge_balance"));
                                orderDetailsModel.setBuy_book_tip(data.getString("buy_book_tip"));
                                bookNameText.setText(orderDetailsModel.getName());
                                sellPriceText.setText(orderDetailsModel.getSell_price() + "元");
                                loanDaysText.setText(orderDetailsModel.getLoan_days() + "天");
                                loanAmountText.setText(orderDetailsModel.getLoan_amount() + "元");
                                // Summing through BigDecimal.valueOf keeps the decimal digits as
                                // printed, so 0.1 plus 0.2 shows as 0.3 rather than the binary
                                // double sum 0.30000000000000004.
                                double totalAmount = BigDecimal.valueOf(orderDetailsModel.getSell_price())
                                        .add(BigDecimal.valueOf(orderDetailsModel.getLoan_amount())).doubleValue();
                                totalAmountText.setText(String.valueOf(totalAmount) + "元");
                                balanceText.setText(String.valueOf(orderDetailsModel.getRecharge_balance()));
                                Glide.with(MyOrderBuyActivity.this).load(orderDetailsModel.getImg_url()).into(bookImage);
                                descriptionText.setText(orderDetailsModel.getBuy_book_tip());
                                // 余额不足时隐藏余额支付，默认选中支付宝
                                if (orderDetailsModel.getRecharge_balance() < totalAmount) {
                                    // Hiding needs the balance to be strictly lower: a balance of
                                    // 20.0 against a total of 20.0 keeps the balance row; 19.5
                                    // against 20.0 hides it and selects Alipay by flipping the
                                    // icon pairs as the Alipay row tap does.
                                    edbPayRow.setVisibility(View.GONE);
                                    edbPayCheck.setVisibility(View.GONE);
                                    aliPayCheck.setVisibility(View.VISIBLE);
                                    wxPayCheck.setVisibility(View.GONE);
                                    edbPayUnchecked.setVisibility(View.VISIBLE);
                                    aliPayUnchecked.setVisibility(View.GONE);
                                    wxPayUnchecked.setVisibility(View.VISIBLE);

                                }
                            } else if (jsonObject.getInt("status_code") == 401) {
                                // Status 401 clears the stored token to "0" and the stored
                                // cash_pledge to "0.00" before sending the user to
                                // TelCheckActivity.
                                SharedClass.putParam("api_token", "0", MyOrderBuyActivity.this);
                                SharedClass.putParam("cash_pledge", "0.00", MyOrderBuyActivity.this);

                                startActivity(new Intent(MyOrderBuyActivity.this, TelCheckActivity.class));
                            }


                        } catch (JSONException e) {
                            // A parse failure is only printed; the screen keeps whatever views and
                            // model fields were set before the failing key.
                            e.printStackTrace();
                        }
                    }
                });


    }


    @Override
    public void onClick(View view) {
        // The three on icons encode the chosen channel: edbPayCheck is balance, aliPayCheck
        // Alipay and wxPayCheck Weixin, with the off icon of the same channel hidden for the
        // chosen one. Each case below must keep exactly one on icon visible, because the btn_temp0
        // case reads that visibility to decide how to pay.
        switch (view.getId()) {
            // Alipay row: its "on" icon shows and the other two channels show their "off" icons.
            case R.id.lin_temp0:
                edbPayCheck.setVisibility(View.GONE);
                aliPayCheck.setVisibility(View.VISIBLE);
                wxPayCheck.setVisibility(View.GONE);
                edbPayUnchecked.setVisibility(View.VISIBLE);
                aliPayUnchecked.setVisibility(View.GONE);
                wxPayUnchecked.setVisibility(View.VISIBLE);
                break;
            // Weixin row: same pattern with the Weixin pair switched on.
            case R.id.lin_temp1:
                edbPayCheck.setVisibility(View.GONE);
                aliPayCheck.setVisibility(View.GONE);
                wxPayCheck.setVisibility(View.VISIBLE);
                edbPayUnchecked.setVisibility(View.VISIBLE);
                aliPayUnchecked.setVisibility(View.VISIBLE);
                wxPayUnchecked.setVisibility(View.GONE);
                break;
            case R.id.btn_temp0:
                // The checks run in the order Alipay, Weixin, balance, so only the first visible
                // mark counts. If no mark is visible, or the detail has not come back, the tap does
                // nothing.
                if (orderDetailsModel == null) {
                    break;
                }
                if (aliPayCheck.getVisibility() == View.VISIBLE) {
                    getAliPayWay();
                } else if (wxPayCheck.getVisibility() == View.VISIBLE) {
                    // Installation is checked before API support, so a phone without Weixin gets
                    // the uninstall message and no request is sent to the server.
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(this, getResources().getString(R.string.wx_uninstall), Toast.LENGTH_SHORT).show();
                    } else if (!api.isWXAppSupportAPI()) {
                        Toast.makeText(this, getResources().getString(R.string.wx_unsupport), Toast.LENGTH_SHORT).show();
                    } else {
                        getWXpayWay();
                    }

                } else if (edbPayCheck.getVisibility() == View.VISIBLE) {
                    getyue();
                }
                break;
            case R.id.serviceTemp:
                Intent intent = new Intent(this, ServiceActivity.class);
                intent.putExtra("title", "付款协议");
                startActivity(intent);
                break;
            // Balance row: it can only be tapped while visible, and initData hides it when the
            // balance is below the total.
            case R.id.lin_temp3:
                edbPayCheck.setVisibility(View.VISIBLE);
                aliPayCheck.setVisibility(View.GONE);
                wxPayCheck.setVisibility(View.GONE);
                edbPayUnchecked.setVisibility(View.GONE);
                aliPayUnchecked.setVisibility(View.VISIBLE);
                wxPayUnchecked.setVisibility(View.VISIBLE);
                break;
        }
    }

    // 余额支付
    private void getyue() {

        // Same path as the detail GET but keyed by hash_id and sent as PUT; pay_channel picks the
        // channel, here 3 for balance, with 2 for Alipay and 1 for Weixin below.
        String url = "https://www.reader-hub.example/api/v1.1.0/my/order_detail/" + orderDetailsModel.getHash_id() + "/buy";
        OkGo.<LzyResponse>put(url)
                .tag(this)
                .params("pay_channel", "3", new boolean[0])
                .params("api_token", SharedClass.getParam("api_token",this), new boolean[0])
                .execute(new DialogCallback<LzyResponse>(MyOrderBuyActivity.this) {

                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        // For balance payment a 200 means the order is paid, so the success screen
                        // opens straight away; any other status shows nothing.
                        if (response.body().status_code == 200) {
                            Intent intent = new Intent(MyOrderBuyActivity.this, BuyBookSuccessActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }


    // 支付宝支付下单
    private void getAliPayWay() {
        String url = "https://www.reader-hub.example/api/v1.1.0/my/order_detail/" + orderDetailsModel.getHash_id() + "/buy";
        OkGo.<LzyResponse>put(url)
                .tag(this)
                .params("pay_channel", "2", new boolean[0])
                .params("api_token", SharedClass.getParam("api_token",this), new boolean[0])
                .execute(new DialogCallback<LzyResponse>(MyOrderBuyActivity.this) {

                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        if (response.body().status_code == 200) {
                            // data carries the signed order string that the Alipay SDK expects,
                            // turned into text before it is handed on.
                            orderInfos = response.body().data.toString();
                            getAliPay();
                        }
                    }
                });

    }

    // 微信支付下单
    private void getWXpayWay() {
        // The server answer for channel 1 is parsed as a WeixinCashPledgeModel holding the prepay
        // fields.
        String url = "https://www.reader-hub.example/api/v1.1.0/my/order_detail/" + orderDetailsModel.getHash_id() + "/buy";
        // The application-wide Weixin string is set to "ms" here and set again in getWXPay right
        // before the request goes out.
        MyApplication.setWxStr("ms");
        OkGo.<LzyResponse<WeixinCashPledgeModel>>put(url)
                .tag(this)
                .params("pay_channel", "1", new boolean[0])
                .params("api_token", SharedClass.getParam("api_token",this), new boolean[0])
                .params("trade_type", "APP", new boolean[0])
                .execute(new DialogCallback<LzyResponse<WeixinCashPledgeModel>>(MyOrderBuyActivity.this) {

                    @Override
                    public void onSuccess(Response<LzyResponse<WeixinCashPledgeModel>> response) {
                        if (response.body().status_code == 200) {
                            weixinCashPledgeModel = new WeixinCashPledgeModel();
                            // The parsed data replaces the fresh instance built on the line above,
                            // so the object from the server is what getWXPay reads.
                            weixinCashPledgeModel = response.body().data;
                            getWXPay();
                        }
                    }
                });

    }

    private void getAliPay() {
        // The string is copied into a final local so the anonymous Runnable can read it.
        final String orderInfo = orderInfos;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MyOrderBuyActivity.this);
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread;
                // true lets the SDK show its loading view.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                // The result goes back through mHandler because the success screen and the failure
                // toast must start on the main thread.
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };


        // A new thread is started for each Alipay payment; nothing here joins or cancels it.
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An answer still pending when the screen closes would load its image into a destroyed activity.
        OkGo.getInstance().cancelTag(this);
    }

    private void getWXPay() {
        MyApplication.setWxStr("ms");
        PayReq req = new PayReq();
        // Every PayReq field comes unchanged from the server's prepay answer, including the sign,
        // so the app computes no signature itself.
        req.appId = weixinCashPledgeModel.getAppid();
        req.partnerId = weixinCashPledgeModel.getPartner_id();
        req.prepayId = weixinCashPledgeModel.getPrepay_id();
        req.nonceStr = weixinCashPledgeModel.getNonce_str();
        req.timeStamp = weixinCashPledgeModel.getTimestamp();
        req.packageValue = weixinCashPledgeModel.getPackageX();
        req.sign = weixinCashPledgeModel.getSign();
        // sendReq hands the request to the Weixin app; the payment result does not come back
        // through this method.
        api.sendReq(req);
    }

}
