/*
 * Shows a paged, pull-to-refresh list of messages of type 2, fetched as JSON, and lets the user
 * open one. onActivityCreated builds the views and adapter, then initData requests page PAGE and
 * appends the parsed rows to mDataList, the list the adapter displays. A swipe refresh clears the
 * list and reloads from page 1 after a one-second delay. Reaching the footer moves PAGE ahead
 * before asking for the next page, and a failed later page moves it back. Tapping a row marks it
 * read locally, sends a PUT for its id and opens MessageCenterDetailActivity.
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
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PutRequest;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own load-more and refresh listener, so both paths share PAGE and mDataList
 * with initData.
 */
public class SystemMessageFragment extends Fragment implements
        BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_POSITION = "position";
    /**
     * Sent as the type query parameter on every list request, and nothing in this class changes
     * it.
     */
    private int TYPE = 2;
    private View rootview;
    private RecyclerView messageList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * This is the adapter's backing list: rows are added or cleared in place and the adapter is
     * then notified, so the list object itself must not be replaced.
     */
    private ArrayList<CenterModel> mDataList = new ArrayList<>();
    private BaseQuickAdapter myAdapter = new MyAdapter(R.layout.activity_my_message_list_item, mDataList);
    /**
     * Wait in milliseconds before a swipe refresh actually reloads.
     */
    private int delayMillis = 1000;
    /**
     * PAGE is the page being requested and starts at 1, while LAST_PAGE comes from last_page in
     * each 200 reply. For example, with last_page 3, once page 3 loads PAGE >= LAST_PAGE holds and
     * loadMoreEnd stops further loading.
     */
    private int PAGE = 1;
    private static int PAGE_SIZE;
    private int LAST_PAGE = 0;
    /**
     * Made visible when page 1 answers 404 and hidden on any 200 reply.
     */
    private ImageView no_image;

    /**
     * The position goes into the arguments bundle so the framework restores it when it re-creates
     * the fragment.
     */
    public static SystemMessageFragment newInstance(int position) {
        SystemMessageFragment f = new SystemMessageFragment();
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

        // Inflated without attaching, and initView later looks up every child through rootview, so
        // this has to run first.
        rootview = inflater.inflate(R.layout.fragment_my_message_list, container, false);

        return rootview;
    }

    /**
     * Runs once the view exists. Clearing the list and resetting PAGE here makes a re-created view
     * start again from page 1 rather than appending to rows the fragment instance still holds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        mDataList.clear();
        PAGE = 1;
        initData();
    }

    private void initView() {
        messageList = rootview.findViewById(R.id.list_temp0);
        messageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The divider is hidden at position mDataList.size(), the slot just past the last data
        // row, where the load-more footer sits.
        messageList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.custom_line_diver))
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        return position == mDataList.size();
                    }
                }).build());
        mSwipeRefreshLayout = rootview.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.barcolor));
        initAdapter();
        no_image = rootview.findViewById(R.id.no_image);
    }

    private void initAdapter() {

        // Binding to messageList makes scrolling to the end call onLoadMoreRequested.
        myAdapter.setOnLoadMoreListener(this, messageList);
        myAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The PUT runs in the background and its reply is ignored. The row is marked read
                // here, so the unread marker goes at once.
                updatemessagestate(mDataList.get(position).getId());
                mDataList.get(position).setIs_read(1);
                myAdapter.notifyDataSetChanged();
                // The message id is passed as hashId to the detail screen.
                Intent intent = new Intent(getActivity(), MessageCenterDetailActivity.class);
                intent.putExtra("hashId", mDataList.get(position).getId());
                startActivity(intent);
            }
        });
        messageList.setAdapter(myAdapter);
    }

    private void initData() {
        // Each call asks for one page. The caller sets PAGE beforehand, and because results are
        // appended, a fresh load must clear mDataList first.
        String url = "https://api.shelfapp.example/api/v1.1.0/my/messages";
        GetRequest<String> getRequest = OkGo.get(url);
        // onRefresh's cancelTag drops every pending request carrying this fragment as its tag,
        // including read-state PUTs from updatemessagestate.
        getRequest.tag(this);
        getRequest.params("api_token", SharedClass.getParam("api_token", getActivity()));
        getRequest.params("type", TYPE);
        getRequest.params("page", PAGE);
        getRequest.execute(new DialogCallback<String>(getActivity()) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // The outcome is read from status_code in the JSON body, not from the HTTP
                    // status.
                    if (jsonObject.getInt("status_code") == 200) {
                        no_image.setVisibility(View.GONE);
                        JSONArray joArray = jsonObject.getJSONObject("data").getJSONArray("messages");
                        // last_page and per_page are overwritten on every successful page.
                        LAST_PAGE = jsonObject.getJSONObject("data").getInt("last_page");
                        PAGE_SIZE = jsonObject.getJSONObject("data").getInt("per_page");
                        for (int i = 0; i < joArray.length(); i++) {
                            CenterModel centerModel = new CenterModel();
                            centerModel.setId(joArray.getJSONObject(i).getString("id"));
                            centerModel.setTitle(joArray.getJSONObject(i).getString("title"));
                            centerModel.setIs_read(joArray.getJSONObject(i).getInt("is_read"));
                            centerModel.setDisplay_time(joArray.getJSONObject(i).getString("display_time"));
                            centerModel.setSummary(joArray.getJSONObject(i).getString("summary"));
                            mDataList.add(centerModel);
                        }
                        // For example, PAGE 2 with last_page 2 ends loading, while PAGE 1 with
                        // last_page 3 re-arms the footer so page 2 can be requested.
                        if (PAGE >= LAST_PAGE) {
                            myAdapter.loadMoreEnd(false);
                        } else {
                            myAdapter.loadMoreComplete();
                        }
                        myAdapter.notifyDataSetChanged();
                    } else if (jsonObject.getInt("status_code") == 404) {
                        // A 404 on page 1 means there are no messages, so the list is emptied and
                        // the empty image is shown. On a later page it only sets the footer state,
                        // and PAGE keeps its value.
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
                        // A 401 rolls back a pending later page, overwrites the stored api_token
                        // and cash_pledge, and starts TelCheckActivity. This happens on page 1
                        // too.
                        if (PAGE > 1) {
                            PAGE--;
                            myAdapter.loadMoreFail();
                        }
                        SharedClass.putParam("api_token", "0", getActivity());
                        SharedClass.putParam("cash_pledge", "0.00", getActivity());
                        startActivity(new Intent(getActivity(), TelCheckActivity.class));
                    }
                } catch (JSONException e) {
                    // A malformed body or missing field stops parsing, and rows added before the
                    // exception stay in mDataList.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A later page that failed is asked for again from the load-more footer.
                if (PAGE > 1) {
                    PAGE--;
                    myAdapter.loadMoreFail();
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // Load-more is switched off so that no footer request can start during the delay.
        myAdapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left alone if the screen has closed during the delay.
                if (!isAdded()) {
                    return;
                }
                PAGE = 1;
                mDataList.clear();
                myAdapter.notifyDataSetChanged();
                // A later page still on its way would land on the reset list: drop it.
                OkGo.getInstance().cancelTag(SystemMessageFragment.this);
                initData();
                // The spinner stops as soon as the request is queued, not when the reply arrives.
                mSwipeRefreshLayout.setRefreshing(false);
                myAdapter.setEnableLoadMore(true);
            }
        }, delayMillis);
    }

    @Override
    public void onLoadMoreRequested() {
        // Swipe is disabled only while initData queues the request, since initData returns before
        // the page arrives.
        mSwipeRefreshLayout.setEnabled(false);
        // PAGE moves ahead before the request and steps back if that page fails.
        PAGE++;
        initData();
        mSwipeRefreshLayout.setEnabled(true);
    }

    /**
     * Binds title, display time and summary. The unread marker img_temp0 shows only when is_read
     * is 0, so the local setIs_read(1) on click hides it at the next bind.
     */
    private class MyAdapter extends BaseQuickAdapter<CenterModel, BaseViewHolder> {
        public MyAdapter(int layoutResId, List<CenterModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CenterModel item) {
            helper.setText(R.id.txt_temp0, item.getTitle());
            helper.setText(R.id.txt_temp1, String.valueOf(item.getDisplay_time()));
            helper.setText(R.id.txt_temp2, item.getSummary());
            if (item.getIs_read() == 0) {
                helper.getView(R.id.img_temp0).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.img_temp0).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Sends a PUT for the given message id with the stored token. The success callback is empty,
     * so the reply changes nothing on screen.
     */
    private void updatemessagestate(String id) {
        String url = "https://api.shelfapp.example/api/v1.1.0/my/messages/" + id;
        PutRequest<String> putRequest = OkGo.put(url);
        putRequest.tag(this);
        putRequest.params("api_token", SharedClass.getParam("api_token", getActivity()));
        putRequest.execute(new DialogCallback<String>(getActivity()) {
            @Override
            public void onSuccess(Response<String> response) {

            }
        });
    }
}
