/*
 * Shows the user's coupons and lets each one be claimed. The list is downloaded on every onStart;
 * each response builds a new list and a new adapter. A row's button calls getMyCoupons, which
 * posts a claim for that coupon and then reloads the whole list. The button then looks active or
 * greyed depending on the server's if_used value.
 */
package com.pelrotix.sharebook.my.mywallet;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.CouponsModel;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class CouponsActivity extends BaseActivity {

    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;
    private RecyclerView couponList;
    private ImageView no_image;
    /**
     * Replaced by a new list on each load, and the adapter built for it indexes the same list.
     */
    private ArrayList<CouponsModel> mDataList;
    private BaseQuickAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("我的优惠券");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        couponList = findView(R.id.list_temp0);
        couponList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        OkGo.<LzyResponse<List<CouponsModel>>>get("https://www.lending-app.example/api/v1.1.0/my/coupons")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", this))
                .execute(new DialogCallback<LzyResponse<List<CouponsModel>>>(CouponsActivity.this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<CouponsModel>>> response) {
                        // A new list and then a new adapter replace the old ones, so reloading
                        // never adds duplicate rows.
                        mDataList = new ArrayList<>();
                        for (int i = 0; i < response.body().data.size(); i++) {
                            CouponsModel item = response.body().data.get(i);
                            mDataList.add(item);
                        }
                        initAdapter();
                    }
                });
    }

    private void initAdapter() {
        myAdapter = new CouponsActivity.MyAdapter(R.layout.activity_coupons_item, mDataList);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        // Clicks come from btn_temp0, which convert registers on every row. Position indexes
        // mDataList, the list this adapter was built with.
        myAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                //领取优惠券
                getMyCoupons(mDataList.get(position).getHash_id(), position);
            }
        });
        couponList.setAdapter(myAdapter);
    }

    /**
     * The response body is not inspected. Any successful response reloads the list, so button
     * states follow the server's if_used values.
     */
    private void getMyCoupons(String coupon_id, final int position) {
        String url = "https://www.lending-app.example/api/v1.1.0/my/coupons/" + coupon_id;
        OkGo.<String>post(url)
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", this))
                .execute(new DialogCallback<String>(CouponsActivity.this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        initData();
                    }
                });
    }

    protected class MyAdapter extends BaseQuickAdapter<CouponsModel, BaseViewHolder> {

        public MyAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CouponsModel item) {
            helper.setText(R.id.txt_temp1, item.getExpire_at());
            helper.setText(R.id.txt_temp4, item.getTitle());
            helper.setText(R.id.txt_temp5, item.getDescription());
            Glide.with(CouponsActivity.this).load(item.getImg()).into((ImageView) helper.getView(R.id.img_temp0));
            // Registered whatever if_used is, so a claimed row's button still calls getMyCoupons.
            helper.addOnClickListener(R.id.btn_temp0);
            Button btn = helper.getView(R.id.btn_temp0);
            // if_used 0 shows the active "领取" style; any other value shows the grey "已领取" style.
            if (item.getIf_used() == 0) {
                btn.setBackground(getResources().getDrawable(R.drawable.temp_sharp5));
                btn.setTextColor(Color.WHITE);
                btn.setText("领取");
            } else {
                btn.setBackground(getResources().getDrawable(R.drawable.temp_sharp_gray_btn));
                btn.setTextColor(getResources().getColor(R.color.custom_gray_lighter));
                btn.setText("已领取");
            }
        }
    }
}
