/*
 * Lists the user's wishes in one RecyclerView, page by page, with pull-to-refresh and load-more.
 * onStart and onRefresh reset PAGE to 1, clear mDataList and call initData. onLoadMoreRequested
 * increments PAGE and calls initData, which appends the parsed rows to mDataList. The last_page
 * value from each response decides whether the adapter offers more pages. A 401 status resets the
 * stored login values and opens TelCheckActivity.
 */
package com.pelrotix.sharebook.my.wishes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.home.HomeSearchActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.MyWishesModel;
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

public class MyWishesActivity_coyp extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {
    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public, head_btn_showRight_public;
    private RecyclerView wishList;
    /**
     * This is the list handed to myAdapter. initData appends to it, and onStart and onRefresh
     * clear it, each followed by notifyDataSetChanged.
     */
    private ArrayList<MyWishesModel> mDataList = new ArrayList<MyWishesModel>();
    /**
     * This initializer can use mDataList because field initializers run in textual order and
     * mDataList is set on the line above.
     */
    BaseQuickAdapter myAdapter = new MyAdapter(R.layout.activity_my_wishes_item, mDataList);
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Pause in milliseconds before a pull-to-refresh reloads page 1.
     */
    private int delayMillis = 1000;

    private static int PAGE_SIZE;
    /**
     * PAGE is the 1-based page the next initData call requests. LAST_PAGE holds the last page
     * number from the latest response and stays 0 until a response arrives.
     */
    private int PAGE = 1;
    private int LAST_PAGE = 0;

    private ViewPager pager;
    private PagerSlidingTabStrip tabs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wishes);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to this screen, not only after creation, so the list is
        // rebuilt from page 1 each time instead of keeping earlier pages.
        PAGE = 1;
        mDataList.clear();
        myAdapter.notifyDataSetChanged();
        initData();
    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("我的书愿单");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        head_btn_showRight_public = findView(R.id.head_btn_showRight_public);
        head_btn_showRight_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWishesActivity_coyp.this,
                        HomeSearchActivity.class);
                startActivity(intent);

            }
        });
        wishList = findView(R.id.list_temp0);
        wishList.setLayoutManager(new LinearLayoutManager(this));
        wishList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.custom_line_diver)).visibilityProvider
                (new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        // With no header, position equal to the list size is the row after the
                        // last wish, which is the load-more footer, so no divider is drawn above
                        // it.
                        return position == mDataList.size();
                    }
                }).build());
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.barcolor));
        initAdapter();
    }

    private void initData() {


        OkGo.<String>get("https://www.readers.example/api/v1.1.0/wishes")//
                .tag(this)//
                .params("api_token", SharedClass.getParam("api_token", this))
                .params("page", PAGE)
                .execute(new DialogCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    response.body());
                            // status_code is read from the JSON body, not from the HTTP response
                            // status.
                            if (jsonObject.getInt("status_code") == 200) {
                                JSONArray array = jsonObject.getJSONObject("data")
                                        .getJSONArray("wishes");
                                PAGE_SIZE = jsonObject.getJSONObject("data").getInt("per_page");
                                LAST_PAGE = jsonObject.getJSONObject("data").getInt("last_page");
                                // getString throws JSONException on a missing field, which ends
                                // the loop at that item. Rows added before it stay in mDataList,
                                // and the load-more state below is not updated.
                                for (int i = 0; i < array.length(); i++) {
                                    MyWishesModel myWishesModel = new MyWishesModel();
                                    myWishesModel.setHash_id(array.getJSONObject(i).getString("hash_id"));
                                    myWishesModel.setBook_name(array
                                            .getJSONObject(i).getString("book_name"));
                                    myWishesModel.setBook_author(array
                                            .getJSONObject(i).getString("book_author"));
                                    myWishesModel.setStatus(array
                                            .getJSONObject(i).getString("status"));
                                    myWishesModel.setCreated_at(array
                                            .getJSONObject(i).getString("created_at"));
                                    myWishesModel.setCabinet_address(array
                                            .getJSONObject(i).getString("cabinet_address"));
                                    myWishesModel.setCabinet_no(array
                                            .getJSONObject(i).getString("cabinet_no"));
                                    mDataList.add(myWishesModel);
                                }
                                // For example, with last_page 3, PAGE 3 calls loadMoreEnd(false),
                                // which stops further requests and shows the end footer. PAGE 2
                                // calls loadMoreComplete, so reaching the bottom asks for page 3.
                                if (PAGE >= LAST_PAGE) {
                                    myAdapter.loadMoreEnd(false);
                                } else {
                                    myAdapter.loadMoreComplete();
                                }
                                myAdapter.notifyDataSetChanged();
                            } else if (jsonObject.getInt("status_code") == 401) {
                                // The token and deposit are reset the same way the settings logout
                                // does it, but the user is sent to TelCheckActivity instead of
                                // HomeActivity.
                                SharedClass.putParam("api_token", "0", MyWishesActivity_coyp.this);
                                SharedClass.putParam("cash_pledge", "0.00", MyWishesActivity_coyp.this);
                                Intent mainIntent = new Intent(MyWishesActivity_coyp.this, TelCheckActivity.class);
                                startActivity(mainIntent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    private class MyAdapter extends BaseQuickAdapter<MyWishesModel, BaseViewHolder> {

        public MyAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        /**
         * Fills a row with the book name, status, author, cabinet address and creation time. The
         * model's hash_id and cabinet_no are not displayed.
         */
        @Override
        protected void convert(BaseViewHolder helper, MyWishesModel item) {
            helper.setText(R.id.txt_temp0, item.getBook_name());

            helper.setText(R.id.txt_temp1, item.getStatus());

            helper.setText(R.id.txt_temp2, item.getBook_author());
            helper.setText(R.id.txt_temp3, item.getCabinet_address());
            helper.setText(R.id.txt_temp4, item.getCreated_at());

        }
    }

    private void initAdapter() {
        // Passing wishList lets the adapter detect when the last row scrolls into view and then
        // call onLoadMoreRequested.
        myAdapter.setOnLoadMoreListener(this, wishList);
        myAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        wishList.setAdapter(myAdapter);
    }

    @Override
    public void onRefresh() {
        // Load-more stays off during the refresh delay so that a page request cannot append to a
        // list that is about to be cleared.
        myAdapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // After delayMillis the list restarts from page 1. The spinner is stopped right
                // after initData is called, before its response arrives.
                PAGE = 1;
                mDataList.clear();
                myAdapter.notifyDataSetChanged();
                initData();
                mSwipeRefreshLayout.setRefreshing(false);
                myAdapter.setEnableLoadMore(true);
            }
        }, delayMillis);
    }

    @Override
    public void onLoadMoreRequested() {
        mSwipeRefreshLayout.setEnabled(false);
        // PAGE advances before the request, so once page 1 has loaded this asks for page 2. Swipe
        // refresh is re-enabled at once because initData returns before the response arrives.
        PAGE++;
        initData();
        mSwipeRefreshLayout.setEnabled(true);
    }

}
