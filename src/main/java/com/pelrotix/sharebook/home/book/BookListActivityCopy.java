/*
 * Shows one locale's books grouped by category: a vertical category list beside a two-column book
 * grid. onStart reads the locale id and name from the launching Intent, registers with the default
 * EventBus and requests the locale's books; on success the parsed response is kept in jsonObject
 * and both lists are built from it, starting with the first category. Tapping a category posts a
 * MessageEvent with its position, and onMessageEvent refills booksList in place from the stored
 * JSON and refreshes both adapters. Tapping a book opens BookItemDetailActivity. Events are
 * received only between onStart and onStop.
 */
package com.pelrotix.sharebook.home.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.messageevent.MessageEvent;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.BookModel;
import com.pelrotix.sharebook.servicemodel.CategoryModel;
import com.pelrotix.sharebook.util.BaseActivity;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个Activity使用了Eventbus传值
 */
public class BookListActivityCopy extends BaseActivity{

    private RecyclerView categoryRecycler;
    private RecyclerView bookGrid;

    private BaseQuickAdapter categoryAdapter;
    private BaseQuickAdapter bookAdapter;

    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public;

    private ArrayList<CategoryModel> categoryList;
    /**
     * booksList is the same list object handed to BooksAdapter, so later reloads clear and refill
     * it rather than replacing it; a new list would not reach the adapter.
     */
    private ArrayList<BookModel> booksList;

    //书户地点名称和id用于头部显示书户名称及获得书户下的书籍
    private String locale_id;
    private String locale_name;

    //当前选中项
    private int selectedItem;

