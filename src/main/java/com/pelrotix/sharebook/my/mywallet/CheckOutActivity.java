/*
 * Lists the items awaiting settlement and lets the user pay for them in one of three ways.
 * initData fetches the items, the total and the balance, fills the shared list and collects their
 * hash ids into order_ids. A footer under the list holds the total, the balance, three payment
 * rows and the pay button. Which option is chosen exists only as the visibility of each row's
 * check and unchecked images, and onClick reads that to pick a path. Each path posts order_ids to
 * the same checkout endpoint with a different pay_channel: the balance path finishes on success,
 * the Alipay path runs PayTask on a worker thread and reports back through mHandler, and the
 * WeChat path turns the returned fields into a PayReq.
 */
package com.pelrotix.sharebook.my.mywallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelrotix.sharebook.servicemodel.CheckOutModel;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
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
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutActivity extends BaseActivity implements View.OnClickListener {

    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;
    private RecyclerView orderList;
    /**
     * The adapter is built on this same list, so adding items and calling notifyDataSetChanged is
     * enough to refresh the rows.
     */
    private ArrayList<CheckOutModel> mDataList = new ArrayList<>();
    /**
     * Built when the field is set up, so addFooterView can attach the footer before initAdapter
     * gives the adapter to the RecyclerView.
     */
    private BaseQuickAdapter myAdapter = new MyAdapter(R.layout.activity_check_out_item, mDataList);
    private View footerview;
    private TextView footerTextView;
    /**
     * Rows suffixed 0, 1 and 2 in the footer layout are bound to Alipay, WeChat and the balance
     * option in addFooterView.
     */
    private LinearLayout edbPayRow, aliPayRow, wxPayRow;
    /**
     * A row counts as selected while its check image is VISIBLE and its unchecked image is GONE;
     * onClick keeps exactly one such pair per selection.
     */
    private ImageView edbPayCheck, aliPayCheck, wxPayCheck;
    private ImageView edbPayUnchecked, aliPayUnchecked, wxPayUnchecked;
    private Button payButton;
    private TextView serviceAgreementView;
    private TextView balanceText;
    /**
     * Both come from the checkout response; when balance is below totalConsume the balance row is
     * hidden.
     */
    private double balance, totalConsume;
    private JSON generatedJsonObject;
    /**
     * Created in initView. Each hash id is appended with a leading comma, so ids "a" and "b" give
     * ",a,b". All three payment requests post this string.
     */
    private StringBuilder order_ids;
    private IWXAPI api;
    private WeixinCashPledgeModel weixinCashPledgeModel;

    /**
     * The what code for messages that carry an Alipay result from the pay thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * The string form of the server's data for the Alipay channel, later handed to PayTask.payV2.
     */
    private String orderInfos;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        finish();
                        Toast.makeText(CheckOutActivity.this, "结算成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CheckOutActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);
        // The app id is registered with the WeChat API before any PayReq can be sent from
        // getWXPay.
        api = WXAPIFactory.createWXAPI(this, wxAppId, false);
        api.registerApp(wxAppId);
        // initView must run first: the response callback writes to footer views and to order_ids,
        // and both are created there.
        initView();
        initData();
    }

    /**
     * Loads the unsettled items once, in onCreate. On status 200 it fills the list, the total and
     * the balance. On 401 it resets the login values. Any other status leaves the screen as it is.
     */
    private void initData() {
        OkGo.<String>get("https://www.lending-app.example/api/v1.1.0/my/checkout/new")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", this))
                .execute(new DialogCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("status_code") == 200) {
                                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("books");
                                totalConsume = jsonObject.getJSONObject("data").getDouble("total_consume");
                                balance = jsonObject.getJSONObject("data").getDouble("total_balance");
                                balanceText.setText(String.valueOf(balance));
                                // Example: a balance of 5.0 against a total of 8.5 hides the
                                // balance row and preselects Alipay, so the user cannot choose the
                                // balance option.
                                if (balance < totalConsume) {
                                    edbPayRow.setVisibility(View.GONE);
                                    aliPayCheck.setVisibility(View.VISIBLE);
                                    wxPayCheck.setVisibility(View.GONE);
                                    edbPayCheck.setVisibility(View.GONE);
                                    aliPayUnchecked.setVisibility(View.GONE);
                                    wxPayUnchecked.setVisibility(View.VISIBLE);
                                    edbPayUnchecked.setVisibility(View.VISIBLE);
                                }
                                // A missing field makes getString or getInt throw JSONException.
                                // The catch below then ends the loop, so notifyDataSetChanged and
                                // the footer total are skipped. Items already added stay in the
                                // list.
                                for (int i = 0; i < array.length(); i++) {
                                    CheckOutModel item = new CheckOutModel();
                                    item.setHash_id(array.getJSONObject(i).getString("hash_id"));
                                    item.setName(array.getJSONObject(i).getString("name"));
                                    item.setLoan_days(array.getJSONObject(i).getInt("loan_days"));
                                    item.setFrom_cabinet_at(array.getJSONObject(i).getString("from_cabinet_at"));
                                    item.setConsume(array.getJSONObject(i).getString("consume"));
                                    order_ids.append("," + array.getJSONObject(i).getString("hash_id"));
                                    mDataList.add(item);
                                }
                                myAdapter.notifyDataSetChanged();
                                footerTextView.setText(String.valueOf(totalConsume));
                            } else if (jsonObject.getInt("status_code") == 401) {
                                // Resets the stored token to "0" and cash_pledge to "0.00", then
                                // opens TelCheckActivity. This screen is not finished.
                                SharedClass.putParam("api_token", "0", CheckOutActivity.this);
                                SharedClass.putParam("cash_pledge", "0.00", CheckOutActivity.this);
                                startActivity(new Intent(CheckOutActivity.this, TelCheckActivity.class));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sets the title and back button, then prepares the list, its divider, the footer and the
     * adapter.
     */
    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("消费结算");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        order_ids = new StringBuilder();
        orderList = findView(R.id.list_temp0);
        orderList.setLayoutManager(new LinearLayoutManager(this));
        orderList.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .color(getResources().getColor(R.color.custom_line_diver))
                        .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                            @Override
                            public boolean shouldHideDivider(int position, RecyclerView parent) {
                                // The footer sits at position mDataList.size(). With 3 items at
                                // positions 0 to 2, the footer is at 3 and gets no divider under
                                // it.
                                return position == mDataList.size();
                            }
                        })
                        .build());
        addFooterView();
        initAdapter();
    }

    private void addFooterView() {
        // The parent is passed only so the layout params resolve. The view is not attached here
        // because the adapter adds it as a footer.
        footerview = getLayoutInflater().inflate(R.layout.activity_check_out_foot, (ViewGroup) orderList.getParent(), false);
        myAdapter.addFooterView(footerview);
        footerTextView = footerview.findViewById(R.id.text_temp0);
        edbPayCheck = footerview.findViewById(R.id.v_temp2);
        aliPayCheck = footerview.findViewById(R.id.v_temp0);
        wxPayCheck = footerview.findViewById(R.id.v_temp1);
        edbPayUnchecked = footerview.findViewById(R.id.vt_temp2);
        aliPayUnchecked = footerview.findViewById(R.id.vt_temp0);
        wxPayUnchecked = footerview.findViewById(R.id.vt_temp1);
        edbPayRow = footerview.findViewById(R.id.lin_temp2);
        aliPayRow = footerview.findViewById(R.id.lin_temp0);
        wxPayRow = footerview.findViewById(R.id.lin_temp1);
        // The three payment rows, the pay button and the agreement link are all handled by this
        // activity's onClick.
        aliPayRow.setOnClickListener(this);
        wxPayRow.setOnClickListener(this);
        edbPayRow.setOnClickListener(this);
        payButton = footerview.findViewById(R.id.btn_temp0);
        payButton.setOnClickListener(this);
        serviceAgreementView = footerview.findViewById(R.id.serviceTemp);
        serviceAgreementView.setOnClickListener(this);
        balanceText = footerview.findViewById(R.id.balance_temp);
    }

    private void initAdapter() {
        myAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        // Rows have no click action; the listener does nothing.
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        orderList.setAdapter(myAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_temp0:
                // Checked in this order: Alipay first, then WeChat. If neither check image is
                // visible, the balance path is taken.
                if (aliPayCheck.getVisibility() == View.VISIBLE) {
                    getAliPayWay();
                } else if (wxPayCheck.getVisibility() == View.VISIBLE) {
                    // The WeChat checkout is only requested after both checks pass; otherwise the
                    // user just sees a toast.
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(this, getResources().getString(R.string.wx_uninstall), Toast.LENGTH_SHORT).show();
                    } else if (!api.isWXAppSupportAPI()) {
                        Toast.makeText(this, getResources().getString(R.string.wx_unsupport), Toast.LENGTH_SHORT).show();
                    } else {
                        getWXpayWay();
                    }
                } else {
                    getEdbPayWay();
                }
                break;
            case R.id.lin_temp2:
                edbPayCheck.setVisibility(View.VISIBLE);
                aliPayCheck.setVisibility(View.GONE);
                wxPayCheck.setVisibility(View.GONE);
                edbPayUnchecked.setVisibility(View.GONE);
                aliPayUnchecked.setVisibility(View.VISIBLE);
                wxPayUnchecked.setVisibility(View.VISIBLE);
                break;
            case R.id.lin_temp0:
                aliPayCheck.setVisibility(View.VISIBLE);
                wxPayCheck.setVisibility(View.GONE);
                edbPayCheck.setVisibility(View.GONE);
                aliPayUnchecked.setVisibility(View.GONE);
                wxPayUnchecked.setVisibility(View.VISIBLE);
                edbPayUnchecked.setVisibility(View.VISIBLE);
                break;
            case R.id.lin_temp1:
                wxPayCheck.setVisibility(View.VISIBLE);
                aliPayCheck.setVisibility(View.GONE);
                edbPayCheck.setVisibility(View.GONE);
                wxPayUnchecked.setVisibility(View.GONE);
                aliPayUnchecked.setVisibility(View.VISIBLE);
                edbPayUnchecked.setVisibility(View.VISIBLE);
                break;
            case R.id.serviceTemp:
                // The agreement screen gets its title through the "title" extra.
                Intent mIntent = new Intent(CheckOutActivity.this, ServiceActivity.class);
                mIntent.putExtra("title", "付款协议");
                startActivity(mIntent);
                break;
        }
    }

    /**
     * Posts the checkout with pay_channel "3". On status_code 200 it shows the response message
     * and closes the screen. Any other code gives no feedback.
     */
    private void getEdbPayWay() {
        OkGo.<LzyResponse>post("https://www.lending-app.example/api/v1.1.0/my/checkout")
                .tag(this)
                .params("pay_channel", "3")
                .params("api_token", SharedClass.getParam("api_token", this))
                .params("order_ids", order_ids.toString())
                .execute(new DialogCallback<LzyResponse>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        if (response.body().status_code == 200) {
                            Toast.makeText(CheckOutActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }

    /**
     * Posts the same checkout with pay_channel "2". On 200 it stores the returned data as the
     * order string and starts the Alipay SDK through getAliPay.
     */
    private void getAliPayWay() {
        OkGo.<LzyResponse>post("https://www.lending-app.example/api/v1.1.0/my/checkout")
                .tag(this)
                .params("pay_channel", "2")
                .params("api_token", SharedClass.getParam("api_token", this))
                .params("order_ids", order_ids.toString())
                .execute(new DialogCallback<LzyResponse>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        if (response.body().status_code == 200) {
                            orderInfos = response.body().data.toString();
                            getAliPay();
                        }
                    }
                });
    }

    /**
     * Posts the checkout with pay_channel "1" and trade_type "APP". On 200 the data, already
     * parsed as WeixinCashPledgeModel, is passed to getWXPay.
     */
    private void getWXpayWay() {
        MyApplication.setWxStr("js");
        OkGo.<LzyResponse<WeixinCashPledgeModel>>post("https://www.lending-app.example/api/v1.1.0/my/checkout")
                .tag(this)
                .params("pay_channel", "1")
                .params("api_token", SharedClass.getParam("api_token", this))
                .params("trade_type", "APP")
                .params("order_ids", order_ids.toString())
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
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map returns
     * to the UI thread as an SDK_PAY_FLAG message.
     */
    private void getAliPay() {
        // A final local copy is needed because the anonymous Runnable reads it. It also keeps the
        // value taken at this moment.
        final String orderInfo = orderInfos;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(CheckOutActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Copies the fields signed by the server into a PayReq. sendReq hands the request to the
     * WeChat app and returns without waiting for the payment.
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
        api.sendReq(request);
    }

    /**
     * Fills each row with the model's name, from_cabinet_at, loan_days and consume values.
     */
    protected class MyAdapter extends BaseQuickAdapter<CheckOutModel, BaseViewHolder> {

        public MyAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CheckOutModel item) {
            helper.setText(R.id.txt_temp0, item.getName());
            helper.setText(R.id.txt_temp1, String.valueOf(item.getFrom_cabinet_at()));
            helper.setText(R.id.txt_temp2, String.valueOf(item.getLoan_days()));
            helper.setText(R.id.txt_temp3, String.valueOf(item.getConsume()));
        }
    }
}
