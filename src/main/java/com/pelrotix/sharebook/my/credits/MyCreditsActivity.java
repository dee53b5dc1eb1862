/*
 * Shows the user's credit-score history as a paged, pull-to-refresh list loaded from a remote
 * credits endpoint. initView binds the header, list and refresh layout and installs the adapter.
 * initData then fetches the page in PAGE and appends each parsed CreditsModel to mDataList, which
 * the adapter renders. Pull-to-refresh resets PAGE to 1 and clears the list before refetching,
 * while the adapter's load-more callback increments PAGE, with LAST_PAGE deciding when loading
 * ends. The header's right button opens a rules page, and requests tagged with this activity are
 * cancelled in onDestroy.
 */
package com.pelrotix.sharebook.my.credits;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.blankj.utilcode.util.EmptyUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.home.ServiceActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.CreditsModel;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCreditsActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;
    private RecyclerView creditsList; // Item列表
    /**
     * Right-hand header control, used as a button that opens the credit rules page.
     */
    private TextView head_btn_showRight_public;
    /**
     * Shared with the adapter, which renders this same list instance after each
     * notifyDataSetChanged.
     */
    private ArrayList<CreditsModel> mDataList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created at field initialisation, before onCreate; attached to creditsList in initAdapter.
     */
    private BaseQuickAdapter myAdapter = new MyAdapter(R.layout.activity_my_credits_item, mDataList);
    /**
     * Static, so the per_page value from the latest successful response is shared across
     * instances.
     */
    private static int PAGE_SIZE;
    private int delayMillis = 1000;
    /**
     * One-based page number sent with each request; reset to 1 by onRefresh and incremented by
     * onLoadMoreRequested.
     */
    private int PAGE = 1;
    /**
     * Last page reported by the server; it stays 0 until the first successful response arrives.
     */
    private int LAST_PAGE = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credits);

        initView();
        initData();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every OkGo request tagged with this activity, so no pending callback runs after
        // the activity is destroyed.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * 获取数据
     * 我的信用积分细节
     */
    private void initData() {

        // The tag(this) call matches the cancelTag call in onDestroy.
        OkGo.<String>get("https://www.lending-app.example/api/v1.1.0/my/credits")//
                .tag(this)//
                .params("api_token", SharedClass.getParam("api_token", this))
                .params("page", PAGE)
                .execute(new DialogCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {

                            // The code branches on the body's status_code field, not on the HTTP
                            // status.
                            JSONObject json = new JSONObject(response.body());

                            if (json.getInt("status_code") == 200) {
                                // The details array, per_page and last_page all come from the
                                // response's data object.
                                JSONArray logsJson = json.getJSONObject("data").getJSONArray("details");
                                PAGE_SIZE = json.getJSONObject("data").getInt("per_page");
                                LAST_PAGE=json.getJSONObject("data").getInt("last_page");

                                for (int i = 0; i < logsJson.length(); i++) {
                                    // Each entry is stored as three strings: name, point and
                                    // created_at. A missing key throws JSONException, which is
                                    // caught below.
                                    CreditsModel creditsModel = new CreditsModel();

                                    creditsModel.setName(logsJson.getJSONObject(i).getString("name"));
                                    creditsModel.setPoint(logsJson.getJSONObject(i).getString("point"));
                                    creditsModel.setCreated_at(logsJson.getJSONObject(i).getString("created_at"));

                                    mDataList.add(creditsModel);


                                }
                                // Example: with PAGE 2 and LAST_PAGE 2, loadMoreEnd(false) stops
                                // further requests. With PAGE 1 of 2, loadMoreComplete allows the
                                // next load-more call.
                                if (PAGE >= LAST_PAGE) {
                                    myAdapter.loadMoreEnd(false);
                                } else {
                                    myAdapter.loadMoreComplete();
                                }
                                myAdapter.notifyDataSetChanged();

                            } else if (json.getInt("status_code") == 404) {

                                // A 404 empties the list and refreshes the adapter.
                                mDataList.clear();
                                myAdapter.notifyDataSetChanged();

                            } else if (json.getInt("status_code") == 401) {
                                //将代表用户身份的TOKEN值记为“0”
                                SharedClass.putParam("api_token", "0", MyCreditsActivity.this);
                                // Along with the token reset above, the stored cash_pledge is set
                                // to "0.00" and TelCheckActivity is started; this screen is not
                                // finished.
                                SharedClass.putParam("cash_pledge", "0.00", MyCreditsActivity.this);
                                startActivity(new Intent(MyCreditsActivity.this, TelCheckActivity.class));


                            }

                        } catch (JSONException e) {
                            // A malformed body is only logged, and entries added before the
                            // exception stay in the list.
                            e.printStackTrace();
                        }

                    }

                });
    }


    /**
     * 初始化View
     */
    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);

        head_textview_public.setText("我的信用分");

        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        // The left header button closes this screen.
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.barcolor));


        creditsList = findView(R.id.list_temp0);

        creditsList.setLayoutManager(new LinearLayoutManager(this));

        // The divider is hidden at the position one past the last entry; for example, with 5
        // entries it is hidden at position 5.
        creditsList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.custom_line_diver)).visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
            @Override
            public boolean shouldHideDivider(int position, RecyclerView parent) {
                return position == mDataList.size();
            }
        }).build());

        head_btn_showRight_public = findViewById(R.id.head_btn_showRight_public);

        // Opens ServiceActivity with the rules title passed as the "title" extra.
        head_btn_showRight_public.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent mIntent = new Intent(MyCreditsActivity.this, ServiceActivity.class);
                mIntent.putExtra("title", "信用分规则说明");

                startActivity(mIntent);
            }
        });

        // Called last, once creditsList and mSwipeRefreshLayout are bound.
        initAdapter();
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // The adapter calls onLoadMoreRequested on this activity when creditsList reaches its end.
        myAdapter.setOnLoadMoreListener(this, creditsList);
        myAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        creditsList.setAdapter(myAdapter);



    }

    /**
     * 信用分明细列表的适配器
     */
    protected class MyAdapter extends BaseQuickAdapter<CreditsModel, BaseViewHolder> {

        public MyAdapter(int layoutResId, List<CreditsModel> data) {
            super(layoutResId, data);
        }


        /**
         * Binds one credit entry: the name into txt_temp0, the time into txt_temp1 and the point
         * value into txt_temp2.
         */
        @Override
        protected void convert(BaseViewHolder helper, CreditsModel item) {

            helper.setText(R.id.txt_temp0, item.getName());

            // The time is only written when EmptyUtils reports it as non-empty.
            if (EmptyUtils.isNotEmpty(item.getCreated_at())) {
                helper.setText(R.id.txt_temp1, item.getCreated_at().toString());
            }

            helper.setText(R.id.txt_temp2, item.getPoint());


        }
    }

    @Override
    public void onRefresh() {
        myAdapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        // The reload is posted to a Handler so it runs delayMillis (1000 ms) after the gesture.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PAGE = 1;
                mDataList.clear();
                myAdapter.notifyDataSetChanged();
                initData();
                // initData only starts the request, so the spinner is hidden before the new data
                // arrives.
                mSwipeRefreshLayout.setRefreshing(false);
                myAdapter.setEnableLoadMore(true);

            }
        }, delayMillis);
    }

    @Override
    public void onLoadMoreRequested() {

        // Pull-to-refresh is switched off around the call that starts the next-page request.
        mSwipeRefreshLayout.setEnabled(false);

        // PAGE is advanced before the fetch, so initData requests the next page; for example,
        // after page 1 this asks for page 2.
        PAGE++;
        initData();

        mSwipeRefreshLayout.setEnabled(true);

    }
}
