/*
 * Lists popular wished-for books page by page and lets the user search them by keyword, pull to
 * refresh, load further pages and add a book to their own wish list. Every list change goes
 * through mDataList, which the adapter was built on, followed by notifyDataSetChanged. initData
 * appends the fetched page, so each reset path clears the list and sets PAGE to 1 before calling
 * it. PAGE, LAST_PAGE and keyword are state that initData reads and that the search, refresh and
 * load-more handlers write. Adding a wish needs a stored api_token longer than three characters;
 * otherwise the user is sent to phone verification.
 */
package com.pelrotix.sharebook.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.okgo.base.DividerItemDecoration;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.HotwishModel;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public;
    private RecyclerView wishList;
    private EditText searchEdit;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String name;
    private String author;
    private String keyword;

    private ArrayList<HotwishModel> mDataList = new ArrayList<>();
    /**
     * Built at construction on mDataList itself, so the handlers below update the screen by
     * editing that list and then notifying the adapter.
     */
    private BaseQuickAdapter mAdapter = new MyAdapter(R.layout.activity_wish_item, mDataList);
    /**
     * Delay before a pull-to-refresh actually reloads, in milliseconds.
     */
    private int delayMillis = 1000;
    private static int PAGE_SIZE;
    /**
     * Page to request next; starts at 1 and is compared against LAST_PAGE, which the latest
     * successful response sets, to decide whether more pages remain.
     */
    private int PAGE = 1;
    private int LAST_PAGE = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish);
        initView();
        initData();
    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("书愿单");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wishList = findViewById(R.id.list_temp0);
        wishList.setLayoutManager(new LinearLayoutManager(this));
        wishList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.barcolor));
        searchEdit = findViewById(R.id.et_temp0);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter fires both a down and an up event, so acting only on ACTION_UP runs one
                // search per press; returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event.getAction()) {
                    KeyboardUtils.hideSoftInput(v);
                    mDataList.clear();
                    PAGE = 1;
                    keyword = searchEdit.getText().toString();
                    initData();
                    // Shows the emptied list right away; the request is asynchronous and its
                    // callback adds the new results and notifies again.
                    mAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs whenever the box becomes empty or whitespace-only, reloading from page 1
                // without waiting for Enter; with only spaces typed, keyword keeps those spaces
                // because it is read untrimmed.
                if (searchEdit.getText().toString().trim().equals("")) {
                    mDataList.clear();
                    PAGE = 1;
                    keyword = "";
                    keyword = searchEdit.getText().toString();
                    initData();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        initAdapter();
    }

    private void initAdapter() {
        mAdapter.setOnLoadMoreListener(this, wishList);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        wishList.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, final View view, final int position) {
                // Only the wish icon is registered as a child click in convert, so this fires just
                // for that icon; an item already wished is skipped so the same book is not posted
                // twice.
                if (SharedClass.getParam("api_token", WishActivity.this).length() > 3) {
                    if (!mDataList.get(position).isIs_wish()) {
                        initWish(adapter, view, position);
                    }
                } else {
                    Intent intent = new Intent(WishActivity.this, TelCheckActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Posts the chosen book as a wish and, on success, marks it wished and adds one to its count
     * locally instead of refetching the page, e.g. a count of 12 shows 13 at once.
     */
    private void initWish(final BaseQuickAdapter adapter, final View view, final int position) {
        PostRequest<String> request = OkGo.<String>post("https://www.library-app.example/api/v1.1.0/wishes")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", this))
                .params("name", mDataList.get(position).getName())
                .params("author", mDataList.get(position).getAuthor())
                .params("isbn_id", mDataList.get(position).getIsbn_id())
                ;
        request.execute(new DialogCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // status_code is read from the JSON body, not the HTTP status; any other code
                    // leaves the item unchanged.
                    if (jsonObject.getInt("status_code") == 200) {
                        mDataList.get(position).setIs_wish(true);
                        mDataList.get(position).setWish_count(mDataList.get(position).getWish_count() + 1);
                        mAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches page PAGE of hot wishes for the current keyword and appends them; it never clears
     * mDataList itself, which is what lets load-more pages accumulate below earlier ones.
     */
    private void initData() {
        GetRequest<String> request = OkGo.<String>get("https://www.library-app.example/api/v1.1.0/wishes/hot")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", this))
                .params("keyword", keyword)
                .params("page", PAGE);
        request.execute(new DialogCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getInt("status_code") == 200) {
                        JSONArray arr = jsonObject.getJSONObject("data").getJSONArray("books");
                        PAGE_SIZE = jsonObject.getJSONObject("data").getInt("per_page");
                        LAST_PAGE = jsonObject.getJSONObject("data").getInt("last_page");
                        for (int i = 0; i < arr.length(); i++) {
                            HotwishModel hotwishModel = new HotwishModel();
                            hotwishModel.setName(arr.getJSONObject(i).getString("name"));
                            hotwishModel.setImg_url(arr.getJSONObject(i).getString("img_url"));
                            hotwishModel.setAuthor(arr.getJSONObject(i).getString("author"));
                            hotwishModel.setIsbn_id(arr.getJSONObject(i).getLong("isbn_id"));
                            hotwishModel.setIs_wish(arr.getJSONObject(i).getBoolean("is_wish"));
                            hotwishModel.setWish_count(arr.getJSONObject(i).getInt("wish_count"));

                            mDataList.add(hotwishModel);
                        }
                        // Ends load-more once the page just shown reaches last_page, otherwise
                        // lets the adapter ask again; e.g. with last_page 3, pages 1 and 2
                        // complete and page 3 ends paging.
                        if (PAGE >= LAST_PAGE) {
                            mAdapter.loadMoreEnd(false);
                        } else {
                            mAdapter.loadMoreComplete();
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (jsonObject.getInt("status_code") == 404) {
                        // A 404 on the first page means no books for this keyword, so the list is
                        // emptied; on later pages LAST_PAGE still holds the value from the
                        // previous successful page.
                        if (PAGE == 1) {
                            mDataList.clear();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            if (PAGE >= LAST_PAGE) {
                                mAdapter.loadMoreEnd(false);
                            } else {
                                mAdapter.loadMoreComplete();
                            }
                        }
                    } else if (jsonObject.getInt("status_code") == 401) {
                        // token rejected: reset login state and ask for phone verification
                        SharedClass.putParam("api_token", "0", WishActivity.this);
                        SharedClass.putParam("cash_pledge", "0.00", WishActivity.this);
                        // Storing "0" as the token, one character long, makes the length checks
                        // here and in ScanTipActivity treat the user as logged out.
                        startActivity(new Intent(WishActivity.this, TelCheckActivity.class));
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged; items parsed before the failure stay in the
                    // list.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off during the refresh so reaching the list end cannot request
        // another page while PAGE is being reset.
        mAdapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PAGE = 1;
                mDataList.clear();
                mAdapter.notifyDataSetChanged();
                initData();
                // The spinner stops as soon as the request is sent, not when its response arrives.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.setEnableLoadMore(true);
            }
        }, delayMillis);

    }

    @Override
    public void onLoadMoreRequested() {
        mSwipeRefreshLayout.setEnabled(false);
        // PAGE is advanced before the call so initData requests the next page; swipe refresh is
        // disabled only while that request is being sent, because initData returns before the
        // response.
        PAGE++;
        initData();
        mSwipeRefreshLayout.setEnabled(true);
    }

    protected class MyAdapter extends BaseQuickAdapter<HotwishModel, BaseViewHolder> {

        public MyAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, HotwishModel item) {

            Glide.with(WishActivity.this).load(item.getImg_url()).into((ImageView) helper.getView(R.id.img_temp0));
            helper.setText(R.id.txt_temp0, item.getName());
            helper.setText(R.id.txt_temp1, "作者：" + item.getAuthor());
            // The count comes from the server and is bumped locally by initWish after a successful
            // wish.
            helper.setText(R.id.txt_temp2, item.getWish_count() + "人许愿");

            ImageView imageView = helper.getView(R.id.wish_image);
            TextView wish_txt=helper.getView(R.id.wish_txt);
            // The icon and label follow is_wish, so the notifyDataSetChanged after a wish flips
            // this row to its wished state.
            if (!item.isIs_wish()) {
                imageView.setBackgroundResource(R.mipmap.icon_book_unwished);
                wish_txt.setText("加入心愿");
            } else {
                imageView.setBackgroundResource(R.mipmap.icon_book_wished);
                wish_txt.setText("已加入");
            }
            // Registers the icon for onItemChildClick in initAdapter, the only way a wish is
            // triggered.
            helper.addOnClickListener(R.id.wish_image);

        }
    }
}
