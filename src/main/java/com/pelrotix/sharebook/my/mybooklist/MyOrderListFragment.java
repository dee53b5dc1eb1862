/*
 * Shows the signed-in user's orders of type 1 from the my/orders endpoint as a list that pages in
 * more rows on scroll and reloads on pull-to-refresh. onActivityCreated looks up the views, resets
 * to page 1 and sends the first request. The response callback turns each book into an
 * OrderItemModel and appends it to mDataList, the list the adapter was built over. It then tells
 * the adapter whether more pages exist. A swipe refresh clears the list and fetches page 1 again
 * after a delay, and reaching the end of the list raises PAGE and fetches the next page.
 */
package com.pelrotix.sharebook.my.mybooklist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.my.mywallet.CheckOutActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.OrderItemModel;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the refresh and load-more listeners itself, so one instance drives both paging paths
 * through the shared PAGE counter.
 */
public class MyOrderListFragment extends Fragment implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener
        , SwipeRefreshLayout.OnRefreshListener
{
    private static final String ARG_POSITION = "position";
    /**
     * Static, so the per_page value from the latest answer is shared by every instance of this
     * fragment class.
     */
    private static int PAGE_SIZE = 0;
    private static int PAGE_SIZE2 = 0;

    private int position;
    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public;
    private SegmentedGroup segmented3;

    private RecyclerView bookList;
    private Button btn_temp0, checkoutButton;
    private ImageView no_image;

    /**
     * Backing list handed to the adapter below; rows change by adding to or clearing this same
     * ArrayList and then calling notifyDataSetChanged, so it must not be swapped for a new list.
     */
    private ArrayList<OrderItemModel> mDataList = new ArrayList<OrderItemModel>();
    /**
     * Built as a field initializer, so the adapter exists before any view is inflated and
     * initAdapter only has to wire it up.
     */
    private BaseQuickAdapter myAdapter = new MyAdapter(R.layout.activity_my_books_list_item, mDataList);

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment; it delays the
     * refresh and is emptied in onDestroy.
     */
    private Handler mHandler = new Handler();
    private int delayMillis = 1000;
    /**
     * One-based page number sent as "page"; LAST_PAGE holds last_page from the latest 200 answer
     * and stays 0 until the first one arrives.
     */
    private int PAGE = 1;
    private int LAST_PAGE = 0;

    private int delayMillis2 = 1000;
    private int PAGE2 = 1;
    private int LAST_PAGE2 = 0;

    private View v;

    public MyOrderListFragment() {
    }


    /**
     * The position goes into the argument bundle rather than a constructor, because the framework
     * re-creates fragments through the empty constructor and restores only the arguments.
     */
    public static MyOrderListFragment newInstance(int position) {
        MyOrderListFragment f = new MyOrderListFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is kept in v because initView, called later from onActivityCreated, looks up
        // every child from it.
        v = inflater.inflate(R.layout.fragment_my_book_list, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before initData, because the response handler writes to no_image and
        // checkoutButton, which are only looked up in initView.
        initView();
        // Clearing the rows and resetting PAGE means a second run of this callback starts again at
        // page 1 instead of appending to old rows.
        mDataList.clear();
        PAGE = 1;
        initData();
    }

    private void initData() {
        // The request is tagged with this fragment so that onRefresh and onDestroy can cancel it
        // through cancelTag; the token is read from SharedClass on every call, and type 1 selects
        // this list's orders.
        OkGo.<String>get("https://www.library-app.example/api/v1.1.0/my/orders")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", getActivity()))
                .params("page", PAGE)
                .params("type", 1)
                .execute(new DialogCallback<String>(getActivity()) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // The status_code inside the body picks the branch; any code other
                            // than 200, 404 or 401 changes nothing. A JSONException is only
                            // printed, and books parsed before it stay in mDataList.
                            if (jsonObject.getInt("status_code") == 200) {
                                no_image.setVisibility(View.GONE);
                                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("books");
                                PAGE_SIZE = jsonObject.getJSONObject("data").getInt("per_page");
                                LAST_PAGE = jsonObject.getJSONObject("data").getInt("last_page");
                                int isNeedCheckOut = jsonObject.getJSONObject("data").getInt("is_need_checkout");
                                if(isNeedCheckOut==1){
                                    checkoutButton.setVisibility(View.VISIBLE);
                                }else{
                                    checkoutButton.setVisibility(View.GONE);
                                }

                                // Books are appended in server order, so successive pages build
                                // one continuous list.
                                for (int i = 0; i < array.length(); i++) {
                                    OrderItemModel item = new OrderItemModel();
                                    item.setHash_id(array.getJSONObject(i).getString("hash_id"));
                                    item.setName(array.getJSONObject(i).getString("name"));
                                    item.setSell_price(array.getJSONObject(i).getString("sell_price"));
                                    item.setImg_url(array.getJSONObject(i).getString("img_url"));
                                    item.setConsume(array.getJSONObject(i).getString("consume"));
                                    item.setFrom_cabinet_at(array.getJSONObject(i).getString("from_cabinet_at"));
                                    item.setTo_cabinet_at(array.getJSONObject(i).getString("to_cabinet_at"));
                                    item.setStatus(array.getJSONObject(i).getInt("status"));
                                    item.setLoan_days(array.getJSONObject(i).getInt("loan_days"));
                                    mDataList.add(item);
                                }
                                // Example: last_page 3 and PAGE 3 gives loadMoreEnd, which stops
                                // further load-more calls; with PAGE 2 loadMoreComplete re-arms it
                                // for the next scroll to the end.
                                if (PAGE >= LAST_PAGE) {
                                    myAdapter.loadMoreEnd(false);
                                } else {
                                    myAdapter.loadMoreComplete();
                                }
                                myAdapter.notifyDataSetChanged();

                            } else if (jsonObject.getInt("status_code") == 404) {

                                // A 404 on page 1 means no orders, so the list is emptied and the
                                // no_image placeholder shown. On a later page it only settles
                                // load-more against the LAST_PAGE of the previous 200 answer, so
                                // LAST_PAGE 2 and PAGE 3 ends it.
                                if (PAGE == 1) {
                                    mDataList.clear();
                                    myAdapter.notifyDataSetChanged();
                                    no_image.setVisibility(View.VISIBLE);
                                } else {
                                    if (PAGE >= LAST_PAGE) {
                                        myAdapter.loadMoreEnd(false);
                                    } else {
                                        myAdapter.loadMoreComplete();
                                    }
                                }


                            } else if (jsonObject.getInt("status_code") == 401) {

                                // Overwrites the stored token with "0" and cash_pledge with
                                // "0.00", then opens TelCheckActivity; the rows on screen are left
                                // unchanged.
                                SharedClass.putParam("api_token", "0", getActivity());
                                SharedClass.putParam("cash_pledge", "0.00", getActivity());

                                Intent toAccountActivity = new Intent(getActivity(), TelCheckActivity.class);
                                startActivity(toAccountActivity);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    private void initView() {

        bookList = v.findViewById(R.id.list_temp0);
        bookList.setLayoutManager(new LinearLayoutManager(getActivity()));
        bookList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.custom_line_diver))
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        // Hides the divider at the index just past the data, where the adapter
                        // places its load-more footer when there is no header.
                        return position == mDataList.size();
                    }
                })
                .build());

        mSwipeRefreshLayout = v.findViewById(R.id.swipeLayout);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.barcolor));

        // initAdapter needs bookList already assigned, because it binds load-more to that view
        // and attaches the adapter to it.
        initAdapter();
        // These two views are found after initAdapter, which is still early enough: the first
        // request is sent only after initView returns.
        no_image = v.findViewById(R.id.no_image);
        checkoutButton = v.findViewById(R.id.btn_temp1);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), CheckOutActivity.class));
            }
        });

    }


    private void initAdapter() {

        // Binding load-more to bookList makes a scroll near the end call onLoadMoreRequested on
        // this fragment.
        myAdapter.setOnLoadMoreListener(this, bookList);
        myAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);

        // Item taps do nothing; a row acts only through its own button, which convert wires up.
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
            }
        });
        bookList.setAdapter(myAdapter);

    }

    /**
     * Required by View.OnClickListener but empty; the checkout button has its own listener.
     */
    @Override
    public void onClick(View v) {


    }

    @Override
    public void onRefresh() {
        myAdapter.setEnableLoadMore(false); //这里的作用是防止下拉刷新的时候还可以上拉加载
        // The reload runs delayMillis (1000 ms) later on mHandler; onDestroy removes it if the
        // screen closes first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PAGE = 1;
                mDataList.clear();
                myAdapter.notifyDataSetChanged();
                // A page still on its way would land after the fresh first page.
                OkGo.getInstance().cancelTag(MyOrderListFragment.this);
                initData();
                // The spinner is stopped and load-more re-enabled as soon as the request is sent,
                // not when its answer arrives.
                mSwipeRefreshLayout.setRefreshing(false);
                myAdapter.setEnableLoadMore(true);
            }
        }, delayMillis);

    }

    @Override
    public void onLoadMoreRequested() {
        mSwipeRefreshLayout.setEnabled(false);
        // Example: after page 1 has loaded, PAGE becomes 2 and the answer is appended below the
        // existing rows.
        PAGE++;
        initData();
        mSwipeRefreshLayout.setEnabled(true);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Answers and a refresh still pending when the screen closes would run without an activity.
        OkGo.getInstance().cancelTag(this);
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Binds one OrderItemModel to one row; as an inner class it can reach getActivity and
     * startActivity on the fragment.
     */
    protected class MyAdapter extends BaseQuickAdapter<OrderItemModel, BaseViewHolder> {

        public MyAdapter(int layoutResId, List<OrderItemModel> data) {
            super(layoutResId, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, final OrderItemModel item) {
            // The row layout holds two blocks, and this list shows only the first; setting both on
            // every bind keeps recycled rows consistent.
            helper.getView(R.id.lin_temp0).setVisibility(View.VISIBLE);
            helper.getView(R.id.lin_temp1).setVisibility(View.GONE);
            helper.setText(R.id.txt_temp0, item.getName());
            // Prices arrive as strings and are shown with 元 appended, and loan_days is an int
            // shown with 天.
            helper.setText(R.id.txt_temp1, item.getSell_price() + "元");
            helper.setText(R.id.txt_temp2, item.getConsume() + "元");
            helper.setText(R.id.txt_temp3, String.valueOf(item.getLoan_days()) + "天");
            helper.setText(R.id.txt_temp4, String.valueOf(item.getFrom_cabinet_at()));
            // Glide is tied to the host activity and loads img_url into the row's image.
            Glide.with(getActivity())
                    .load(item.getImg_url())
                    .into((ImageView) helper.getView(R.id.img_temp0));

            // The listener is set on every bind, so a recycled row opens the order of the item now
            // bound to it, passed as "order_id" from hash_id.
            helper.getView(R.id.btn_temp0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(),MyOrderBuyActivity.class);
                    intent.putExtra("order_id",item.getHash_id());
                    startActivity(intent);
                }
            });
            // Status 0 is shown as 未还 in red with the button visible, and any other status as 已还
            // in green with the button hidden. Both branches set the colour and the button
            // visibility because rows are recycled.
            if(item.getStatus()==0){
                helper.setText(R.id.txt_temp6,"未还");
                helper.setTextColor(R.id.txt_temp6, ContextCompat.getColor(getActivity(),R.color.red));
                helper.getView(R.id.btn_temp0).setVisibility(View.VISIBLE);
            }else{
                helper.setText(R.id.txt_temp6,"已还");
                helper.setTextColor(R.id.txt_temp6, ContextCompat.getColor(getActivity(),R.color.custom_green));
                helper.getView(R.id.btn_temp0).setVisibility(View.GONE);
            }

        }
    }

}
