/*
 * Lets the user pick a membership package and pay for it from the account balance, through Alipay
 * or through WeChat. On create it registers the WeChat API and loads the package list, which fills
 * the balance, tip and description texts and a RecyclerView. For the selected row, the list
 * adapter also resets the three pay-method checks, depending on whether the balance covers that
 * package's discount price. The submit button picks a path by which check image is visible, and
 * each path posts the current package_id to the same packages endpoint with its own pay_channel
 * value. The Alipay path runs the SDK on a worker thread and gets the result back through
 * mHandler, while the WeChat path builds a PayReq from the returned model.
 */
package com.pelrotix.sharebook.member;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.pelrotix.sharebook.home.ServiceActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.AccountModel;
import com.pelrotix.sharebook.servicemodel.BalanceModel;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.pelrotix.sharebook.servicemodel.WeixinCashPledgeModel;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.MyApplication;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRegActivity extends BaseActivity implements View.OnClickListener{
    //顶部
    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;
    /**
     * Order string taken from the Alipay order response's data; getAliPay reads it and passes it
     * unchanged to payV2.
     */
    private String orderInfos;
    private BalanceModel balanceModel;
    /**
     * Prepay fields from the WeChat order response; getWXPay reads them, so this must be set
     * before that call.
     */
    private WeixinCashPledgeModel weixinCashPledgeModel;
    /**
     * hash_id of the selected package; initData sets it to the first package and each row click
     * replaces it. All three pay requests send it, and it is null until the list has loaded.
     */
    private String package_id;
    /**
     * Balance from the package response. convert compares each selected package's discount price
     * against it to decide whether balance pay is offered.
     */
    private double recharge_balance;
    private String buy_member_card_tip;
    private TextView serviceAgreementView;
    private ArrayList<AccountModel> mDataList;
    private Button payButton;//提交按钮
    private TextView descriptionText;//描述
    private RecyclerView packageList;//列表
    private BaseQuickAdapter myAdapter;
    /**
     * Index of the selected package row. It starts at 0, matching the first package whose hash_id
     * initData puts in package_id.
     */
    private int mPosition = 0;
    private TextView balanceText;//余额
    private LinearLayout edbPayRow,aliPayRow,wxPayRow;
    private ImageView edbPayCheck,aliPayCheck,wxPayCheck,edbPayUnchecked,aliPayUnchecked,wxPayUnchecked;
    private TextView cardTipText;
    private IWXAPI api;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // getAliPay only ever sends what 1, with the Map returned by payV2 as msg.obj.
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    final String resultStatus = payResult.getResultStatus();
                    // Only status 9000 opens the success screen. Every other status shows the
                    // failure toast and leaves the user on this screen.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent=new Intent(MemberRegActivity.this, MemberPaySuccessActivity.class);
                        startActivity(intent);
                    } else {
                        // 非“9000”均视为支付失败
                        Toast.makeText(MemberRegActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_reg);
        // The API is created and registered before initView and initData, so the install and
        // support checks in onClick and sendReq in getWXPay always have it.
        api = WXAPIFactory.createWXAPI(this, wxAppId, false);
        api.registerApp(wxAppId);
        initView();
        initData();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    //界面
    private void initView() {
        //顶部
        head_textview_public= findViewById(R.id.head_textview_public);
        head_textview_public.setText("购买会员");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        payButton= findView(R.id.btn_temp0);
        payButton.setOnClickListener(this);
        packageList = findView(R.id.list_temp0);
        packageList.setLayoutManager(new LinearLayoutManager(this));
        //余额
        balanceText= findView(R.id.balance_temp);
        //支付方式
        edbPayRow= findView(R.id.lin_temp3);
        aliPayRow= findView(R.id.lin_temp4);
        wxPayRow= findView(R.id.lin_temp5);
        edbPayRow.setOnClickListener(this);
        aliPayRow.setOnClickListener(this);
        wxPayRow.setOnClickListener(this);
        //选择按钮
        edbPayCheck= findView(R.id.v_temp0);
        aliPayCheck= findView(R.id.v_temp1);
        wxPayCheck= findView(R.id.v_temp2);
        //账户余额支付
        edbPayUnchecked= findView(R.id.vt_temp0);
        //支付宝支付
        aliPayUnchecked= findView(R.id.vt_temp1);
        //微信支付
        wxPayUnchecked= findView(R.id.vt_temp2);
        //购卡提示
        cardTipText= findView(R.id.text_temp0);
        //描述
        descriptionText= findView(R.id.description_temp);
        //服务协议
        serviceAgreementView = findView(R.id.serviceTemp);
        serviceAgreementView.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_temp0:
                // The pay path is read from which check image is visible, because no separate
                // field records the chosen method. The row clicks below and convert keep exactly
                // one check visible.
                if (edbPayCheck.getVisibility()==View.VISIBLE){
                    getYue();
                }else if (aliPayCheck.getVisibility()==View.VISIBLE){
                    getAlipayWay();
                }else {
                    // WeChat pay is attempted only when the app is installed and supports the API;
                    // otherwise a string-resource toast says which check failed.
                    if (api.isWXAppInstalled() == false) {
                        Toast.makeText(this, getResources().getString(R.string.wx_uninstall), Toast.LENGTH_SHORT).show();
                    } else if (api.isWXAppSupportAPI() == false) {
                        Toast.makeText(this, getResources().getString(R.string.wx_unsupport), Toast.LENGTH_SHORT).show();
                    } else {
                        getWXpayWay();
                    }
                }
                break;
            case R.id.serviceTemp:
                // Opens ServiceActivity with a title extra, which that screen receives through the
                // Intent.
                Intent intent=new Intent(this,ServiceActivity.class);
                intent.putExtra("title","付款协议");
                startActivity(intent);
                break;
            // Each pay row shows its own check image and hides its unchecked image, and does the
            // reverse for the other two rows. This keeps exactly one check visible for the submit
            // branch above.
            case R.id.lin_temp3:
                edbPayCheck.setVisibility(View.VISIBLE);
                aliPayCheck.setVisibility(View.GONE);
                wxPayCheck.setVisibility(View.GONE);
                edbPayUnchecked.setVisibility(View.GONE);
                aliPayUnchecked.setVisibility(View.VISIBLE);
                wxPayUnchecked.setVisibility(View.VISIBLE);
                break;
            case R.id.lin_temp4:
                edbPayCheck.setVisibility(View.GONE);
                aliPayCheck.setVisibility(View.VISIBLE);
                wxPayCheck.setVisibility(View.GONE);
                edbPayUnchecked.setVisibility(View.VISIBLE);
                aliPayUnchecked.setVisibility(View.GONE);
                wxPayUnchecked.setVisibility(View.VISIBLE);
                break;
            case R.id.lin_temp5:
                edbPayCheck.setVisibility(View.GONE);
                aliPayCheck.setVisibility(View.GONE);
                wxPayCheck.setVisibility(View.VISIBLE);
                edbPayUnchecked.setVisibility(View.VISIBLE);
                aliPayUnchecked.setVisibility(View.VISIBLE);
                wxPayUnchecked.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    //余额支付
    private void getYue() {
        // Balance payment has no client-side payment step: a 200 status_code from the order
        // request alone opens the success screen, and any other status does nothing visible here.
        OkGo.<LzyResponse>post("https://www.shelfapp.example/api/v1.1.0/my/packages")
                .tag(this)
                .params("pay_channel", "3")
                .params("api_token", SharedClass.getParam("api_token",this))
                .params("package_id", package_id)
                .execute(new DialogCallback<LzyResponse>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        if (response.body().status_code == 200) {
                            Intent intent=new Intent(MemberRegActivity.this, MemberPaySuccessActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }
    //支付宝支付
    private void getAlipayWay() {
        // Requests an Alipay order for package_id. On 200, the response data is stored in
        // orderInfos and handed to the SDK through getAliPay.
        OkGo.<LzyResponse>post("https://www.shelfapp.example/api/v1.1.0/my/packages")
                .tag(this)
                .params("pay_channel", "2")
                .params("api_token", SharedClass.getParam("api_token",this))
                .params("package_id", package_id)
                .execute(new DialogCallback<LzyResponse>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        if (response.body().status_code == 200) {
                            // data is turned into a String with toString, and getAliPay passes
                            // that text unchanged to payV2 as the order info.
                            orderInfos= response.body().data.toString();
                            getAliPay();
                        }
                    }
                });
    }
    //调起微信支付
    private void getWXpayWay() {
        // Unlike the other two requests, this one adds trade_type APP, and its data is parsed as a
        // WeixinCashPledgeModel. On 200 that model is stored and getWXPay sends it.
        OkGo.<LzyResponse<WeixinCashPledgeModel>>post("https://www.shelfapp.example/api/v1.1.0/my/packages")
                .tag(this)
                .params("pay_channel", "1")
                .params("api_token", SharedClass.getParam("api_token",this))
                .params("trade_type", "APP")
                .params("package_id", package_id)
                .execute(new DialogCallback<LzyResponse<WeixinCashPledgeModel>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<WeixinCashPledgeModel>> response) {
                        if (response.body().status_code == 200) {
                            weixinCashPledgeModel=new WeixinCashPledgeModel();
                            weixinCashPledgeModel= response.body().data;
                            getWXPay();
                        }
                    }
                });
    }
    private void getAliPay() {
        // Copied into a final local so the worker thread uses the order string that was current
        // when the thread started.
        final String orderInfo = orderInfos;   // 订单信息
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread.
                // Its result map goes back to mHandler with what 1.
                PayTask alipay = new PayTask(MemberRegActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    //微信支付
    private void getWXPay() {
        //标记当前微信支付来源
        MyApplication.setWxStr("hy");
        //调到微信支付的界面。
        PayReq payRequest = new PayReq();
        // Each PayReq field, including sign, is copied from the server's prepay response, so the
        // client computes no signature itself.
        payRequest.appId = weixinCashPledgeModel.getAppid();
        payRequest.partnerId = weixinCashPledgeModel.getPartner_id();
        payRequest.prepayId = weixinCashPledgeModel.getPrepay_id();
        payRequest.nonceStr  = weixinCashPledgeModel.getNonce_str();
        payRequest.timeStamp = weixinCashPledgeModel.getTimestamp();
        payRequest.packageValue = weixinCashPledgeModel.getPackageX();
        //调起微信支付签名
        payRequest.sign = weixinCashPledgeModel.getSign();
        Bundle bundle = new Bundle();
        bundle.putString("aa", "test");
        payRequest.toBundle(bundle);
        // sendReq hands over to the WeChat app. No result callback is registered in this activity,
        // so the outcome is not handled here.
        api.sendReq(payRequest);
    }
    //初始化数据
    private void initData() {
        // Loads the packages, balance and card tip, parsing the JSON by hand. If a field in the
        // loop throws, mDataList keeps the packages parsed so far, and the code below still shows
        // them.
        OkGo.<String>get("https://www.shelfapp.example/api/v1.1.0/packages") // 请求方式和请求url
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token",this))
                .execute(new DialogCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response){
                        JSONObject jsonObject;
                        try {
                            jsonObject=new JSONObject(response.body());
                            if (jsonObject.getInt("status_code")==200){
                                // A new list is made only on status 200. Any other status leaves
                                // mDataList null, so the check below returns.
                                mDataList=new ArrayList<>();
                                JSONArray array=jsonObject.getJSONObject("data").getJSONArray("packages");
                                // optDouble yields the given 0 when the field is missing. The other fields use
                                // get calls, which throw and end parsing.
                                recharge_balance=jsonObject.getJSONObject("data").optDouble("recharge_balance", 0);
                                buy_member_card_tip=jsonObject.getJSONObject("data").getString("buy_member_card_tip");
                                for (int i=0;i<array.length();i++){
                                    AccountModel accountModel=new AccountModel();
                                    accountModel.setName(array.getJSONObject(i).getString("name"));
                                    accountModel.setPrice(array.getJSONObject(i).getString("price"));
                                    accountModel.setDescription(array.getJSONObject(i).getString("description"));
                                    accountModel.setPeriod(array.getJSONObject(i).getInt("period"));
                                    accountModel.setDiscount(array.getJSONObject(i).getString("discount"));
                                    accountModel.setImg_url(array.getJSONObject(i).getString("img_url"));
                                    accountModel.setDays(array.getJSONObject(i).getInt("days"));
                                    accountModel.setDiscount_price(array.getJSONObject(i).getDouble("discount_price"));
                                    accountModel.setHash_id(array.getJSONObject(i).getString("hash_id"));
                                    mDataList.add(accountModel);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 请求失败或没有套餐时不继续填充界面
                        if (mDataList == null || mDataList.isEmpty()) {
                            return;
                        }
                        // The first package starts selected, matching mPosition 0, so submitting
                        // without a row click pays for package 0.
                        package_id=mDataList.get(0).getHash_id();
                        // String.valueOf on a double, so a balance of 50 is shown as 50.0.
                        balanceText.setText((String.valueOf(recharge_balance)));
                        cardTipText.setText(buy_member_card_tip);
                        descriptionText.setText(mDataList.get(0).getDescription());
                        // The adapter is built only after mDataList is filled, because it is
                        // constructed with that list.
                        initAdapter();
                    }
                });
    }

    private void setPosition(int position){
        mPosition = position;
    }
    //adapter适配
    private void initAdapter() {
        // A row click updates mPosition and package_id together. notifyDataSetChanged then rebinds
        // every row, so convert moves the highlight and resets the pay checks for the new package.
        myAdapter = new MyAdapter(R.layout.activity_member_reg_item, mDataList);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                setPosition(position);
                package_id=mDataList.get(mPosition).getHash_id();
                myAdapter.notifyDataSetChanged();
                descriptionText.setText(mDataList.get(position).getDescription());
            }
        });
        packageList.setAdapter(myAdapter);
    }

    /**
     * BaseQuickAdapter subclass that binds AccountModel rows. As an inner class it reads the
     * activity's mPosition, mDataList, recharge_balance and pay-method views.
     */
    private class MyAdapter extends BaseQuickAdapter<AccountModel, BaseViewHolder> {
        public MyAdapter(int layoutResId, List<AccountModel> data) {
            super(layoutResId, data);
        }
        /**
         * Fills one row with the discounted price, days, name, original price and discount, then
         * applies the selection state.
         */
        @Override
        protected void convert(BaseViewHolder helper, AccountModel item) {
            helper.setText(R.id.txt_temp1, String.valueOf(item.getDiscount_price()));
            helper.setText(R.id.txt_temp3, String.valueOf(item.getDays()));
            helper.setText(R.id.txt_temp4, item.getName());
            helper.setText(R.id.txt_temp0, String.valueOf(item.getPrice()));
            TextView textView = helper.getView(R.id.txt_temp0);
            // Strikes through the original price so it reads as the pre-discount amount next to
            // discount_price.
            textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            helper.setText(R.id.txt_temp6, String.valueOf(item.getDiscount()));
            // The selected row is highlighted, and its bind also drives the shared pay-method
            // views, overwriting any earlier manual choice. For example, price 30.0 with balance
            // 20.0 hides the balance row and preselects Alipay. Price 20.0 with balance 20.0 keeps
            // balance pay, because the test is strictly greater than.
            if (mPosition == helper.getPosition()) {
                helper.getView(R.id.lin_temp0).setBackground(getResources().getDrawable(R.drawable.deposit_btn_green_sharp3));
                if (mDataList.get(helper.getPosition()).getDiscount_price()>recharge_balance){
                    edbPayCheck.setVisibility(View.GONE);
                    aliPayCheck.setVisibility(View.VISIBLE);
                    wxPayCheck.setVisibility(View.GONE);
                    edbPayUnchecked.setVisibility(View.VISIBLE);
                    aliPayUnchecked.setVisibility(View.GONE);
                    wxPayUnchecked.setVisibility(View.VISIBLE);
                    edbPayRow.setVisibility(View.GONE);
                }else{
                    edbPayCheck.setVisibility(View.VISIBLE);
                    aliPayCheck.setVisibility(View.GONE);
                    wxPayCheck.setVisibility(View.GONE);
                    edbPayUnchecked.setVisibility(View.GONE);
                    aliPayUnchecked.setVisibility(View.VISIBLE);
                    wxPayUnchecked.setVisibility(View.VISIBLE);
                    edbPayRow.setVisibility(View.VISIBLE);
                }
            }else {
                helper.getView(R.id.lin_temp0).setBackground(getResources().getDrawable(R.drawable.deposit_btn_gray_sharp3));
            }
            // Loads the package image from img_url into the row's ImageView with Glide.
            Glide.with(MemberRegActivity.this).load(item.getImg_url()).into((ImageView) helper.getView(R.id.img_temp0));
        }
    }
}
