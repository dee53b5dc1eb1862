/*
 * Lists the books of one order, whose id comes from the orderId extra. onStart fetches the order
 * each time the activity becomes visible, copies the returned list into a new mDataList, builds a
 * fresh adapter over it and sets the count label. Each row shows the name, author, sell price, the
 * from_cabinet_at and to_cabinet_at times, and a cover loaded with Glide. Its button opens
 * MyOrderBuyActivity with the book's hash id as order_id.
 */
package com.pelrotix.sharebook.my.mybooklist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.EmptyUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.okgo.base.DividerItemDecoration;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.BookDetailModel;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

public class MyBookDetailActivity extends BaseActivity {
    private TextView borrowCountText;
    private RecyclerView bookList;
    private BaseQuickAdapter myAdapter;
    private String orderId;
    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;
    /**
     * Replaced with a new list on every successful fetch, so the adapter is rebuilt around it
     * rather than notified.
     */
    private ArrayList<BookDetailModel> mDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_book_detail);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read in onStart, so the order is fetched again every time the screen comes back to the
        // foreground, for example on returning from MyOrderBuyActivity.
        orderId = getIntent().getStringExtra("orderId");
        initData();
    }

    private void initData() {
        String url = "https://api.shelfapp.example/api/v1.1.0/my/orders/" + orderId;
        GetRequest<LzyResponse<List<BookDetailModel>>> request = OkGo.get(url);
        request.tag(this);
        request.params("api_token", SharedClass.getParam("api_token", this));
        // The body is parsed straight into LzyResponse, whose data field holds the book list, and
        // its items are copied one by one into the new list.
        request.execute(new DialogCallback<LzyResponse<List<BookDetailModel>>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<List<BookDetailModel>>> response) {
                mDataList = new ArrayList<BookDetailModel>();
                for (int j = 0; j < response.body().data.size(); j++) {
                    BookDetailModel item = response.body().data.get(j);
                    mDataList.add(item);
                }
                // bookList has no adapter until the first reply arrives, and each later reply
                // replaces it.
                initAdapter();
                // The count is the number of rows received, so three books put 3 into the label.
                borrowCountText.setText("本次借书" + mDataList.size() + "本");
            }
        });
    }
    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("书单详情");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // findView comes from BaseActivity.
        bookList = findView(R.id.list_temp0);
        bookList.setLayoutManager(new LinearLayoutManager(this));
        bookList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        borrowCountText = findViewById(R.id.t_temp0);
    }
    private void initAdapter() {
        myAdapter = new MyAdapter(R.layout.activity_my_book_detail_item, mDataList);
        // Row taps do nothing, and only the child button is handled.
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        bookList.setAdapter(myAdapter);

        // Child clicks come from btn_temp0, which convert registers on every row. Position indexes
        // mDataList, the same list the adapter holds.
        myAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(MyBookDetailActivity.this, MyOrderBuyActivity.class);
                intent.putExtra("order_id", mDataList.get(position).getBook().getHash_id());
                startActivity(intent);
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<BookDetailModel, BaseViewHolder> {
        public MyAdapter(int layoutResId, List<BookDetailModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BookDetailModel item) {

            helper.setText(R.id.txt_temp0, item.getBook().getName());
            helper.setText(R.id.txt_temp1, item.getBook().getAuthor());
            helper.setText(R.id.txt_temp3, item.getBook().getSell_price());
            helper.setText(R.id.txt_temp4, item.getBook().getFrom_cabinet_at());
            // EmptyUtils treats null and an empty string alike, so either shows a fixed label
            // instead of a return time.
            if (EmptyUtils.isEmpty(item.getBook().getTo_cabinet_at())) {
                helper.setText(R.id.txt_temp6, "未还");
            } else {
                helper.setText(R.id.txt_temp6, item.getBook().getTo_cabinet_at());
            }

            // Glide is bound to this activity, so image loads follow its lifecycle.
            Glide.with(MyBookDetailActivity.this).load(item.getBook().getImg_url()).into((ImageView) helper.getView(R.id.img_temp0));
            helper.addOnClickListener(R.id.btn_temp0);

        }
    }


}
