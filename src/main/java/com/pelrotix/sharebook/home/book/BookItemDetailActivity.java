/*
 * Shows a book's name from the launching intent and sends a favorite request for that book to the
 * server when its button is tapped. The book id goes into the request path and the stored
 * api_token travels as a parameter. A 200 reply shows a toast, and a 401 clears the stored login
 * values and opens TelCheckActivity.
 */
package com.pelrotix.sharebook.home.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 书籍详情：显示书名，收藏/取消收藏
 * <p>
 * 由搜索、书柜书籍列表、收藏和已购书籍打开，extras：bookId（书的 hash_id）、bookName
 * </p>
 */
public class BookItemDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;
    private TextView bookNameText;
    private Button favoriteButton;
    private String bookId, bookName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_item_detail);
        Intent intent = getIntent();
        // Both extras are read once here and kept in fields; initView and initFavData use them, so
        // they must be read before initView runs.
        bookId = intent.getStringExtra("bookId");
        bookName = intent.getStringExtra("bookName");
        initView();
    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText(bookName);
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        // The shared header's back button is made visible and only closes this screen.
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bookNameText = findView(R.id.txt_temp0);
        bookNameText.setText(bookName);
        favoriteButton = findView(R.id.btn_temp0);
        favoriteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_temp0:
                initFavData();
                break;
        }
    }

    //    收藏/取消收藏
    private void initFavData() {
        String url = "https://www.lending-app.example/api/v1.1.0/my/favorites/" + bookId;
        // The request is tagged with this activity, and DialogCallback shows a spinner until the
        // call finishes and parses the body into LzyResponse.
        OkGo.<LzyResponse>put(url)
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", this))
                .execute(new DialogCallback<LzyResponse>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        // Any status other than 200 or 401 passes with no message to the user.
                        if (response.body().status_code == 200) {
                            Toast.makeText(BookItemDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        } else if (response.body().status_code == 401) {
                            // On 401 the token is overwritten with "0" and cash_pledge with "0.00"
                            // before the phone check screen opens.
                            SharedClass.putParam("api_token", "0", BookItemDetailActivity.this);
                            SharedClass.putParam("cash_pledge", "0.00", BookItemDetailActivity.this);
                            startActivity(new Intent(BookItemDetailActivity.this, TelCheckActivity.class));
                        }
                    }
                });
    }
}
