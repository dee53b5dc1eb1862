/*
 * Runs a paged keyword book search and lets the user file a wish for a book when the search finds
 * nothing suitable. Each request to the search endpoint sends the edit text and the current PAGE.
 * Results are appended to mDataList, which also backs the adapter. Pull-to-refresh and Enter
 * restart at page one, while the adapter's load-more footer advances the page. A wish form reads
 * name and author from the edits and a location delivered by an EventBus SearchLocEvent, then
 * posts them to the wishes endpoint.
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
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.binaryfork.spanny.Spanny;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.home.book.BookItemDetailActivity;
import com.pelrotix.sharebook.messageevent.SearchLocEvent;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.SearchBookModel;
import com.pelrotix.sharebook.util.BaseActivity;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearchActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;
    private RecyclerView resultList;
    private LinearLayout search_condition;
    private EditText searchEdit;
    private TextView tipText;
    /**
     * Shared by the adapter, which is built over this same list, so every add or clear here must
     * be followed by notifyDataSetChanged for the RecyclerView to match.
     */
    private ArrayList<SearchBookModel> mDataList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Built in a field initializer, before onCreate; it is attached to resultList only later, in
     * initAdapter.
     */
    private BaseQuickAdapter myAdapter = new MyAdapter(R.layout.activity_home_search_item, mDataList);
    /**
     * Pause in milliseconds before onRefresh reloads page one.
     */
    private int delayMillis = 1000;
    private EditText nameEdit;
    private EditText authorEdit;
    private Button addressButton;
    /**
     * Cabinet hash and address come only from onEventMainThread; they stay null until a location
     * is picked, and are posted as cabinet_id and address.
     */
    private String hashId;
    private Button submitButton;
    /**
     * Set when a result's location button is tapped and reset to 0 whenever the name or author
     * edit changes, so a manually typed wish is sent with isbn_id 0.
     */
    private int isbn_id;
    private String address;
    private ImageView no_image;
    private Button wish_btn;
    private static int PAGE_SIZE;
    /**
     * PAGE starts at 1 and is compared with LAST_PAGE, which the server reports in each successful
     * response.
     */
    private int PAGE = 1;//页码
    private int LAST_PAGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        // Registration must precede any SearchLocEvent delivery; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initView();
        // The first search runs at once with whatever the edit holds, normally an empty keyword.
        initData();
    }

    private void initView() {
        no_image = findViewById(R.id.no_image);
        wish_btn = findViewById(R.id.wish_btn);
        wish_btn.setOnClickListener(this);
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("搜索书籍");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setOnClickListener(this);
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.barcolor));

        resultList = findView(R.id.list_temp0);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.custom_line_diver)).visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
            @Override
            public boolean shouldHideDivider(int position, RecyclerView parent) {
                // Position mDataList.size() is the row just after the last book, the adapter's
                // load-more footer, so no divider is drawn above it.
                return position == mDataList.size();
            }
        }).build());
        search_condition = findViewById(R.id.search_condition);
        // The wish form views are found in the activity layout, not added to the adapter.
        addFooterView();
        searchEdit = findView(R.id.et_temp0);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Reacting only on ACTION_UP gives one search per Enter press. Paging is reset and
                // the list cleared first, because initData appends. Returning false lets the key
                // event continue to other handlers.
                if (keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event.getAction()) {
                    KeyboardUtils.hideSoftInput(v);
                    PAGE = 1;
                    mDataList.clear();
                    myAdapter.notifyDataSetChanged();
                    initData();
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
                // A blank keyword hides both the results and the wish form and resets the tip
                // text.
                if (searchEdit.getText().toString().trim().equals("")) {
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    search_condition.setVisibility(View.GONE);
                    tipText.setText("没有找到您想看的书?许下您的心愿吧!");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // tipText is assigned after the watcher is attached, which works because the watcher fires
        // only on later edits.
        tipText = findView(R.id.tip_temp);
        initAdapter();

    }

    /**
     * Always requests the page held in PAGE; callers set PAGE first.
     */
    private void initData() {
        String url = "https://www.library-app.example/api/v1.1.0/search";
        GetRequest<String> request = OkGo.<String>get(url)
                .tag(this)
                .params("keyword", searchEdit.getText().toString())
                .params("page", PAGE);
        request.execute(new DialogCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // Status 200 carries books plus paging data. Status 1007 means no match, 401
                    // means the session is gone, and 404 is handled by page.
                    if ((Integer) jsonObject.get("status_code") == 200) {
                        no_image.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        search_condition.setVisibility(View.GONE);
                        tipText.setText("为您找到以下书籍");
                        JSONArray books_json = jsonObject.getJSONObject("data").getJSONArray("books");
                        // per_page and last_page are re-read on each success, so LAST_PAGE follows
                        // the latest response.
                        PAGE_SIZE = jsonObject.getJSONObject("data").getInt("per_page");
                        LAST_PAGE = jsonObject.getJSONObject("data").getInt("last_page");

                        // New books are appended, so pages accumulate. For example, page 1 with 10
                        // books followed by page 2 with 10 leaves 20 rows.
                        for (int i = 0; i < books_json.length(); i++) {
                            SearchBookModel searchBookModel = new SearchBookModel();
                            searchBookModel.setName(books_json.getJSONObject(i).getString("name"));
                            searchBookModel.setAuthor(books_json.getJSONObject(i).getString("author"));
                            searchBookModel.setStatus(books_json.getJSONObject(i).getInt("status"));
                            searchBookModel.setIsbn_id(books_json.getJSONObject(i).getInt("isbn_id"));
                            searchBookModel.setBook_id(books_json.getJSONObject(i).getString("book_id"));
                            searchBookModel.setAddr(books_json.getJSONObject(i).getString("addr"));
                            searchBookModel.setImg_url(books_json.getJSONObject(i).getString("img_url"));
                            mDataList.add(searchBookModel);
                        }

                        // With last_page 3, a response for PAGE 3 calls loadMoreEnd and the footer
                        // stops asking. A response for PAGE 2 calls loadMoreComplete, so scrolling
                        // to the end requests page 3.
                        if (PAGE >= LAST_PAGE) {
                            myAdapter.loadMoreEnd(false);
                        } else {
                            myAdapter.loadMoreComplete();
                        }
                        myAdapter.notifyDataSetChanged();
                    } else if ((Integer) jsonObject.get("status_code") == 1007) {
                        no_image.setVisibility(View.VISIBLE);
                        mDataList.clear();
                        myAdapter.notifyDataSetChanged();
                        Toast.makeText(HomeSearchActivity.this, "未搜索到相关书籍", Toast.LENGTH_SHORT).show();
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        search_condition.setVisibility(View.GONE);
                        tipText.setText("没有找到您想看的书?许下您的心愿吧!");
                    } else if (jsonObject.getInt("status_code") == 401) {
                        SharedClass.putParam("api_token", "0", HomeSearchActivity.this);
                        SharedClass.putParam("cash_pledge", "0.00", HomeSearchActivity.this);
                        startActivity(new Intent(HomeSearchActivity.this, TelCheckActivity.class));
                    } else if (jsonObject.getInt("status_code") == 404) {
                        // On the first page, a 404 clears the list and shows the empty image. On
                        // later pages it only settles the load-more footer, using the LAST_PAGE
                        // kept from earlier pages.
                        if (PAGE == 1) {
                            no_image.setVisibility(View.VISIBLE);
                            mDataList.clear();
                            myAdapter.notifyDataSetChanged();
                        } else {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_btn_showLeft_public:
                this.finish();
                break;
            // btn_temp1 is the wish form's submit button, wired up in addFooterView.
            case R.id.btn_temp1:
                initDataWish();
                break;
            case R.id.wish_btn:
                Intent intent = new Intent(HomeSearchActivity.this, WishActivity.class);
                startActivity(intent);
            default:
                break;
        }
    }

    /**
     * Posts the current form contents. isbn_id is the value picked from a result, or 0 after any
     * typing, and cabinet_id and address come from the last SearchLocEvent.
     */
    private void initDataWish() {
        String url = "https://www.library-app.example/api/v1.1.0/wishes";
        PostRequest<String> request = OkGo.<String>post(url)
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", this))
                .params("name", nameEdit.getText().toString())
                .params("author", authorEdit.getText().toString())
                .params("isbn_id", isbn_id)
                .params("cabinet_id", hashId)
                .params("address", address);

        request.execute(new DialogCallback<String>(HomeSearchActivity.this) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getInt("status_code") == 200) {
                        Toast.makeText(HomeSearchActivity.this, "加入书愿单成功", Toast.LENGTH_SHORT).show();
                        // A successful wish closes the search screen.
                        HomeSearchActivity.this.finish();
                    } else if (jsonObject.getInt("status_code") == 401) {
                        SharedClass.putParam("api_token", "0", HomeSearchActivity.this);
                        SharedClass.putParam("cash_pledge", "0.00", HomeSearchActivity.this);
                        startActivity(new Intent(HomeSearchActivity.this, TelCheckActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off while the delayed reload is pending, so a footer request
        // cannot bump PAGE before it is reset to 1.
        myAdapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PAGE = 1;
                mDataList.clear();
                myAdapter.notifyDataSetChanged();
                initData();
                // The spinner stops once the request is started, not when its response arrives,
                // because initData returns before the callback runs.
                mSwipeRefreshLayout.setRefreshing(false);
                myAdapter.setEnableLoadMore(true);
            }
        }, delayMillis);
    }

    @Override
    public void onLoadMoreRequested() {
        mSwipeRefreshLayout.setEnabled(false);
        // PAGE is raised before initData reads it, so from page 1 the request asks for page 2.
        PAGE = PAGE + 1;
        initData();
        mSwipeRefreshLayout.setEnabled(true);
    }

    private void initAdapter() {
        // Binding the listener to resultList lets the adapter trigger onLoadMoreRequested when its
        // footer scrolls into view.
        myAdapter.setOnLoadMoreListener(this, resultList);
        myAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(HomeSearchActivity.this, BookItemDetailActivity.class);
                // The detail screen receives the tapped book's id and name as extras.
                intent.putExtra("bookId", mDataList.get(position).getBook_id());
                intent.putExtra("bookName", mDataList.get(position).getName());
                startActivity(intent);
            }
        });
        // Only btn_temp0 is registered as a child view in convert, so this runs when a result's
        // location button is tapped and copies that book into the wish form.
        myAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                nameEdit.setText(mDataList.get(position).getName());
                authorEdit.setText(mDataList.get(position).getAuthor());
                // isbn_id must be set after both setText calls, because each edit's watcher resets
                // it to 0.
                isbn_id = mDataList.get(position).getIsbn_id();
            }
        });
        resultList.setAdapter(myAdapter);
    }

    private class MyAdapter extends BaseQuickAdapter<SearchBookModel, BaseViewHolder> {
        public MyAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final SearchBookModel item) {
            Spanny nameSpanny = new Spanny(item.getName());
            nameSpanny.findAndSpan(searchEdit.getText(), new Spanny.GetSpan() {
                @Override
                public Object getSpan() {
                    return new ForegroundColorSpan(getResources().getColor(R.color.barcolor));
                }
            });
            Spanny authorSpanny = new Spanny("作者：" + item.getAuthor());
            authorSpanny.findAndSpan(searchEdit.getText(), new Spanny.GetSpan() {
                @Override
                public Object getSpan() {
                    return new ForegroundColorSpan(getResources().getColor(R.color.barcolor));
                }
            });
            helper.setText(R.id.txt_temp0, nameSpanny);
            helper.setText(R.id.txt_temp1, authorSpanny);
            Glide.with(HomeSearchActivity.this).load(item.getImg_url()).into((ImageView) helper.getView(R.id.img_temp0));
            // org.json's getString turns a JSON null into the text "null", so such books show the
            // bare label with no place.
            if (item.getAddr().equals("null")) {
                helper.setText(R.id.btn_temp0, "地点：");
            } else {
                helper.setText(R.id.btn_temp0, "地点：" + item.getAddr());
            }
            // Routes taps on the location button to the OnItemChildClickListener set in
            // initAdapter.
            helper.addOnClickListener(R.id.btn_temp0);
        }

    }

    private void addFooterView() {

        nameEdit = findViewById(R.id.edit_temp0);
        authorEdit = findViewById(R.id.edit_temp1);
        addressButton = findViewById(R.id.edit_temp2);
        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A token of "0", written on a 401 response, sends the user to phone check.
                // Otherwise the location picker opens, and it answers with a SearchLocEvent.
                if (SharedClass.getParam("api_token", HomeSearchActivity.this).equals("0")) {
                    Intent intent = new Intent();
                    intent.setClass(HomeSearchActivity.this, TelCheckActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(HomeSearchActivity.this, HomeSearchLocActivity.class);
                    startActivity(intent);
                }
            }
        });
        submitButton = findViewById(R.id.btn_temp1);
        submitButton.setOnClickListener(this);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clearing isbn_id in both before and on callbacks means any edit detaches the
                // form from the picked book.
                isbn_id = 0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.v("test");
                isbn_id = 0;
                // Submit is enabled only when name, author and the address button text are all
                // non-blank after trimming. The same test is repeated in the author watcher and in
                // onEventMainThread.
                if (nameEdit.getText().toString().trim().equals("") || authorEdit.getText().toString().trim().equals("") || addressButton.getText().toString().trim().equals("")) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        authorEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isbn_id = 0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isbn_id = 0;
                if (nameEdit.getText().toString().trim().equals("") || authorEdit.getText().toString().trim().equals("") || addressButton.getText().toString().trim().equals("")) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Delivered on the main thread, so the views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchLocEvent event) {
        hashId = event.getHashId();
        address = event.getAddress();
        addressButton.setText(address);
        // The picked address may complete the form, so the submit button state is recomputed here
        // as well.
        if (!nameEdit.getText().toString().trim().equals("") && !authorEdit.getText().toString().trim().equals("") && !addressButton.getText().toString().trim().equals("")) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops location events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
