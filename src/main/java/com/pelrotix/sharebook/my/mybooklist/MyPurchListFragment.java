/*
 * Shows the signed-in user's purchased books as a paged list with pull-to-refresh and load-more.
 * initData2 asks the server for the page numbered by PAGE2, using the stored api_token, and
 * appends the parsed rows to mDataList. The adapter, the divider rule and the click handler all
 * read that same list, and the adapter is then told whether more pages remain. Refresh and
 * BuyBookEvent reset PAGE2 to 1 and clear the list before fetching, while load-more increments
 * PAGE2 first. EventBus registration spans onStart to onStop, and onDestroy cancels tagged
 * requests and pending handler posts.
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
import com.pelrotix.sharebook.home.book.BookItemDetailActivity;
import com.pelrotix.sharebook.messageevent.BuyBookEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyPurchListFragment extends Fragment implements View.OnClickListener ,BaseQuickAdapter.RequestLoadMoreListener,SwipeRefreshLayout.OnRefreshListener{

    private TextView head_textview_public;
    private Button btn_temp0;
    private ImageButton head_btn_showLeft_public;
    private View v;
    /**
     * Rows are cleared and appended in place, and after each change the adapter built from this
     * list is notified.
     */
    private ArrayList<OrderItemModel> mDataList = new ArrayList<>();
    /**
     * Built at field initialisation, before any view exists; initAdapter later attaches it to
     * bookList and wires load-more.
     */
    private BaseQuickAdapter myAdapter = new MyAdapter(R.layout.activity_my_books_list_item, mDataList);
    private RecyclerView bookList;
    private int delayMillis = 1000;
    private static int PAGE_SIZE;
    private int PAGE = 1;
    private int LAST_PAGE = 0;
    private static int PAGE_SIZE2;
    private int delayMillis2 = 1000;
    /**
     * Page number sent as the "page" parameter, starting at 1. LAST_PAGE2 holds the server's
     * last_page and decides when load-more ends.
     */
    private int PAGE2 = 1;
    private int LAST_PAGE2 = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Handler mHandler = new Handler();
    private ImageView no_image;
    private SegmentedGroup segmented3;
    private static final String ARG_POSITION = "position";
    private int position;

    /**
     * The position goes into the arguments bundle, which Android restores when it recreates the
     * fragment, and onCreate reads it back from there.
     */
    public static MyPurchListFragment newInstance(int position) {
        MyPurchListFragment f = new MyPurchListFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    public MyPurchListFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment must be created through newInstance, because the arguments
        // bundle is read here without a null check.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_my_book_list, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView has to run first, because the request callback uses no_image and the adapter's
        // binding to bookList.
        initView();
        mDataList.clear();
        PAGE2 = 1;
        initData2();
    }

    private void initData2(){
        // Tagging with the fragment lets onRefresh and onDestroy cancel this request by tag. Any
        // status_code other than 200, 404 or 401 changes nothing.
        OkGo.<String>get("https://api.readhub.example/api/v1.1.0/my/purchased_books")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token",getActivity()))
                .params("page",PAGE2)
                .execute(new DialogCallback<String>(getActivity()) {
                    @Override
                    public void onSuccess(Response<String> response){
                        try{
                            JSONObject jsonObject = new JSONObject(response.body());
                            if(jsonObject.getInt("status_code")==200){
                                no_image.setVisibility(View.GONE);
                                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("books");
                                // per_page is stored but not read below, and last_page drives the
                                // end-of-list check.
                                PAGE_SIZE2 = jsonObject.getJSONObject("data").getInt("per_page");
                                LAST_PAGE2 = jsonObject.getJSONObject("data").getInt("last_page");
                                for(int i=0;i<array.length();i++){
                                    OrderItemModel item = new OrderItemModel();
                                    item.setTname(array.getJSONObject(i).getString("name"));
                                    item.setTsell_price(array.getJSONObject(i).getString("sell_price"));
                                    item.setTimg_url(array.getJSONObject(i).getString("img_url"));
                                    item.setTamount(array.getJSONObject(i).getString("amount"));
                                    item.setTtrade_no(array.getJSONObject(i).getString("trade_no"));
                                    item.setTtorder_id(array.getJSONObject(i).getString("order_id"));
                                    item.setTcreated_at(array.getJSONObject(i).getString("created_at"));
                                    item.setHash_id(array.getJSONObject(i).getString("hash_id"));
                                    mDataList.add(item);
                                }
                                // Example: with last_page 3, loading page 2 calls loadMoreComplete
                                // so the next scroll asks for page 3. After page 3, 3 >= 3 calls
                                // loadMoreEnd and no more pages are requested.
                                if (PAGE2 >= LAST_PAGE2) {
                                    myAdapter.loadMoreEnd(false);
                                } else {
                                    myAdapter.loadMoreComplete();
                                }
                                myAdapter.notifyDataSetChanged();
                            }else if(jsonObject.getInt("status_code")==404){
                                // A 404 on the first page means the user has no purchases, so the
                                // list is emptied and the placeholder image is shown. On later
                                // pages the rows already shown are kept and only the load-more
                                // state is settled.
                                if(PAGE2 == 1){
                                    mDataList.clear();
                                    myAdapter.notifyDataSetChanged();
                                    no_image.setVisibility(View.VISIBLE);
                                } else {
                                    if (PAGE2 >= LAST_PAGE2) {
                                        myAdapter.loadMoreEnd(false);
                                    } else {
                                        myAdapter.loadMoreComplete();
                                    }
                                }
                            }else if(jsonObject.getInt("status_code")==401){
                                // On 401 the token is overwritten with "0" and the cash pledge
                                // reset, and then TelCheckActivity is started.
                                SharedClass.putParam("api_token", "0", getActivity());
                                SharedClass.putParam("cash_pledge", "0.00", getActivity());
                                startActivity(new Intent(getActivity(), TelCheckActivity.class));
                            }
                        }catch(JSONException e){
                            // A malformed body is only logged, so the list and the load-more
                            // indicator keep their previous state.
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
                        // Hides the divider under the row at index mDataList.size(), the row just
                        // past the last book.
                        return position == mDataList.size();
                    }
                })
                .build());
        mSwipeRefreshLayout = v.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.barcolor));

        initAdapter();
        no_image = v.findViewById(R.id.no_image);
    }

    private void initAdapter() {
        // Reaching the end of bookList calls onLoadMoreRequested on this fragment.
        myAdapter.setOnLoadMoreListener(this, bookList);
        myAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), BookItemDetailActivity.class);
                // No header view is added, so the clicked adapter position is also the index into
                // mDataList.
                intent.putExtra("bookId", mDataList.get(position).getHash_id());
                intent.putExtra("bookName", mDataList.get(position).getTname());
                startActivity(intent);
            }
        });
        bookList.setAdapter(myAdapter);
    }

    @Override
    public void onClick(View view) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyBookEvent event) {
        PAGE2 = 1;
        mDataList.clear();
        initData2();
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Load-more stays off during the delay, so a scroll cannot advance PAGE2 while the reset
        // to page 1 is pending.
        myAdapter.setEnableLoadMore(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PAGE2 = 1;
                mDataList.clear();
                myAdapter.notifyDataSetChanged();
                // A page still on its way would land after the fresh first page.
                OkGo.getInstance().cancelTag(MyPurchListFragment.this);
                initData2();
                // The spinner stops as soon as the request is sent, not when its answer arrives,
                // and load-more is enabled again at the same point.
                mSwipeRefreshLayout.setRefreshing(false);
                myAdapter.setEnableLoadMore(true);
            }
        },delayMillis2);
    }

    @Override
    public void onLoadMoreRequested() {
        mSwipeRefreshLayout.setEnabled(false);
        // The page is advanced before the request, so the callback compares the new page with
        // LAST_PAGE2. Example: PAGE2 1 with LAST_PAGE2 3 requests page 2.
        PAGE2++;
        initData2();
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the registration in onStart, so purchase events that arrive while the fragment
        // is stopped do not reach it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Answers and a refresh still pending when the screen closes would run without an activity.
        OkGo.getInstance().cancelTag(this);
        // A null token removes every pending callback and message, which includes a refresh
        // Runnable still inside its one-second delay.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Binds one OrderItemModel to each row of activity_my_books_list_item.
     */
    protected class MyAdapter extends BaseQuickAdapter<OrderItemModel, BaseViewHolder> {

        public MyAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderItemModel item) {
            // Both visibilities are set on every bind, because a recycled row view keeps whatever
            // state its previous binding left.
            helper.getView(R.id.lin_temp0).setVisibility(View.GONE);
            helper.getView(R.id.lin_temp1).setVisibility(View.VISIBLE);
            helper.setText(R.id.ttxt_temp0, item.getTname());
            helper.setText(R.id.ttxt_temp1, item.getTtorder_id());
            helper.setText(R.id.ttxt_temp3, item.getTsell_price());
            helper.setText(R.id.ttxt_temp4, item.getTamount());
            helper.setText(R.id.ttxt_temp6, item.getTcreated_at());
            helper.setText(R.id.ttxt_temp7, item.getTtrade_no());
            // Loads the cover from img_url into timg_temp0, with the request tied to the
            // fragment's activity.
            Glide.with(getActivity())
                    .load(item.getTimg_url())
                    .into((ImageView) helper.getView(R.id.timg_temp0));
        }
    }
}
