/*
 * Loads recharge rules from the server, shows them as a two-column grid of selectable tiles, and
 * pays for the chosen rule with Alipay or WeChat. The chosen tile's index is kept in mPosition and
 * its hash id in packId; a tile tap sets both, and the adapter reads mPosition to decide which
 * tile to highlight. Paying posts packId and a channel code to the recharges endpoint. For Alipay,
 * the response data becomes an order string that PayTask runs on a worker thread, and the result
 * comes back to the main thread through mHandler. For WeChat, the response fields fill a PayReq
 * that is sent through the IWXAPI registered in onCreate.
 */
package com.pelrotix.sharebook.my.mywallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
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
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.pelrotix.sharebook.servicemodel.RechargeRulesModel;
import com.pelrotix.sharebook.servicemodel.WeixinCashPledgeModel;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.MyApplication;
import com.pelrotix.sharebook.util.SharedClass;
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

public class RechargeRulesActivity extends BaseActivity implements View.OnClickListener {
    private Button payButton;
    private ImageView v_temp0, vt_temp0;
    private ImageView aliPayCheck, aliPayUnchecked;
    private ImageView wxPayCheck, wxPayUnchecked;
    private LinearLayout aliPayRow;
    private LinearLayout wxPayRow;
    private ArrayList<RechargeRulesModel> mDataList;
    private RecyclerView ruleList;
    private TextView descriptionText;
    private TextView serviceAgreementView;

    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public;
    /**
     * Index of the highlighted tile. It starts at 0, so the first tile is drawn as selected before
     * any tap, and convert compares it with each holder's position.
     */
    private int mPosition = 0;
    /**
     * Order string from the Alipay recharge response, kept between getAlipayWay and getAliPay.
     */
    private String orderInfos;
    /**
     * Tags Alipay result messages; handleMessage acts only on this value of what.
     */
    private static final int SDK_PAY_FLAG = 1;
    private IWXAPI api;
    /**
     * Hash id of the chosen rule, sent as rule_id by both payment requests. It is set on a
     * successful load and on each tile tap.
     */
    private String packId;
    private WeixinCashPledgeModel weixinCashPledgeModel;
    private BaseQuickAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_rules);
        // The same api instance later answers the install and support checks and sends the PayReq,
        // so it must be created and registered before any payment.
        api = WXAPIFactory.createWXAPI(this,wxAppId,false);
        api.registerApp(wxAppId);
        // Runs before initData so the views the network callback writes to are already looked up.
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {

        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("充值");

        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ruleList = findView(R.id.list_temp0);
        // Two columns, so for example six rules lay out as three rows of two tiles.
        ruleList.setLayoutManager(new GridLayoutManager(this, 2));

        payButton = findView(R.id.btn_temp0);
        payButton.setOnClickListener(this);

        aliPayRow = findViewById(R.id.lin_temp0);
        aliPayRow.setOnClickListener(this);
        wxPayRow = findViewById(R.id.lin_temp1);
        wxPayRow.setOnClickListener(this);

        aliPayCheck = findViewById(R.id.v_temp1);
        wxPayCheck = findViewById(R.id.v_temp2);

        aliPayUnchecked = findViewById(R.id.vt_temp1);
        wxPayUnchecked = findViewById(R.id.vt_temp2);
        serviceAgreementView = findView(R.id.serviceTemp);
        serviceAgreementView.setOnClickListener(this);

        descriptionText = findViewById(R.id.description_temp);
    }

    private void initData() {
        // Fetches the rule list with the stored api_token. tag(this) keys the request to this
        // activity in OkGo.
        OkGo.<String>get("https://www.reading.example/api/v1.1.0/recharges/recharge_rules")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", this))
                .execute(new DialogCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Only a status_code of 200 builds the list. Any other code leaves the
                            // grid without an adapter and packId unset.
                            if (jsonObject.getInt("status_code") == 200) {

                                // Each element of data.rules supplies hash_id, amount and reward
                                // as strings; a missing key throws JSONException and skips the
                                // rest of this block.
                                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("rules");
                                mDataList = new ArrayList<RechargeRulesModel>();

                                for (int i = 0; i < array.length(); i++) {
                                    RechargeRulesModel rule = new RechargeRulesModel();
                                    rule.setHash_id(array.getJSONObject(i).getString("hash_id"));
                                    rule.setAmount(array.getJSONObject(i).getString("amount"));
                                    rule.setReward(array.getJSONObject(i).getString("reward"));
                                    mDataList.add(rule);
                                }

                                // A new adapter is built only after mDataList is fully filled, so
                                // tap positions index the same list the grid shows.
                                initAdapter();

                                descriptionText.setText(jsonObject.getJSONObject("data").getString("tip"));
                                // The default rule is the first one, if any, which matches mPosition
                                // starting at 0, so the highlighted tile and packId agree even if
                                // the user pays without tapping.
                                if (!mDataList.isEmpty()) {
                                    packId = mDataList.get(0).getHash_id();
                                }
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed; nothing on screen changes.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initAdapter() {
        // The adapter is given mDataList itself, so positions in the tap handler map straight onto
        // this list.
        myAdapter = new MyAdapter(R.layout.activity_recharge_rules_item, mDataList);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Order matters: packId and mPosition change first, then notifyDataSetChanged
                // rebinds every tile, so the old tile loses its highlight and the new one gains
                // it.
                packId = mDataList.get(position).getHash_id();
                setPosition(position);
                myAdapter.notifyDataSetChanged();
            }
        });
        ruleList.setAdapter(myAdapter);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.serviceTemp:
                intent = new Intent(this, ServiceActivity.class);
                // The title extra tells ServiceActivity which heading to show.
                intent.putExtra("title", "付款协议");
                startActivity(intent);
                break;
            // The channel choice is held only in indicator visibility. Here aliPayCheck is shown,
            // which payButton reads as Alipay.
            case R.id.lin_temp0:
                aliPayCheck.setVisibility(View.VISIBLE);
                wxPayCheck.setVisibility(View.GONE);
                aliPayUnchecked.setVisibility(View.GONE);
                // Choosing Alipay also shows WeChat's unchecked icon, so exactly one of the two
                // rows looks selected.
                wxPayUnchecked.setVisibility(View.VISIBLE);
                break;
            case R.id.lin_temp1:
                // Mirror of the Alipay case: hiding aliPayCheck makes the pay button take the
                // WeChat branch.
                aliPayCheck.setVisibility(View.GONE);
                wxPayCheck.setVisibility(View.VISIBLE);
                aliPayUnchecked.setVisibility(View.VISIBLE);
                wxPayUnchecked.setVisibility(View.GONE);
                break;
            case R.id.btn_temp0://确定充值
                // A visible aliPayCheck means Alipay. Anything else goes to WeChat.
                if(aliPayCheck.getVisibility()== View.VISIBLE){
                    getAlipayWay();
                }else{
                    // WeChat pays only when the app is installed and supports the API; each failed
                    // check shows its own toast and sends no request.
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(this, getResources().getString(R.string.wx_uninstall), Toast.LENGTH_SHORT).show();
                    } else if (!api.isWXAppSupportAPI()) {
                        Toast.makeText(this, getResources().getString(R.string.wx_unsupport), Toast.LENGTH_SHORT).show();
                    } else {
                        getWXpayWay();
                    }
                }
                break;
        }
    }

    /**
     * 支付宝充值
     */
    private void getAlipayWay() {
        // pay_channel "2" marks an Alipay recharge for the rule in packId.
        OkGo.<LzyResponse>post("https://www.reading.example/api/v1.1.0/my/recharges")
                .tag(this)
                .params("pay_channel", "2")
                .params("api_token", SharedClass.getParam("api_token", this))
                .params("rule_id", packId)
                .execute(new DialogCallback<LzyResponse>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        if (response.body().status_code == 200) {
                            // The data field is passed on as text through toString, with no
                            // parsing, and becomes the order string for PayTask.
                            orderInfos = response.body().data.toString();
                            getAliPay();
                        }
                    }
                });
    }

    /**
     * 微信充值
     */
    private void getWXpayWay() {
        // pay_channel "1" with trade_type "APP" requests WeChat parameters, which are parsed into
        // a WeixinCashPledgeModel.
        OkGo.<LzyResponse<WeixinCashPledgeModel>>post("https://www.reading.example/api/v1.1.0/my/recharges")
                .tag(this)
                .params("pay_channel", "1")
                .params("rule_id", packId)
                .params("api_token", SharedClass.getParam("api_token", this))
                .params("trade_type", "APP")
                .execute(new DialogCallback<LzyResponse<WeixinCashPledgeModel>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<WeixinCashPledgeModel>> response) {
                        if (response.body().status_code == 200) {
                            weixinCashPledgeModel = new WeixinCashPledgeModel();
                            // The parsed response data replaces the instance created on the line
                            // above.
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
        // Copied to a final local so the worker thread pays the order string as it was at this
        // call, even if orderInfos changes later.
        final String orderInfo = orderInfos;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeRulesActivity.this);
                // payV2 waits until the Alipay flow ends, so it runs here on its own thread and
                // not on the main thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map goes to mHandler, whose handleMessage runs on the main thread
                // where finish and Toast may be called.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult reads the map the Alipay SDK returned, and resultStatus decides
                    // the outcome.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        finish();
                    } else {
                        // Any status other than the success code keeps the screen open and shows a
                        // failure toast.
                        Toast.makeText(RechargeRulesActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * 微信支付
     */
    private void getWXPay() {
        // Stores the marker string app-wide before the request goes out.
        MyApplication.setWxStr("chongzhi");             //微信标记

        PayReq request = new PayReq();
        // Every PayReq field is copied unchanged from the server response; none is computed on the
        // device.
        request.appId = weixinCashPledgeModel.getAppid();
        request.partnerId = weixinCashPledgeModel.getPartner_id();
        request.prepayId = weixinCashPledgeModel.getPrepay_id();
        request.nonceStr = weixinCashPledgeModel.getNonce_str();
        request.timeStamp = weixinCashPledgeModel.getTimestamp();
        request.packageValue = weixinCashPledgeModel.getPackageX();
        request.sign = weixinCashPledgeModel.getSign();
        Bundle bundle = new Bundle();
        bundle.putString("aa", "test");
        request.toBundle(bundle);
        // Hands the filled request to the WeChat app through the api registered in onCreate.
        api.sendReq(request);
    }

    /**
     * Binds each rule to a grid tile. As an inner class it reads the activity's mPosition and
     * resources on every bind.
     */
    protected class MyAdapter extends BaseQuickAdapter<RechargeRulesModel, BaseViewHolder> {

        public MyAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final RechargeRulesModel item) {
            // The selected tile gets a green background with white text. Every other tile gets a
            // gray background with a green amount, gray reward and dark unit text, so colors are
            // reset on each rebind of a recycled view.
            if (mPosition == helper.getPosition()) {
                helper.getView(R.id.lin_temp0).setBackgroundColor(getResources().getColor(R.color.custom_green));
                TextView amountText = helper.getView(R.id.txt_temp0);
                TextView rewardText = helper.getView(R.id.txt_temp1);
                TextView unitText = helper.getView(R.id.txt_temp2);

                amountText.setTextColor(Color.WHITE);
                rewardText.setTextColor(Color.WHITE);
                unitText.setTextColor(Color.WHITE);
            } else {
                helper.getView(R.id.lin_temp0).setBackgroundColor(getResources().getColor(R.color.custom_bg_gray));
                TextView amountText = helper.getView(R.id.txt_temp0);
                TextView rewardText = helper.getView(R.id.txt_temp1);
                TextView unitText = helper.getView(R.id.txt_temp2);

                amountText.setTextColor(getResources().getColor(R.color.custom_green));
                rewardText.setTextColor(getResources().getColor(R.color.custom_gray_lighter));
                unitText.setTextColor(getResources().getColor(R.color.custom_black_lighter));
            }

            // The amount is shown exactly as the server sent it.
            helper.setText(R.id.txt_temp0, item.getAmount());

            // Only the exact string "0.00" hides the reward line. For example, "5.00" shows as
            // 送5.00元, while "0" or "0.0" would still be shown.
            if (item.getReward().equals("0.00")) {
                helper.getView(R.id.txt_temp1).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.txt_temp1).setVisibility(View.VISIBLE);
                helper.setText(R.id.txt_temp1, "送" + item.getReward() + "元");
            }
        }
    }

    /**
     * Only records the index. Callers must refresh the adapter for the highlight to move.
     */
    private void setPosition(int position) {
        mPosition = position;
    }
}
