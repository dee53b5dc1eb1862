/*
 * Shows a paged list of wallet transactions fetched from the finance details endpoint. initData
 * requests the page held in PAGE and appends each parsed record to mDataList, which the adapter
 * renders directly. It then tells the adapter whether more pages exist by comparing PAGE with the
 * last_page the server returns. Pull-to-refresh resets PAGE to 1 and clears the list before
 * fetching, while scrolling to the end raises PAGE and fetches again, so both paths share PAGE and
 * mDataList. A 401 answer resets the stored token and opens the phone check screen.
 */
package com.pelrotix.sharebook.my.mywallet.tradeDetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.WalletDetailModel;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeDetailActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView tradeList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public;
    /**
     * This is the same list object passed to the adapter, so adding to or clearing it changes what
     * the adapter shows once notifyDataSetChanged runs.
     */
    private ArrayList<WalletDetailModel> mDataList = new ArrayList<>();
    private int mCurrentCounter = 0;
    private int mCurCounter = 0;
    private boolean isErr;
    private boolean mLoadMoreEndGone = false;
    /**
     * Built during field initialization, after mDataList has been assigned, because fields are
     * initialized in declaration order.
     */
    private BaseQuickAdapter myAdapter = new MyAdapter(R.layout.activity_my_wallet_item, mDataList);
    private int delayMillis = 1000;
    private static int PAGE_SIZE;
    /**
     * 1-based page number sent with each request: raised by load-more and reset to 1 by refresh.
     */
    private int PAGE = 1;
    /**
     * Holds the server's last_page value, 0 until the first successful response.
     */
    private int LAST_PAGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credits);
        initView();
        // initView runs first so the adapter is attached to the list before the first response
        // calls loadMoreEnd or loadMoreComplete on it.
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initData() {
        GetRequest getRequest = OkGo.get("https://www.shelfapp.example/api/v1.1.0/my/finance_details").tag(this);
        getRequest.params("api_token", SharedClass.getParam("api_token", this), new boolean[0]);
        getRequest.params("page", PAGE, new boolean[0]);
        getRequest.execute(new DialogCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body());
                    // The check is on status_code inside the JSON body, not on the HTTP status.
                    if (jsonObject.getInt("status_code") == 200) {
                        JSONArray array = jsonObject.getJSONObject("data").getJSONArray("details");
                        mCurCounter = array.length();
                        PAGE_SIZE = jsonObject.getJSONObject("data").getInt("per_page");
                        LAST_PAGE = jsonObject.getJSONObject("data").getInt("last_page");
                        // Records are appended, so each page extends the ones already shown, which
                        // is why a refresh must clear the list first.
                        for (int i = 0; i < array.length(); i++) {
                            WalletDetailModel walletDetailModel = new WalletDetailModel();
                            walletDetailModel.setPay_channel(array.getJSONObject(i).getString("pay_channel"));
                            walletDetailModel.setPay_type(array.getJSONObject(i).getString("pay_type"));
                            walletDetailModel.setStatus(array.getJSONObject(i).getString("status"));
                            walletDetailModel.setAmount(array.getJSONObject(i).getString("amount"));
                            walletDetailModel.setCreated_at(array.getJSONObject(i).getString("created_at"));
                            walletDetailModel.setHash_id(array.getJSONObject(i).getString("hash_id"));
                            walletDetailModel.setSign(array.getJSONObject(i).getString("sign"));
                            mDataList.add(walletDetailModel);
                        }
                        // With PAGE 2 and last_page 2, loadMoreEnd stops further requests. With
                        // PAGE 1 and last_page 3, loadMoreComplete lets the next scroll to the end
                        // ask for page 2.
                        if (PAGE >= LAST_PAGE) {
                            myAdapter.loadMoreEnd(false);
                        } else {
                            myAdapter.loadMoreComplete();
                        }
                        myAdapter.notifyDataSetChanged();
                    } else if (jsonObject.getInt("status_code") == 401) {
                        // The token is set to "0" and cash_pledge to "0.00" before the phone check
                        // screen opens, and the list is left as it was.
                        SharedClass.putParam("api_token", "0", TradeDetailActivity.this);
                        SharedClass.putParam("cash_pledge", "0.00", TradeDetailActivity.this);
                        startActivity(new Intent(TradeDetailActivity.this, TelCheckActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("交易明细");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tradeList = findView(R.id.list_temp0);
        tradeList.setLayoutManager(new LinearLayoutManager(this));
        tradeList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.custom_line_diver))
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        // Position mDataList.size() is the row after the last record, the
                        // adapter's load-more footer, so no divider is drawn above it.
                        return position == mDataList.size();
                    }
                })
                .build());
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.barcolor));


        initAdapter();
    }

    private void initAdapter() {

        // Passing tradeList lets the adapter call onLoadMoreRequested when the list is scrolled to
        // its end.
        myAdapter.setOnLoadMoreListener(this, tradeList);
        myAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        tradeList.setAdapter(myAdapter);
    }

    @Override
    public void onRefresh() {
        // Load-more stays off during the refresh delay so no page request runs alongside the
        // reset.
        myAdapter.setEnableLoadMore(false);
        // The reset runs after delayMillis (1000 ms) on the thread that created the Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PAGE = 1;
                // Clearing before initData makes page 1 replace the old rows instead of being
                // appended to them.
                mDataList.clear();
                myAdapter.notifyDataSetChanged();
                initData();
                // The spinner stops as soon as the request is sent, because initData returns
                // before the response arrives.
                mSwipeRefreshLayout.setRefreshing(false);
                myAdapter.setEnableLoadMore(true);
            }
        }, delayMillis);
    }

    @Override
    public void onLoadMoreRequested() {
        mSwipeRefreshLayout.setEnabled(false);
        // PAGE is raised before initData so the request asks for the next page.
        PAGE += 1;
        initData();
        mSwipeRefreshLayout.setEnabled(true);
    }

    protected class MyAdapter extends BaseQuickAdapter<WalletDetailModel, BaseViewHolder> {

        public MyAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, WalletDetailModel item) {
            helper.setText(R.id.txt_temp0, item.getStatus());
            helper.setText(R.id.txt_temp1, item.getCreated_at().toString());
            helper.setText(R.id.txt_temp2, item.getSign() + item.getAmount() + "元");
            TextView textView = helper.getView(R.id.txt_temp2);
            helper.setText(R.id.txt_temp3, item.getPay_type() + "(" + item.getPay_channel() + ")");
            // A "+" sign colours the amount red, and any other sign colours it green.
            if (item.getSign().equals("+")) {
                textView.setTextColor(getResources().getColor(R.color.custom_red));
            } else {
                textView.setTextColor(getResources().getColor(R.color.custom_green));
            }
        }
    }

}
