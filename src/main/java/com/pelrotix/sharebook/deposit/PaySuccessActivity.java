/*
 * Shows the deposit payment result page, with a header titled 支付成功, a back button that closes the
 * page, and two buttons that open either the real-name registration screen or the home screen.
 * Both buttons use the activity's own onClick, which tells them apart by view id.
 */
package com.pelrotix.sharebook.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.home.HomeActivity;
import com.pelrotix.sharebook.member.MemberRegActivity;
import com.pelrotix.sharebook.util.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 支付结果页
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;
    private Button realNameButton,homeButton;
    /**
     * 创建视图
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_pay_success);
        // Views are bound only after setContentView, because findViewById finds nothing until the
        // layout is inflated.
        initOrgView();
    }

    /**
     * 初始化视图
     */
    private void initOrgView(){
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("支付成功");

        //左侧按钮
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() closes this page and returns to whatever activity lies below it on the
                // back stack.
                finish();
            }
        });
        //去实名
        realNameButton=findView(R.id.btn_temp0);
        realNameButton.setOnClickListener(this);
        //返回首页
        homeButton=findView(R.id.btn_temp1);
        homeButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // The two buttons are told apart by id, because both were registered with this same
        // listener in initOrgView.
        switch (v.getId()){
            case R.id.btn_temp0:
                //实名注册
                Intent intent = new Intent(this, MemberRegActivity.class);
                // The page is not finished after either start, so pressing back from the opened
                // screen comes back here.
                startActivity(intent);
                break;
            case R.id.btn_temp1:
                //首页
                Intent homeintent = new Intent(this, HomeActivity.class);
                startActivity(homeintent);
                break;
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {


    }


}
