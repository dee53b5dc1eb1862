/*
 * Shows a paged, pull-to-refresh list of the user's messages of type 1. PAGE, LAST_PAGE and
 * mDataList are shared across the flow. initData requests the current PAGE and appends the
 * results, load-more increments PAGE before each request, and a refresh resets PAGE to 1 after
 * clearing the list. Error and 401 responses on later pages step PAGE back so the same page is
 * retried. Tapping a row sends a mark-read request, flags the item as read locally and opens
 * MessageCenterDetailActivity with the message id.
 */
package com.pelrotix.sharebook.my.messagecenter;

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
import android.widget.ImageView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.CenterModel;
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

public class MyMessageFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_POSITION = "position";
    /**
     * Sent as the "type" query parameter on every list request.
     */
    private int TYPE = 1;
    private View v;
    private RecyclerView messageList;
    /**
     * Static, so its value is shared by every instance. It is overwritten from "per_page" on each
     * successful page.
     */
    private static int PAGE_SIZE;

    /**
     * The position is stored in the arguments bundle under ARG_POSITION.
     */
    public static MyMessageFragment newInstance(int position) {
        MyMessageFragment f = new MyMessageFragment();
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
        v = inflater.inflate(R.layout.fragment_my_message_list, container, false);
        return v;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // mDataList and PAGE are fields that outlive the view. Resetting them here, before the
        // first load, keeps a recreated view from appending page 1 again after the old rows.
        mDataList.clear();
        PAGE = 1;
        initData();
    }

    /**
     * The adapter is built on this same list object, so adding to or clearing it and then calling
     * notifyDataSetChanged updates the rows. Assigning a new list to the field would break that
     * link.
     */
    private ArrayList<CenterModel> mDataList = new ArrayList<>();
    private BaseQuickAdapter myAdapter = new MyAdapter(R.layout.activity_my_message_list_item, mDataList);
    private ImageView no_image;

    private void initView() {
        messageList = v.findViewById(R.id.list_temp0);
        messageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(getResources().getColor(R.color.custom_line_diver)).visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
            @Override
            public boolean shouldHideDivider(int position, RecyclerView parent) {
                // This hides the divider at the position just past the last message, where the
                // adapter's load-more row sits. With 10 messages, that is position 10.
                return position == mDataList.size();
            }
        }).build());
        mSwipeRefreshLayout = v.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.barcolor));
        initAdapter();
        no_image = v.findViewById(R.id.no_image);
    }

    private void initAdapter() {
        myAdapter.setOnLoadMoreListener(this, messageList);
        myAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The server update is fire-and-forget. Setting is_read to 1 locally hides the
                // unread marker at once, without waiting for the response.
                updatemessagestate(mDataList.get(position).getId());
                mDataList.get(position).setIs_read(1);
                myAdapter.notifyDataSetChanged();
                Intent intent=new Intent(getActivity(),MessageCenterDetailActivity.class);
                intent.putExtra("hashId",mDataList.get(position).getId());
                startActivity(intent);
            }
        });
        messageList.setAdapter(myAdapter);
    }


    private void initData() {
        // Tagged with the fragment so onRefresh can cancel it. PAGE is the 1-based page to fetch.
        OkGo.<String>get("https://www.lending.example/api/v1.1.0/my/messages")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", getActivity()))
                .params("type", TYPE)
                .params("page", PAGE)
                .execute(new DialogCallback<String>(getActivity()) {

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // A page is appended, never replacing the list. If PAGE has reached
                            // last_page, loadMoreEnd stops further requests. For example, PAGE 3
                            // with last_page 3 ends loading, while PAGE 2 of 3 completes the load
                            // and lets the next scroll request page 3.
                            if (jsonObject.getInt("status_code") == 200) {
                                no_image.setVisibility(View.GONE);
                                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("messages");
                                LAST_PAGE = jsonObject.getJSONObject("data").getInt("last_page");
                                PAGE_SIZE = jsonObject.getJSONObject("data").getInt("per_page");
                                for (int i = 0; i < array.length(); i++) {
                                    CenterModel centerModel = new CenterModel();
                                    centerModel.setId(array.getJSONObject(i).getString("id"));
                                    centerModel.setTitle(array.getJSONObject(i).getString("title"));//标题
                                    centerModel.setIs_read(array.getJSONObject(i).getInt("is_read"));//是否已读
                                    centerModel.setDisplay_time(array.getJSONObject(i).getString("display_time"));//通知时间
                                    centerModel.setSummary(array.getJSONObject(i).getString("summary"));//通知内容
                                    mDataList.add(centerModel);
                                }
                                if (PAGE >= LAST_PAGE) {
                                    myAdapter.loadMoreEnd(false);
                                } else {
                                    myAdapter.loadMoreComplete();
                                }
                                myAdapter.notifyDataSetChanged();
                            } else if (jsonObject.getInt("status_code") == 404) {
                                if(PAGE==1){
                                    mDataList.clear();
                                    myAdapter.notifyDataSetChanged();
                                    no_image.setVisibility(View.VISIBLE);
                                }else if (PAGE >= LAST_PAGE) {
                                    myAdapter.loadMoreEnd(false);
                                } else {
                                    myAdapter.loadMoreComplete();
                                }
                            } else if (jsonObject.getInt("status_code") == 401){
                                if (PAGE > 1) {
                                    PAGE--;
                                    myAdapter.loadMoreFail();
                                }
                                SharedClass.putParam("api_token","0",getActivity());
                                SharedClass.putParam("cash_pledge", "0.00", getActivity());//金额
                                startActivity(new Intent(getActivity(), TelCheckActivity.class));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Rolling back PAGE lets a retry request the same page again. If page 3
                        // fails, PAGE returns to 2, and the next load-more increments it back to
                        // 3. A failed first page is not rolled back.
                        if (PAGE > 1) {
                            PAGE--;
                            myAdapter.loadMoreFail();
                        }
                    }
                });
    }


    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The delay, in milliseconds, between the pull gesture and the actual reset and reload.
     */
    private int delayMillis = 1000;
    private int PAGE = 1;
    private int LAST_PAGE = 0;

    @Override
    public void onRefresh() {
        // Load-more stays disabled during the delay, so a scroll-triggered page cannot interleave
        // with the reset.
        myAdapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable can fire after the fragment has been detached, when getActivity
                // would no longer give a context for initData.
                if (!isAdded()) {
                    return;
                }
                PAGE = 1;
                mDataList.clear();
                myAdapter.notifyDataSetChanged();
                // Cancelling requests still in flight under this tag keeps a late response from
                // the old paging from being appended to the freshly cleared list.
                OkGo.getInstance().cancelTag(MyMessageFragment.this);
                initData();
                // The spinner is stopped as soon as the new request is sent, not when it returns.
                mSwipeRefreshLayout.setRefreshing(false);
                myAdapter.setEnableLoadMore(true);
            }
        }, delayMillis);
    }

    @Override
    public void onLoadMoreRequested() {
        mSwipeRefreshLayout.setEnabled(false);
        // PAGE is incremented before the request. The error and 401 paths undo this increment when
        // the page fails.
        PAGE++;
        initData();
        mSwipeRefreshLayout.setEnabled(true);
    }

    private class MyAdapter extends BaseQuickAdapter<CenterModel, BaseViewHolder> {
        public MyAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CenterModel item) {
            helper.setText(R.id.txt_temp0, item.getTitle());
            helper.setText(R.id.txt_temp1, String.valueOf(item.getDisplay_time()));
            helper.setText(R.id.txt_temp2, item.getSummary());
            // An is_read of 0 shows the unread marker, and any other value hides it. The else
            // branch is needed because row views are recycled and may still show a previous item's
            // marker.
            if (item.getIs_read() == 0) {
                helper.getView(R.id.img_temp0).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.img_temp0).setVisibility(View.GONE);
            }
        }
    }


    //改变消息点击状态
    private void updatemessagestate(String messageHashid) {
        // The message is marked as read with a PUT carrying the api_token. The success body is
        // ignored.
        OkGo.<String>put("https://www.lending.example/api/v1.1.0/my/messages/" + messageHashid)
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", getActivity()))
                .execute(new DialogCallback<String>(getActivity()) {

                    @Override
                    public void onSuccess(Response<String> response) {

                    }

                });

    }
}
