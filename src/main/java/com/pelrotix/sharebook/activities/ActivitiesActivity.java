/*
 * Shows a paged, pull-to-refresh list of activities fetched from the server, and opens a tapped
 * item's link in ActivitiesDetailActivity. initData requests the page held in PAGE and appends the
 * parsed items to mDataList, which the adapter shares and renders. Swipe refresh resets PAGE to 1
 * and clears the list before fetching again. The adapter's load-more callback raises PAGE and
 * fetches the next page. The server's last_page value decides whether the adapter is told more
 * pages remain, and a 401 status clears the stored token and sends the user to TelCheckActivity.
 */
package com.pelrotix.sharebook.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.ActivitiesModel;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the adapter's load-more listener and the swipe layout's refresh listener, so both
 * gestures drive the same PAGE counter.
 */
public class ActivitiesActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    private TextView head_textview_public;

    private ImageButton head_btn_showLeft_public;

    private RecyclerView activityList;

    /**
     * Backing list shared by reference with myAdapter; every change made here is followed by a
     * notify call on the adapter so the view stays in step.
     */
    private ArrayList<ActivitiesModel> mDataList = new ArrayList<>();

    /**
     * Must stay declared after mDataList: field initializers run in order, and moving this line
     * above would hand the adapter a null list.
     */
    private BaseQuickAdapter myAdapter = new MyAdapter(R.layout.activity_activities_item, mDataList);

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Pause in milliseconds between a swipe and the reset and refetch in onRefresh.
     */
    private int delayMillis = 1000;

    private int mCurrentCounter = 0;
    private int mCurCounter = 0;
    private boolean mLoadMoreEndGone = false;

    private static int PAGE_SIZE;
    /**
     * Last page number reported by the server; compared with PAGE to decide whether load-more
     * should end.
     */
    private int LAST_PAGE;

    private boolean isErr;

    /**
     * One-based page number sent with the next request; raised by load-more and reset to 1 by
     * refresh.
     */
    private int PAGE = 1;

    /**
     * Empty-state image, shown only when the first page comes back with status 404.
     */
    private ImageView no_image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities);
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("活动");

        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        activityList = findView(R.id.list_temp0);
        activityList.setLayoutManager(new LinearLayoutManager(this));

        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.barcolor));
        // Runs after activityList is found and given its layout manager, because initAdapter
        // attaches the load-more listener and the adapter to it.
        initAdapter();

        no_image = findViewById(R.id.no_image);

    }

    private void initData() {
        // Fetches one page and appends it; the result arrives later in the callback, so callers
        // cannot rely on the list being updated when this method returns.
        OkGo.<String>get("https://api.readinghub.example/api/v1.1.0/activities")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", this), new boolean[0])
                .params("page", PAGE, new boolean[0])
                .execute(new DialogCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("status_code") == 200) {
                                no_image.setVisibility(View.GONE);
                                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("activities");
                                mCurCounter = array.length();
                                // per_page and last_page are read from every response, so the
                                // paging limit follows the server rather than a fixed size.
                                PAGE_SIZE = jsonObject.getJSONObject("data").getInt("per_page");
                                LAST_PAGE = jsonObject.getJSONObject("data").getInt("last_page");
                                // Items are appended, never replaced, so a refresh must clear
                                // mDataList before calling initData. Each field uses getString, so
                                // a missing key throws JSONException, caught below, and the
                                // remaining items of that page are not added.
                                for(int i=0; i<array.length(); i++) {
                                    ActivitiesModel activitiesModel = new ActivitiesModel();
                                    activitiesModel.setId(array.getJSONObject(i).getString("id"));
                                    activitiesModel.setTitle(array.getJSONObject(i).getString("title"));
                                    activitiesModel.setSummary(array.getJSONObject(i).getString("summary"));
                                    activitiesModel.setImg_url(array.getJSONObject(i).getString("img_url"));
                                    activitiesModel.setCreated_at(array.getJSONObject(i).getString("created_at"));
                                    activitiesModel.setLink(array.getJSONObject(i).getString("link"));
                                    mDataList.add(activitiesModel);
                                }
                                myAdapter.notifyDataSetChanged();

                                // Example: with last_page 3, pages 1 and 2 call loadMoreComplete
                                // so the adapter may ask again, and page 3 calls loadMoreEnd so it
                                // stops requesting more.
                                if (PAGE >= LAST_PAGE) {
                                    myAdapter.loadMoreEnd(false);
                                } else {
                                    myAdapter.loadMoreComplete();
                                }

                            }
                            else if (jsonObject.getInt("status_code") == 401) {
                                // A rejected token is overwritten with "0" and the stored deposit
                                // reset to "0.00" before the phone check screen opens.
                                SharedClass.putParam("api_token", "0", ActivitiesActivity.this);
                                SharedClass.putParam("cash_pledge", "0.00", ActivitiesActivity.this);
                                startActivity(new Intent(ActivitiesActivity.this, TelCheckActivity.class));
                            }
                            else if (jsonObject.getInt("status_code") == 404) {
                                // A 404 on the first page means there are no activities, so the
                                // list is emptied and the placeholder image shown; on later pages
                                // it only settles the load-more state.
                                if (PAGE == 1) {
                                    mDataList.clear();
                                    myAdapter.notifyDataSetChanged();
                                    no_image.setVisibility(View.VISIBLE);
                                }
                                else {
                                    if (PAGE >= LAST_PAGE) {
                                        myAdapter.loadMoreEnd(false);
                                    } else {
                                        myAdapter.loadMoreComplete();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initAdapter() {
        myAdapter.setOnLoadMoreListener(this, activityList);
        myAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(ActivitiesActivity.this, ActivitiesDetailActivity.class);
                // position indexes mDataList directly because the adapter was built on that same
                // list.
                intent.putExtra("link", mDataList.get(position).getLink());
                startActivity(intent);
            }
        });
        activityList.setAdapter(myAdapter);
    }

    @Override
    public void onRefresh() {
        // Load-more is disabled during the delay so it cannot raise PAGE while the reset is
        // pending.
        myAdapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // PAGE and the list are reset before initData so the fresh first page is not
                // appended after stale items.
                PAGE = 1;
                mDataList.clear();
                myAdapter.notifyDataSetChanged();
                initData();
                // The spinner is dropped as soon as the request is sent, not when the response
                // arrives.
                mSwipeRefreshLayout.setRefreshing(false);
                myAdapter.setEnableLoadMore(true);
            }
        }, delayMillis);
    }

    @Override
    public void onLoadMoreRequested() {
        mSwipeRefreshLayout.setEnabled(false);
        // PAGE is raised before the fetch so initData requests the following page.
        PAGE = PAGE + 1;
        initData();
        mSwipeRefreshLayout.setEnabled(true);
    }

    private class MyAdapter extends BaseQuickAdapter<ActivitiesModel, BaseViewHolder> {

        public MyAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ActivitiesModel item) {
            // URLs containing "placeholder" get the bundled promotional image as the view
            // background; any other URL is loaded into the ImageView with Glide.
            if (item.getImg_url().indexOf("placeholder") != -1) {
                helper.getView(R.id.img_temp0).setBackgroundResource(R.mipmap.promotion_graphics);
            }
            else {
                Glide.with(ActivitiesActivity.this).load(item.getImg_url()).into((ImageView) helper.getView(R.id.img_temp0));
            }

        }
    }
}