    /**
     * Holds the last parsed response; category switches read from it without a new request. It is
     * null until the first response arrives.
     */
    JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_list);
        initView();
    }

    //这里初始化方式比较原始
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
        //不可少，不然会报错
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        bookGrid = findView(R.id.list_temp0);
        //不可少，不然会报错
        bookGrid.setLayoutManager(new GridLayoutManager(this,2));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        //从其他Activity获取传来的值
        Intent intent = getIntent();
        locale_id = intent.getStringExtra("locale_id");
        locale_name = intent.getStringExtra("locale_name");
        // A missing extra makes getStringExtra return null, and string concatenation then shows
        // "null" before the suffix.
        head_textview_public.setText(locale_name+"书籍列表");
        //在这里调用数据方法，显然不好，需完善。
        initData();
        // The request runs asynchronously, so this reset happens before the response callback,
        // where initBooksData reads selectedItem; the first category's books are shown.
        selectedItem = 0;
    }

    private void initData() {
        String url = "https://api.library-demo.example/api/v1.1.0/locales/"+locale_id+"/books";
        GetRequest<String> request = OkGo.<String>get(url)
                .tag(this);
        request.execute(new DialogCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                String responseStr = response.body();
                try {
                    jsonObject = new JSONObject(responseStr);
                    // Lists and adapters are built only when data.categories is non-empty; with
                    // zero categories neither adapter is set. A JSONException, such as a missing
                    // "data" key, is printed and swallowed.
                    if (jsonObject.getJSONObject("data").getJSONArray("categories").length() != 0){
                        initCategoryData();
                        // Each list is built before its adapter, because the adapter takes that
                        // list at construction.
                        initCategoryAdapter();
                        initBooksData();
                        initBooksAdapter();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds a new categoryList with one CategoryModel per element of data.categories, in array
     * order, so a row's position equals its index in the JSON. If a JSONException occurs, the
     * items added before it are kept.
     */
    private void initCategoryData(){
        categoryList = new ArrayList<>();
        try {
            for(int i=0; i<jsonObject.getJSONObject("data").getJSONArray("categories").length(); i++){
                CategoryModel category = new CategoryModel();
                category.setId((Integer) jsonObject.getJSONObject("data").getJSONArray("categories").getJSONObject(i).get("id"));
                category.setName(jsonObject.getJSONObject("data").getJSONArray("categories").getJSONObject(i).get("name").toString());
                categoryList.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initCategoryAdapter(){
        categoryAdapter = new CategoryAdapter(R.layout.activity_my_book_detail_categorylist, categoryList);
        categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Updating selectedItem here lets CategoryAdapter.convert move the highlight once
                // the adapters are notified.
                selectedItem = position;
                //清空books，重新获取selectedItem里面的books
                booksList.clear();
                // The click reloads nothing itself; the event goes through EventBus to
                // onMessageEvent on this activity, which does the reload.
                EventBus.getDefault().post(new MessageEvent(selectedItem));
            }
        });
        categoryRecycler.setAdapter(categoryAdapter);
    }

    /**
     * MAIN mode delivers on the UI thread, so the adapters can be notified directly. Example:
     * tapping the third category posts 2, and booksList is refilled from data.categories[2].books.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        selectedItem = event.getSelectedItem();

        //有了SelectedItem就可以加载书籍了
        booksList.clear();
        try {
            // Fields are read with get(...).toString(), so any JSON value type is accepted; a
            // missing key throws JSONException and stops the loop, leaving the books added so far.
            for(int i=0; i<jsonObject.getJSONObject("data").getJSONArray("categories").getJSONObject(selectedItem).getJSONArray("books").length(); i++){
                BookModel book = new BookModel();
                book.setHash_id(jsonObject.getJSONObject("data").getJSONArray("categories").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("hash_id").toString());
                book.setName(jsonObject.getJSONObject("data").getJSONArray("categories").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("name").toString());
                book.setAuthor(jsonObject.getJSONObject("data").getJSONArray("categories").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("author").toString());
                book.setImg_url(jsonObject.getJSONObject("data").getJSONArray("categories").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("img_url").toString());
                booksList.add(book);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both adapters are notified: the grid shows the new books, and the category rows rebind
        // so the white background moves to the selected row.
        bookAdapter.notifyDataSetChanged();
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the same parsing as onMessageEvent but creates the list, since it runs once before the
     * book adapter exists.
     */
    private void initBooksData(){
        booksList = new ArrayList<>();
        try {
            // If selectedItem has no matching category, getJSONObject throws and the list stays
            // empty.
            for(int i=0; i<jsonObject.getJSONObject("data").getJSONArray("categories").getJSONObject(selectedItem).getJSONArray("books").length(); i++){
                BookModel book = new BookModel();
                book.setHash_id(jsonObject.getJSONObject("data").getJSONArray("categories").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("hash_id").toString());
                book.setName(jsonObject.getJSONObject("data").getJSONArray("categories").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("name").toString());
                book.setAuthor(jsonObject.getJSONObject("data").getJSONArray("categories").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("author").toString());
                book.setImg_url(jsonObject.getJSONObject("data").getJSONArray("categories").getJSONObject(selectedItem).getJSONArray("books").getJSONObject(i).get("img_url").toString());
                booksList.add(book);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initBooksAdapter() {
        bookAdapter = new BooksAdapter(R.layout.activity_my_home_detail_item, booksList);
        bookAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(BookListActivityCopy.this,BookItemDetailActivity.class);
                // position indexes booksList directly, which matches the grid because the adapter
                // displays that list.
                intent.putExtra("bookId",booksList.get(position).getHash_id());
                intent.putExtra("bookName",booksList.get(position).getName());
                startActivity(intent);
            }
        });
        bookGrid.setAdapter(bookAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so each start and stop cycle registers exactly
        // once.
        EventBus.getDefault().unregister(this);
    }

    private class  BooksAdapter extends BaseQuickAdapter<BookModel,BaseViewHolder> {
        public BooksAdapter(int layoutResId, List<BookModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BookModel item) {
            helper.setText(R.id.txt_temp0, item.getName());
            helper.setText(R.id.txt_temp1, item.getAuthor());
            // Glide is bound to this activity, so the image load follows its lifecycle.
            Glide.with(BookListActivityCopy.this).load(item.getImg_url()).into((ImageView) helper.getView(R.id.img_temp0));
        }
    }

    private class CategoryAdapter extends BaseQuickAdapter<CategoryModel,BaseViewHolder> {
        public CategoryAdapter(int layoutResId, List<CategoryModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CategoryModel item) {
            helper.setText(R.id.text_temp0, item.getName());
            //颜色预设在colors资源文件里，这里直接调用它们就行。
            if (helper.getPosition() == selectedItem){
                helper.setBackgroundColor(R.id.text_temp0, ContextCompat.getColor(BookListActivityCopy.this, R.color.bg_white_color));
            }else{
                helper.setBackgroundColor(R.id.text_temp0, ContextCompat.getColor(BookListActivityCopy.this, R.color.bg_gray_color));
            }
        }
    }

}
