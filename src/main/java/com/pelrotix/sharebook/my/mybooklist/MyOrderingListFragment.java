/*
 * Shows the user's orders of type 2 from the my/orders endpoint as a list that pages in more rows
 * on scroll and reloads on pull-to-refresh. The paging, refresh and response handling follow the
 * same path as the order list. onActivityCreated sets up the views and requests page 1; each
 * answer is parsed into OrderItemModel rows appended to the list the adapter shares. The rows use
 * a second item layout, show the to_cabinet_at time, and label statuses 3 and 4.
 */
package com.pelrotix.sharebook.my.mybooklist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
 * Acts as its own refresh and load-more listener, so pull-to-refresh and end-of-list scrolling
 * both work through the one PAGE counter.
 */
public class MyOrderingListFragment extends Fragment implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener
        ,SwipeRefreshLayout.OnRefreshListener
{
    private static final String ARG_POSITION = "position";
    /**
     * Static, so the per_page value of the latest answer is shared by all instances of this
     * fragment class.
     */
    private static int PAGE_SIZE = 0;
    private static int PAGE_SIZE2 = 0;

    private int position;
    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public;
    private SegmentedGroup segmented3;

    private RecyclerView bookList;
    private Button btn_temp0,checkoutButton;
    private ImageView no_image;

    /**
     * The adapter is created over this exact list; it changes only by mutation followed by
     * notifyDataSetChanged, so replacing the reference would leave the adapter on the old list.
     */
    private ArrayList<OrderItemModel> mDataList = new ArrayList<OrderItemModel>();
    private BaseQuickAdapter myAdapter = new MyAdapter(R.layout.activity_my_books_list_item2, mDataList);

    private  SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Bound to the looper of the constructing thread; it carries the delayed refresh and is
     * cleared in onDestroy.
     */
    private Handler mHandler = new Handler();
    private int delayMillis = 1000;
    /**
     * Page numbers start at 1; LAST_PAGE is 0 until a 200 answer supplies last_page.
     */
    private int PAGE = 1;
    private int LAST_PAGE = 0;

    private int delayMillis2 = 1000;
    private int PAGE2 = 1;
    private int LAST_PAGE2 = 0;

    private View v;
    public MyOrderingListFragment() {
    }


    /**
     * Keeps position in the argument bundle, which survives the framework re-creating the fragment
     * with the empty constructor.
     */
    public static MyOrderingListFragment newInstance(int position) {
        MyOrderingListFragment f = new MyOrderingListFragment();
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
        // The root view is stored because initView looks up the list, swipe layout and buttons
        // from it after this returns.
        v = inflater.inflate(R.layout.fragment_my_book_list, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be looked up before the first request, since the response handler touches
        // no_image and checkoutButton.
        initView();
        // Resetting here makes a repeated onActivityCreated reload from page 1 instead of adding
        // to rows already present.
        mDataList.clear();
        PAGE = 1;
        initData();
    }

    private void initData(){
        // Tagged with this fragment so pending requests can be dropped with cancelTag; type 2
        // selects this list's orders, and the token is fetched fresh each time.
        OkGo.<String>get("https://www.library-app.example/api/v1.1.0/my/orders")
                .tag(this)
                .params("api_token",SharedClass.getParam("api_token",getActivity()))
                .params("page",PAGE)
                .params("type",2)
                .execute(new DialogCallback<String>(getActivity()) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // Only 200, 404 and 401 are handled; other codes do nothing. A
                            // JSONException is printed, and rows parsed before it remain in
                            // mDataList.
                            if(jsonObject.getInt("status_code")==200){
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

                                // Each book is appended after those already loaded, so pages stack
                                // in request order.
                                for(int i=0;i<array.length();i++){
                                    OrderItemModel item  = new OrderItemModel();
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
                                // With last_page 2, page 2 ends load-more for good, while page 1
                                // completes it so the next scroll asks for page 2.
                                if (PAGE >= LAST_PAGE) {
                                    myAdapter.loadMoreEnd(false);
                                }else{
                                    myAdapter.loadMoreComplete();
                                }
                                myAdapter.notifyDataSetChanged();

                            }else if(jsonObject.getInt("status_code")==404){

                                // 404 on the first page means the list is empty, so rows are
                                // cleared and no_image shown. On a later page only load-more is
                                // settled, compared against LAST_PAGE from the last 200 answer.
                                if(PAGE==1){
                                    mDataList.clear();
                                    myAdapter.notifyDataSetChanged();
                                    no_image.setVisibility(View.VISIBLE);
                                }else{
                                    if (PAGE >= LAST_PAGE) {
                                        myAdapter.loadMoreEnd(false);
                                    }else{
                                        myAdapter.loadMoreComplete();
                                    }
                                }


                            }else if(jsonObject.getInt("status_code")==401){

                                // Resets the stored token and cash_pledge values and moves to
                                // TelCheckActivity without touching the list.
                                SharedClass.putParam("api_token","0",getActivity());
                                SharedClass.putParam("cash_pledge","0.00",getActivity());

                                Intent toAccountActivity = new Intent(getActivity(), TelCheckActivity.class);
                                startActivity(toAccountActivity);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    private void initView(){

        bookList = v.findViewById(R.id.list_temp0);
        bookList.setLayoutManager(new LinearLayoutManager(getActivity()));
        bookList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                        .color(getResources().getColor(R.color.custom_line_diver))
                        .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                            @Override
                            public boolean shouldHideDivider(int position, RecyclerView parent) {
                                // No divider is drawn at the position equal to the data size,
                                // which is where the load-more footer sits when no header is
                                // added.
                                return position == mDataList.size();
                            }
                        })
                .build());

        mSwipeRefreshLayout = v.findViewById(R.id.swipeLayout);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.barcolor));

        // bookList has to be assigned before initAdapter, which registers load-more on it and
        // sets its adapter.
        initAdapter();
        // Looked up after the adapter is attached; the first request goes out only after initView
        // finishes, so both views exist before any answer.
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

        // Ties load-more to bookList so scrolling to its end calls onLoadMoreRequested.
        myAdapter.setOnLoadMoreListener(this, bookList);
        myAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);

        // Item taps are ignored.
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
            }
        });
        bookList.setAdapter(myAdapter);

    }
    @Override
    public void onClick(View v) {


    }

    @Override
    public void onRefresh() {
        myAdapter.setEnableLoadMore(false); //这里的作用是防止下拉刷新的时候还可以上拉加载
        // Runs after delayMillis (1000 ms); pending runs are removed in onDestroy.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PAGE = 1;
                mDataList.clear();
                myAdapter.notifyDataSetChanged();
                // A page still on its way would land after the fresh first page.
                OkGo.getInstance().cancelTag(MyOrderingListFragment.this);
                initData();
                // Refreshing stops and load-more is re-enabled right after the request is issued,
                // before its answer.
                mSwipeRefreshLayout.setRefreshing(false);
                myAdapter.setEnableLoadMore(true);
            }
        }, delayMillis);

    }

    @Override
    public void onLoadMoreRequested() {
        mSwipeRefreshLayout.setEnabled(false);
        // Example: PAGE 1 becomes 2, and the page-2 answer is appended to the page-1 rows.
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
     * Fills a row of activity_my_books_list_item2 from an OrderItemModel, using the fragment's
     * activity and resources.
     */
    protected class MyAdapter extends BaseQuickAdapter<OrderItemModel, BaseViewHolder> {

        public MyAdapter(int layoutResId, List<OrderItemModel> data) {
            super(layoutResId, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, final OrderItemModel item) {
            // Shows the first block of the row layout and hides the second on each bind, so
            // recycled rows look alike.
            helper.getView(R.id.lin_temp0).setVisibility(View.VISIBLE);
            helper.getView(R.id.lin_temp1).setVisibility(View.GONE);
            helper.setText(R.id.txt_temp0, item.getName());
            // Both amounts come from the server as strings and get 元 appended; loan_days gets 天.
            helper.setText(R.id.txt_temp1, item.getSell_price() + "元");
            helper.setText(R.id.txt_temp2, item.getConsume() + "元");
            helper.setText(R.id.txt_temp3, String.valueOf(item.getLoan_days()) + "天");
            helper.setText(R.id.txt_temp4, String.valueOf(item.getFrom_cabinet_at()));
            // The row shows to_cabinet_at in txt_temp6, next to from_cabinet_at in txt_temp4.
            helper.setText(R.id.txt_temp6, String.valueOf(item.getTo_cabinet_at()));
            Glide.with(getActivity())
                    .load(item.getImg_url())
                    .into((ImageView) helper.getView(R.id.img_temp0));
            // Status 3 shows "代还欠费" in green and status 4 shows "代还清帐" in gray; any other status
            // leaves txt_temp10 untouched.
            if(item.getStatus()==3){
                helper.setText(R.id.txt_temp10,"代还欠费").setTextColor(R.id.txt_temp10,getResources().getColor(R.color.custom_green));
            }else if(item.getStatus()==4){
                helper.setText(R.id.txt_temp10,"代还清帐").setTextColor(R.id.txt_temp10,getResources().getColor(R.color.custom_gray));
            }

        }
    }

}
