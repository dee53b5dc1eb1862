/*
 * Lets the user search for a drop-off location by keyword and hand the chosen one back through
 * EventBus. Each edit of the search field, and each Enter key release, stores the text in keyword
 * and calls initData. initData sends a GET with that keyword and the stored api_token, tagged with
 * this activity. A 200 reply refills mDataList in place, and 1005 empties it. Tapping a row posts
 * a SearchLocEvent with that row's hash_id and address on the default EventBus and closes the
 * screen, so the result goes to registered subscribers rather than through an activity result.
 */
package com.pelrotix.sharebook.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.messageevent.SearchLocEvent;
import com.pelrotix.sharebook.okgo.base.DividerItemDecoration;
import com.pelrotix.sharebook.servicemodel.HomeLocModel;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearchLocActivity extends BaseActivity implements View.OnClickListener {
    private EditText searchEdit;
    private String keyword;
    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public;
    private ArrayList<HomeLocModel> mDataList = new ArrayList<>();
    private RecyclerView resultList;
    /**
     * Built at field initialization with mDataList. Later code only mutates that same list in
     * place and then calls notifyDataSetChanged; the list object itself is never replaced.
     */
    private BaseQuickAdapter myAdapter = new MyAdapter(R.layout.activity_home_search_loc_item, mDataList);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search_loc);

        initView();

    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("投放地点选择");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setOnClickListener(this);


        resultList = findView(R.id.list_temp0);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.addItemDecoration(new DividerItemDecoration(
                this, LinearLayoutManager.VERTICAL));
        // Must run after resultList is assigned, because initAdapter calls resultList.setAdapter.
        initAdapter();

        searchEdit = findView(R.id.et_temp0);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_UP half of the Enter press starts a search, so one key press
                // sends one request instead of two.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (KeyEvent.ACTION_UP == event.getAction())) {
                    keyword = searchEdit.getText().toString();
                    // 处理事件
                    initData();
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default key handling.
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit, so each typed or deleted character starts a new search with
                // the full current text.
                keyword = charSequence.toString();
                // 处理事件
                initData();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    private void initAdapter() {
        myAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);//可选：ALPHAIN    SCALEIN   SLIDEIN_BOTTOM  SLIDEIN_LEFT  SLIDEIN_RIGHT
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mDataList directly, which holds because the adapter displays
                // that same list in the same order.
                EventBus.getDefault().post(new SearchLocEvent(mDataList.get(position).getHash_id(), mDataList.get(position).getAddress()));
                finish();
            }
        });
        resultList.setAdapter(myAdapter);
    }

    private void initData() {
        // 取消上一个关键字尚未返回的请求，旧结果不会盖过新结果
        OkGo.getInstance().cancelTag(this);
        OkGo.<String>get("https://www.lendhub.example/api/v1.1.0/wishes/search")
                .tag(this)
                .params("keyword", keyword)
                .params("api_token", SharedClass.getParam("api_token", this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject;
                        JSONArray dataArray;
                        HomeLocModel homeLocModel;
                        try {
                            jsonObject = new JSONObject(response.body());
                            if ((int) jsonObject.get("status_code") == 200) {
                                // Clearing before the loop makes each 200 reply replace the
                                // previous results instead of appending to them.
                                mDataList.clear();
                                dataArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    homeLocModel = new HomeLocModel();
                                    homeLocModel.setHash_id(dataArray.getJSONObject(i).getString("hash_id"));
                                    homeLocModel.setAddress(dataArray.getJSONObject(i).getString("address"));
                                    homeLocModel.setDistance(dataArray.getJSONObject(i).getInt("distance"));
                                    mDataList.add(homeLocModel);
                                }
                                myAdapter.notifyDataSetChanged();
                            } else if (jsonObject.getInt("status_code") == 1005) {
                                mDataList.clear();
                                myAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_btn_showLeft_public:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Binds only the address to each row. The hash_id is read from mDataList only when a row is
     * clicked.
     */
    private class MyAdapter extends BaseQuickAdapter<HomeLocModel, BaseViewHolder> {

        public MyAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeLocModel item) {
            helper.setText(R.id.txt_temp0, item.getAddress());
        }
    }
}
