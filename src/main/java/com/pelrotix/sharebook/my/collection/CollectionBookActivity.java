/*
 * Shows the user's favourited books as a paged, pull-to-refresh list loaded from a remote
 * favorites endpoint. onCreate binds the views and adapter, then initData fetches the page held in
 * PAGE and appends each parsed BookModel to mDataList, which the adapter renders directly.
 * Pull-to-refresh and removing a favourite both reset PAGE to 1 and clear the list before
 * refetching. The adapter's load-more callback increments PAGE and fetches the next page, and
 * LAST_PAGE from each response decides when the list shows its end state. Tapping a row opens the
 * book's detail screen; a long press offers to remove the book from the favourites.
 */
package com.pelrotix.sharebook.my.collection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.home.book.BookItemDetailActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.BookModel;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏书籍的view界面
 * <p>
 *     继承BaseActivity、BaseQuickAdapter.RequestLoadMoreListener,SwipeRefreshLayout.OnRefreshListener
 * </p>
 */
public class CollectionBookActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener,SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the activity itself; initFavData uses it as the context for reading the stored token.
     */
    private Context mContext = this;
    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;
    private RecyclerView collectionList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static, so the per_page value from the latest successful response is shared by every
     * instance of this activity.
     */
    private static int PAGE_SIZE;
    /**
     * The same list instance is handed to the adapter, so adding to it or clearing it changes what
     * the adapter shows once notifyDataSetChanged is called.
     */
    private ArrayList<BookModel> mDataList = new ArrayList<>();
    /**
     * Built during field initialisation, before onCreate runs; it is attached to the RecyclerView
     * in initAdapter.
     */
    private BaseQuickAdapter mAdapter = new MyAdapter(R.layout.listview_item,mDataList);
    /**
     * Delay in milliseconds between a pull-to-refresh gesture and the reload in onRefresh.
     */
    private int delayMillis = 1000;
    /**
     * One-based page number sent as the "page" parameter; reset to 1 on refresh or removal and
     * incremented on each load-more request.
     */
    private int PAGE = 1;
    /**
     * Last page number reported by the server; it stays 0 until the first successful response
     * arrives.
     */
    private int LAST_PAGE = 0;
    private ImageView no_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_book);

        // initView runs first because the response callback in initData uses no_image and
        // mAdapter's load-more state.
        initView();
        initData();

    }


    private void initData() {
        // The request is tagged with this activity, and it carries the stored api_token and the
        // current PAGE.
        OkGo.<String>get("https://www.lending-app.example/api/v1.1.0/my/favorites/")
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

                            // Data arrived, so the empty-list placeholder is hidden.
                            no_image.setVisibility(View.GONE);
                            JSONArray logsJson = json.getJSONObject("data").getJSONArray("favorites");
                            // per_page and last_page are read from the same data object as the
                            // favorites array; LAST_PAGE drives the load-more decision below.
                            PAGE_SIZE = json.getJSONObject("data").getInt("per_page");
                            LAST_PAGE=json.getJSONObject("data").getInt("last_page");

                            for (int i = 0; i < logsJson.length(); i++) {

                                // Each entry becomes a BookModel with five string fields. A
                                // missing key throws JSONException, which is caught below, so
                                // later entries in the array are not added.
                                BookModel myCollectionDetailModel = new BookModel();

                                myCollectionDetailModel.setName(logsJson.getJSONObject(i).getString("name"));
                                myCollectionDetailModel.setImg_url(logsJson.getJSONObject(i).getString("img_url"));
                                myCollectionDetailModel.setAuthor(logsJson.getJSONObject(i).getString("author"));
                                myCollectionDetailModel.setHash_id(logsJson.getJSONObject(i).getString("hash_id"));
                                myCollectionDetailModel.setCreated_at(logsJson.getJSONObject(i).getString("created_at"));

                                mDataList.add(myCollectionDetailModel);

                            }
                                // Example: with PAGE 3 and LAST_PAGE 3, loadMoreEnd(false) stops
                                // further requests. With PAGE 2 of 3, loadMoreComplete lets the
                                // next scroll to the bottom call onLoadMoreRequested again.
                                if (PAGE >= LAST_PAGE) {
                                    mAdapter.loadMoreEnd(false);
                                } else {
                                    mAdapter.loadMoreComplete();
                                }
                                mAdapter.notifyDataSetChanged();

                            } else if (json.getInt("status_code") == 404) {

                                // A 404 on page 1 is treated as an empty favourites list, so the
                                // placeholder is shown. On later pages only the load-more state is
                                // updated, using LAST_PAGE from the last successful response.
                                if (PAGE == 1) {
                                    mDataList.clear();
                                    mAdapter.notifyDataSetChanged();
                                    no_image.setVisibility(View.VISIBLE);
                                } else {

                                    if (PAGE >= LAST_PAGE) {
                                        mAdapter.loadMoreEnd(false);
                                    } else {
                                        mAdapter.loadMoreComplete();
                                    }

                                }

                            } else if (json.getInt("status_code") == 401) {

                                //将代表用户身份的TOKEN值记为“0”
                                SharedClass.putParam("api_token", "0",CollectionBookActivity.this);
                                // Along with the token reset above, the stored cash_pledge is set
                                // to "0.00" and TelCheckActivity is started; this screen is not
                                // finished, so it stays on the back stack.
                                SharedClass.putParam("cash_pledge", "0.00",CollectionBookActivity.this);
                                startActivity(new Intent(CollectionBookActivity.this, TelCheckActivity.class));

                            }

                        } catch (JSONException e) {
                            // A malformed body is only logged, and the list keeps any entries
                            // added before the exception.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Errors are left entirely to DialogCallback's own handling.
                        super.onError(response);
                    }


                });

    }

    /**
     * 初始化页面内容
     */
    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("收藏");

        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        // The left header button simply closes this screen.
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();


            }
        });

        collectionList = findViewById(R.id.list_temp0);

        collectionList.setLayoutManager(new LinearLayoutManager(this));

        // The divider is hidden at the position one past the last book; for example, with 10 books
        // it is hidden at position 10.
        collectionList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.custom_line_diver)).visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
            @Override
            public boolean shouldHideDivider(int position, RecyclerView parent) {
                return position == mDataList.size();
            }
        }).build());


        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        // This activity is its own refresh listener, and onRefresh reloads from page 1.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.barcolor));

        initAdapter();

        no_image = findViewById(R.id.no_image);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // The adapter calls onLoadMoreRequested on this activity when collectionList is scrolled
        // to its end.
        mAdapter.setOnLoadMoreListener(this, collectionList);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        collectionList.setAdapter(mAdapter);

        // The adapter position indexes mDataList directly.
        collectionList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(CollectionBookActivity.this, BookItemDetailActivity.class);
                // The book's hash_id and name are passed to the detail screen as the "bookId" and
                // "bookName" extras.
                intent.putExtra("bookId",mDataList.get(position).getHash_id());
                intent.putExtra("bookName",mDataList.get(position).getName());
                startActivity(intent);
            }
        });

        collectionList.addOnItemTouchListener(new OnItemLongClickListener() {
            @Override
            public void onSimpleItemLongClick(BaseQuickAdapter adapter, View view, int position) {

                // The id is captured when the item is pressed, so the confirm button acts on this
                // book even if mDataList changes before the dialog is answered.
                final String bookId = mDataList.get(position).getHash_id();

                // 取消收藏

                LayoutInflater factory = getLayoutInflater();//获取界面
                View textEntryView = factory.inflate(R.layout.alert_layout, findViewById(R.id.dialog1));//获取自定义布局
                AlertDialog.Builder builder = new AlertDialog.Builder(CollectionBookActivity.this);

                final AlertDialog dlg = builder.create();

                dlg.setView(textEntryView);//自定义布局应该在这里添加，要在dialog.show()的前面

                // The negative "取消" button only closes the dialog.
                dlg.setButton2("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg.dismiss();
                    }
                });

                dlg.setButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirming sends the removal request and closes the dialog at once,
                        // without waiting for the response.
                        initFavData(bookId);

                        dlg.dismiss();
                    }
                });

                dlg.show();
            }
        });

    }

    /**
     * Binds each BookModel to listview_item: the name, the author and the favourited time with
     * text prefixes, and the cover image.
     */
    protected class MyAdapter extends BaseQuickAdapter<BookModel, BaseViewHolder> {


        public MyAdapter(int layoutResId, List<BookModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BookModel item) {

            helper.setText(R.id.txt_temp0, item.getName());
            helper.setText(R.id.txt_temp1, "作者：" + item.getAuthor());
            helper.setText(R.id.txt_temp2, "收藏时间：" + item.getCreated_at());

            // Glide is bound to this activity, so the image load follows the activity's lifecycle.
            Glide.with(CollectionBookActivity.this)
                    .load(item.getImg_url())
                    .into(((ImageView) helper.getView(R.id.img_temp0)));



        }

    }

    /**
     * Sends a PUT to the favorites endpoint with the book's hash_id appended and the stored token;
     * the long-press dialog is its only caller.
     */
    private void initFavData(String bookid) {

        String url = "https://www.lending-app.example/api/v1.1.0/my/favorites/" + bookid;

        OkGo.<LzyResponse>put(url)
                .tag(this)//
                .params("api_token", SharedClass.getParam("api_token", mContext))
                .execute(new DialogCallback<LzyResponse>(this) {

                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        // On success the list is rebuilt from page 1 so that it matches the server
                        // after the removal.
                        PAGE = 1;
                        mDataList.clear();
                        mAdapter.notifyDataSetChanged();
                        initData();
                    }
                });
    }

    @Override
    public void onRefresh() {
        mAdapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        // The reload is posted to a Handler so it runs delayMillis (1000 ms) after the gesture.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PAGE = 1;
                mDataList.clear();
                mAdapter.notifyDataSetChanged();
                initData();
                // initData only starts the request, so the spinner is hidden before the new data
                // arrives.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.setEnableLoadMore(true);

            }
        }, delayMillis);
    }

    @Override
    public void onLoadMoreRequested() {

        // Pull-to-refresh is switched off around the call that starts the next-page request.
        mSwipeRefreshLayout.setEnabled(false);

        // PAGE is advanced before the fetch so that initData asks for the next page; for example,
        // after page 1 this requests page 2.
        PAGE++;
        initData();

        mSwipeRefreshLayout.setEnabled(true);

    }
}
