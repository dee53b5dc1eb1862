/*
 * Shows the user's book wishes of type 1 as a paged list with pull-to-refresh, load-more on scroll
 * and cancellation by long press. Every fetch appends rows to mDataList, which the adapter also
 * uses as its data, and PAGE tracks which page the next GET asks for. onActivityCreated loads page
 * 1, onRefresh clears the list and reloads page 1 after a short delay, and onLoadMoreRequested
 * advances PAGE and fetches again. Cancelling posts to the wish's ISBN URL and drops the row only
 * on success.
 */
package com.pelrotix.sharebook.my.wishes;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.MyWishesModel;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWishesingFragment extends Fragment implements View.OnClickListener,
        BaseQuickAdapter.RequestLoadMoreListener,SwipeRefreshLayout.OnRefreshListener{
    private static final String ARG_POSITION = "position";
    private int position;
    private View v;
    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;
    private SegmentedGroup segmented3;
    private ImageView no_image;
    private RecyclerView wishList;
    private Button btn_temp0;
    private static int PAGE_SIZE;
    private static int PAGE_SIZE2;
    /**
     * Shared with the adapter: the response handlers add and remove entries here, then call
     * notifyDataSetChanged so the list redraws.
     */
    private ArrayList<MyWishesModel> mDataList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds a reference to mDataList from construction, so mDataList must never be replaced by a
     * new list.
     */
    BaseQuickAdapter myAdapter = new MyAdapter(R.layout.activity_my_wishes_item, mDataList);
    /**
     * Delay in milliseconds that onRefresh waits before it resets and reloads.
     */
    private int delayMillis = 1000;
    /**
     * Page requested by the next fetch; LAST_PAGE starts at 0 and takes the server's last_page
     * after each successful response.
     */
    private int PAGE = 1;
    private int LAST_PAGE = 0;
    private int delayMillis2 = 1000;
    private int PAGE2 = 1;
    private int LAST_PAGE2 = 0;

    /**
     * Puts the position into the arguments bundle under ARG_POSITION.
     */
    public static MyWishesingFragment newInstance(int position) {
        MyWishesingFragment f = new MyWishesingFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the first wishes layout, a different one from the type-2 list; the root is
        // saved in v for the lookups in initView.
        v = inflater.inflate(R.layout.activity_my_wishes, container, false);
        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and the adapter are set up before the first request, because the callback uses
        // no_image and myAdapter; clearing the list and resetting PAGE keeps a second
        // onActivityCreated from doubling the rows.
        initView();
        mDataList.clear();
        PAGE=1;
        initData();
    }
    private void initData() {
        // Sends the token, the type and the current PAGE as query parameters; the result is
        // handled in the callback after this method has already returned.
        GetRequest<String> request= OkGo.<String>get("https://api.library-service.example/api/v1.1.0/wishes")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token",getActivity()));

        // Type 1 selects the wishes this list shows; the other list sends type 2 to the same URL.
        request.params("type",1);
        request.params("page",PAGE);
        request.execute(new DialogCallback<String>(getActivity()) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if(jsonObject.getInt("status_code")==200){
                        no_image.setVisibility(View.GONE);
                        JSONArray array = jsonObject.getJSONObject("data").getJSONArray("wishes");
                        // Static field, so the per_page value from the newest response is visible
                        // to all instances of this class.
                        PAGE_SIZE=jsonObject.getJSONObject("data").getInt("per_page");
                        LAST_PAGE=jsonObject.getJSONObject("data").getInt("last_page");
                        for (int i=0;i<array.length();i++){
                            MyWishesModel myWishesModel=new MyWishesModel();
                            myWishesModel.setHash_id(array.getJSONObject(i).getString("hash_id"));
                            myWishesModel.setBook_name(array.getJSONObject(i).getString("book_name"));
                            myWishesModel.setBook_author(array.getJSONObject(i).getString("book_author"));
                            myWishesModel.setStatus(array.getJSONObject(i).getString("status"));
                            myWishesModel.setCreated_at(array.getJSONObject(i).getString("created_at"));
                            myWishesModel.setCabinet_address(array.getJSONObject(i).getString("cabinet_address"));
                            myWishesModel.setCabinet_no(array.getJSONObject(i).getString("cabinet_no"));
                            myWishesModel.setImg_url(array.getJSONObject(i).getString("img_url"));
                            myWishesModel.setIsbn_id(array.getJSONObject(i).getString("isbn_id"));
                            mDataList.add(myWishesModel);
                        }
                        // Example: a response for page 1 with last_page 1 ends load-more for good,
                        // while page 1 of 4 just completes this load so the next scroll asks for
                        // page 2.
                        if(PAGE>=LAST_PAGE){
                            myAdapter.loadMoreEnd(false);
                        }else{
                            myAdapter.loadMoreComplete();
                        }
                        myAdapter.notifyDataSetChanged();

                    }else if (jsonObject.getInt("status_code")==404){
                        // When page 1 returns 404 the user has no wishes of this type, so the rows
                        // are emptied and the placeholder is shown; a 404 on a later page only
                        // updates the load-more state.
                        if(PAGE==1){
                            mDataList.clear();
                            myAdapter.notifyDataSetChanged();
                            no_image.setVisibility(View.VISIBLE);
                        }else if(PAGE>=LAST_PAGE){
                            myAdapter.loadMoreEnd(false);
                        }else{
                            myAdapter.loadMoreComplete();
                        }
                    }else if(jsonObject.getInt("status_code")==401){
                        // A 401 replaces the saved token and deposit with fixed placeholder values
                        // and opens the phone-check screen.
                        SharedClass.putParam("api_token","0",getActivity());
                        SharedClass.putParam("cash_pledge","0.00",getActivity());
                        startActivity(new Intent(getActivity(), TelCheckActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        wishList= v.findViewById(R.id.list_temp0);
        wishList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The divider is hidden at the position equal to mDataList.size(), the first position
        // after the data rows.
        wishList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.custom_line_diver)).
                        visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                            @Override
                            public boolean shouldHideDivider(int position, RecyclerView parent) {
                                return position==mDataList.size();
                            }
                        }).
                        build());
        // Pull-to-refresh is routed to this fragment's onRefresh.
        mSwipeRefreshLayout= v.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);//监听
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.barcolor));
        no_image= v.findViewById(R.id.no_image);
        // Runs after wishList is assigned, since initAdapter registers load-more against it and
        // sets it as the view's adapter.
        initAdapter();
    }


    private void initAdapter() {

        // Load-more is bound to wishList; reaching the end of it triggers onLoadMoreRequested.
        myAdapter.setOnLoadMoreListener(this,wishList);//监听
        myAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        wishList.setAdapter(myAdapter);
        myAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {

                // Captures the model and its ISBN at press time; the dialog acts later and must
                // target this row even if the list changes meanwhile.
                final String bookId=mDataList.get(position).getIsbn_id();
                final MyWishesModel wish=mDataList.get(position);
                LayoutInflater inflater= getActivity().getLayoutInflater();
                View layout= inflater.inflate(R.layout.activity_cancel_wishes,
                        getActivity().findViewById(R.id.dialog1));
                AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
                final AlertDialog dlg=builder.create();
                dlg.setView(layout);
                // Dismiss-only button.
                dlg.setButton2("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg.dismiss();
                    }
                });
                // Sends the cancel request for the captured wish and closes the dialog without
                // waiting for the server.
                dlg.setButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        initFavData(bookId,wish);
                        dlg.dismiss();
                    }
                });
                dlg.show();

                // Returning false leaves the long press marked as not consumed.
                return false;
            }
        });
    }

    private void initFavData(String isbn, final MyWishesModel wish) {
        // The cancel endpoint is the wishes URL with the ISBN appended as a path segment.
        String url = "https://api.library-service.example/api/v1.1.0/wishes"+"/"+isbn;
        PostRequest postRequest = OkGo.<String>post(url)
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token",getActivity()));
        postRequest.execute(new DialogCallback<String>(getActivity()) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The row is removed only when status_code is 200; other codes are silently
                    // ignored.
                    if(new JSONObject(response.body()).getInt("status_code")==200){
                        Toast.makeText(getActivity(),"成功取消书愿",Toast.LENGTH_SHORT).show();
                        // Removes the captured object through List.remove(Object), which stays
                        // correct even if its index moved after the long press.
                        mDataList.remove(wish);
                        myAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // Disabled first so that a load-more cannot change PAGE during the one-second wait before
        // the reset.
        myAdapter.setEnableLoadMore(false);
        Handler handler =new Handler();
        Runnable r= new Runnable() {
            @Override
            public void run() {
                PAGE=1;
                mDataList.clear();
                myAdapter.notifyDataSetChanged();
                initData();
                // These two steps run as soon as initData returns, before its response has
                // arrived.
                mSwipeRefreshLayout.setRefreshing(false);//刷新完成
                myAdapter.setEnableLoadMore(true);//重新启动
            }
        };
        handler.postDelayed(r,delayMillis);
    }
    @Override
    public void onLoadMoreRequested() {
        // The swipe layout is disabled only for the synchronous part; because initData is
        // asynchronous, it is enabled again before the new page is added.
        mSwipeRefreshLayout.setEnabled(false);
        //加载刷新
        PAGE++;
        initData();
        mSwipeRefreshLayout.setEnabled(true);
    }
    private class MyAdapter extends BaseQuickAdapter<MyWishesModel, BaseViewHolder> {
        public MyAdapter(int layoutResId, List<MyWishesModel> mDataList) {
            super(layoutResId,mDataList);
        }
        @Override
        protected void convert(BaseViewHolder helper, MyWishesModel item) {
            helper.setText(R.id.txt_temp0,item.getBook_name());
            helper.setText(R.id.txt_temp2,item.getBook_author());
            helper.setText(R.id.txt_temp3,item.getCabinet_address());
            helper.setText(R.id.txt_temp4,item.getCreated_at());
            ImageView imageView = helper.getView(R.id.img_temp0);
            Glide.with(getActivity()).
                    load(item.getImg_url())
                    .into(imageView);
            // This list always hides the img_temp1 view in each row.
            helper.getView(R.id.img_temp1).setVisibility(View.GONE);
        }
    }
}
