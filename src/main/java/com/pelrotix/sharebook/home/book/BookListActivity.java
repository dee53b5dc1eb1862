/*
 * Shows the books held in one cabinet, grouped by floor: a list of floors beside a three-column
 * grid of books. Each time the screen starts it reads the cabinet id, name and coordinates from
 * the launching intent and requests that cabinet's books. On success the parsed response is kept
 * in jsonObject, and both lists and their adapters are built from it. Changing floor, by tapping
 * one or by the grid asking for more, posts a MessageEvent whose handler adds that floor's books
 * to booksList and updates the highlight and the grid header. The right header button opens
 * walking directions to the cabinet in an installed map app.
 */
package com.pelrotix.sharebook.home.book;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.messageevent.MessageEvent;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.BookModel;
import com.pelrotix.sharebook.servicemodel.CategoryModel;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.MyApplication;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView categoryRecycler, bookGrid;
    private TextView headText;
    private TextView head_textview_public;

    private BaseQuickAdapter categoryAdapter, bookAdapter;
    /**
     * Index of the current floor in data.floors; the floor highlight, the grid header text, the
     * book parsing and the load-more check all read it.
     */
    private int selectedItem;
    private String locale_id, locale_name;
    private double longitude, latitude;
    private ImageButton head_btn_showLeft_public, head_btn_showRight_public;
    /**
     * Whole last successful response; every book and floor lookup re-reads data.floors from here,
     * so it must be set before any adapter is built.
     */
    JSONObject jsonObject;
    private ArrayList<CategoryModel> categoryList;
    private ArrayList<BookModel> booksList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * How long the refresh spinner stays up, in milliseconds; nothing is reloaded during that
     * time.
     */
    private int delayMillis = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        initView();
    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        categoryRecycler = findView(R.id.list_temp1);
        // Floors are a single vertical column; the grid below shows three books per row.
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        bookGrid = findView(R.id.list_temp0);
        bookGrid.setLayoutManager(new GridLayoutManager(this, 3));
        mSwipeRefreshLayout = findView(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        head_btn_showRight_public = findViewById(R.id.head_btn_showRight_public);
        head_btn_showRight_public.setVisibility(View.VISIBLE);
        head_btn_showRight_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpGaodeAppByLoca();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so onMessageEvent only gets floor changes
        // while the screen is started.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        locale_id = intent.getStringExtra("locale_id");
        locale_name = intent.getStringExtra("locale_name");
        // The current field value is the default, so a missing extra keeps the previous coordinate
        // (0.0 on first start).
        longitude = intent.getDoubleExtra("longitude", longitude);
        latitude = intent.getDoubleExtra("latitude", latitude);
        // The cabinet name followed by a fixed suffix; a missing name shows as "null".
        head_textview_public.setText(locale_name + "书籍列表");

        initData();

        // The request is asynchronous, so this reset runs before the response is parsed and the
        // first floor is always the one first shown.
        selectedItem = 0;


    }

    private void initData() {
        // The cabinet id goes into the path; every start issues a new request and rebuilds both
        // adapters.
        String url = "https://www.library-host.example/api/v1.1.0/cabinets/"+locale_id+"/books";
        OkGo.<String>get(url)
                .tag(this)
                .execute(new DialogCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseStr = response.body();
                        try {
                            jsonObject = new JSONObject(responseStr);
                            // Only 200 builds the lists; any status other than 200 or 401 leaves
                            // the screen empty.
                            if (jsonObject.getInt("status_code") == 200) {
                                initCategoryData();
                                initCategoryAdapter();
                                initBooksData();
                                initBooksAdapter();
                            } else if (jsonObject.getInt("status_code") == 401) {
                                // On 401 the stored token is replaced with "0" and the deposit
                                // with "0.00" before the phone check screen opens.
                                SharedClass.putParam("api_token", "0", BookListActivity.this);
                                SharedClass.putParam("cash_pledge", "0.00", BookListActivity.this);
                                startActivity(new Intent(BookListActivity.this, TelCheckActivity.class));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initCategoryData() {
        categoryList = new ArrayList<>();
        try {
            // Each floor object gives a display name and an integer floor number; if parsing fails
            // partway, the floors read so far are kept.
            JSONArray catories = jsonObject.getJSONObject("data").getJSONArray("floors");
            for (int i = 0; i < catories.length(); i++) {
                CategoryModel model = new CategoryModel();
                model.setName(catories.getJSONObject(i).getString("floor_name").toString());
                model.setId(catories.getJSONObject(i).getInt("floor"));
                categoryList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class CategoryAdapter extends BaseQuickAdapter<CategoryModel, BaseViewHolder> {

        public CategoryAdapter(int layoutResId, List<CategoryModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CategoryModel item) {
            helper.setText(R.id.text_temp0, item.getName());
            // Only the row whose position equals selectedItem gets a white background and green
            // text; every other row is gray with dark text.
            if (helper.getPosition() == selectedItem) {
                helper.setBackgroundColor(R.id.text_temp0, ContextCompat.getColor(BookListActivity.this, R.color.bg_white_color));
                helper.setTextColor(R.id.text_temp0, ContextCompat.getColor(BookListActivity.this, R.color.txt_green_color));
            } else {
                helper.setBackgroundColor(R.id.text_temp0, ContextCompat.getColor(BookListActivity.this, R.color.bg_gray_color));
                helper.setTextColor(R.id.text_temp0, ContextCompat.getColor(BookListActivity.this, R.color.custom_black_darker));
            }
        }
    }

    private void initCategoryAdapter() {
        categoryAdapter = new CategoryAdapter(R.layout.activity_my_book_detail_categorylist, categoryList);
        categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectedItem = position;
                // Clears the grid first, because the event handler only appends; after a tap the
                // grid holds just the tapped floor.
                booksList.clear();
                EventBus.getDefault().post(new MessageEvent(selectedItem));

            }
        });
        categoryRecycler.setAdapter(categoryAdapter);
    }

    /**
     * Adds the books of floor selectedItem to booksList rather than replacing them. Starting at
     * floor 0 with three floors, two load-more requests leave floors 0, 1 and 2 in the grid, while
     * the header and highlight name only floor 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        selectedItem = event.getSelectedItem();

        try {
            // Reads the same fields as initBooksData; a failure stops the loop but keeps the books
            // already added.
            for (int i = 0; i < jsonObject.getJSONObject("data").getJSONArray("floors").getJSONObject(selectedItem).getJSONArray("books").length(); i++) {
                BookModel model = new BookModel();
                model.setHash_id(jsonObject.getJSONObject("data").getJSONArray("floors").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("hash_id").toString());
                model.setName(jsonObject.getJSONObject("data").getJSONArray("floors").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("name").toString());
                model.setAuthor(jsonObject.getJSONObject("data").getJSONArray("floors").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("author").toString());
                model.setImg_url(jsonObject.getJSONObject("data").getJSONArray("floors").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("img_url").toString());
                model.setIsbn_count(jsonObject.getJSONObject("data").getJSONArray("floors").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).getInt("isbn_count"));
                booksList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bookAdapter.notifyDataSetChanged();
        categoryAdapter.notifyDataSetChanged();
        headText.setText(categoryList.get(selectedItem).getName());
        // Reaching the last floor ends load-more; otherwise the footer is reset so the grid can
        // ask again.
        if (selectedItem == categoryList.size() - 1) {
            bookAdapter.loadMoreEnd(false);
        } else {
            bookAdapter.loadMoreComplete();
        }
    }

    private void initBooksData() {
        booksList = new ArrayList<>();

        try {
            // Builds the first floor's books into a new list, which initBooksAdapter then hands to
            // the grid adapter as its data.
            for (int i = 0; i < jsonObject.getJSONObject("data").getJSONArray("floors").getJSONObject(selectedItem).getJSONArray("books").length(); i++) {
                BookModel model = new BookModel();
                model.setHash_id(jsonObject.getJSONObject("data").getJSONArray("floors").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("hash_id").toString());
                model.setName(jsonObject.getJSONObject("data").getJSONArray("floors").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("name").toString());
                model.setAuthor(jsonObject.getJSONObject("data").getJSONArray("floors").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("author").toString());
                model.setImg_url(jsonObject.getJSONObject("data").getJSONArray("floors").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("img_url").toString());
                model.setIsbn_count(jsonObject.getJSONObject("data").getJSONArray("floors").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).getInt("isbn_count"));
                booksList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class BooksAdapter extends BaseQuickAdapter<BookModel, BaseViewHolder> {

        public BooksAdapter(int layoutResId, List<BookModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BookModel item) {
            helper.setText(R.id.txt_temp0, item.getName());
            helper.setText(R.id.txt_temp1, item.getAuthor());
            Glide.with(BookListActivity.this).load(item.getImg_url()).into((ImageView) helper.getView(R.id.img_temp0));
            helper.setText(R.id.text_temp0, String.valueOf(item.getIsbn_count()));
            RelativeLayout relativeLayout = helper.getView(R.id.rel_temp0);
            // The count badge appears only for more than one copy: a count of 3 shows "3", a count
            // of 1 hides it.
            if (item.getIsbn_count() > 1) {
                relativeLayout.setVisibility(View.VISIBLE);
            } else {
                relativeLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initBooksAdapter() {
        bookAdapter = new BooksAdapter(R.layout.activity_my_home_detail_item, booksList);
        bookAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(BookListActivity.this, BookItemDetailActivity.class);
                // The detail screen receives the book's hash id and name.
                intent.putExtra("bookId", booksList.get(position).getHash_id());
                intent.putExtra("bookName", booksList.get(position).getName());
                startActivity(intent);
            }
        });
        // The header above the grid shows the current floor's name; onMessageEvent updates it
        // through headText.
        View headerview = getLayoutInflater().inflate(R.layout.activity_book_list_item_head, (ViewGroup) bookGrid.getParent(), false);
        bookAdapter.addHeaderView(headerview);
        bookAdapter.setUpFetchEnable(true);

        headText = headerview.findViewById(R.id.text_temp0);
        headText.setText(categoryList.get(selectedItem).getName());

        bookGrid.setAdapter(bookAdapter);
        // Binds load-more to the grid, so scrolling to the end calls onLoadMoreRequested.
        bookAdapter.setOnLoadMoreListener(this, bookGrid);
        bookAdapter.setUpFetchListener(new BaseQuickAdapter.UpFetchListener() {
            @Override
            public void onUpFetch() {

            }
        });
    }

    @Override
    public void onRefresh() {
        // Load-more is off while the spinner shows and is turned back on when it stops, after
        // delayMillis; the book list is left unchanged.
        bookAdapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
                bookAdapter.setEnableLoadMore(true);
            }
        }, delayMillis);
    }

    @Override
    public void onLoadMoreRequested() {
        // On the last floor there is nothing more to append, so loading stops for good there too.
        if (selectedItem == categoryList.size() - 1) {
            bookAdapter.loadMoreEnd(false);
            return;
        }
        // Pull-to-refresh is turned off while the next floor is added. The post comes from the
        // main thread to a MAIN subscriber, so EventBus runs onMessageEvent inside post, and
        // refresh is turned back on only after the books are added.
        mSwipeRefreshLayout.setEnabled(false);
        // With floors 0 to 3 and selectedItem 1, this moves to floor 2; the handler then appends
        // its books and, since 2 is not the last index, calls loadMoreComplete.
        selectedItem = selectedItem + 1;
        EventBus.getDefault().post(new MessageEvent(selectedItem));
        mSwipeRefreshLayout.setEnabled(true);
        // Logs the footer position after the new floor's books are added.
        LogUtils.v(bookAdapter.getLoadMoreViewPosition());

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 调起百度地图或高德地图，规划从当前位置到目的地的路线
     */
    void setUpGaodeAppByLoca() {
        try {
            // The first package is checked first; the second is tried only if the first is absent,
            // and if neither is found nothing happens.
            if (isInstallByread("com.baidu.BaiduMap")) {

                // Origin is the device position held by MyApplication, destination is this
                // cabinet's coordinates from the intent; the route mode is walking.
                Intent intent = Intent.getIntent("intent://" +
                        "map/direction?" +
                        "origin=latlng:" + MyApplication.getLatitude() + "," + MyApplication.getLongitude() + "|name:" + "&" +
                        "destination=latlng:" + latitude + "," + longitude + "|name:" + "&" +         //终点
                        "mode=walking&" +          //导航路线方式
                        "src=" + "yourCompanyName" + "|" + "yourAppName" +
                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                startActivity(intent); //启动调用
            } else if (isInstallByread("com.autonavi.minimap")) {
                // Same origin and destination as the first branch, in the query format the second
                // package expects.
                Intent intent = Intent.getIntent("androidamap://route?" +
                        "sourceApplication=" + "softname" +
                        "&slat=" + MyApplication.getLatitude() +
                        "&slon=" + MyApplication.getLongitude() +
                        "&sname=" + "当前位置" +
                        "&dlat=" + latitude +
                        "&dlon=" + longitude +
                        "&dname=" + "目的地" +
                        "&dev=0" +
                        "&m=0&t=1&showType=1");
                startActivity(intent);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断手机里安装了指定的app
     */
    private boolean isInstallByread(String packagename) {
        // Checks for the package's data directory under /data/data instead of asking the package
        // manager.
        return new File("/data/data/" + packagename).exists();
    }

}
