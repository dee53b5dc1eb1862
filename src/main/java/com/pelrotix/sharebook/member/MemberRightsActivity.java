/*
 * Shows the member's equities image and lets the member request a deposit refund. initData fetches
 * the equities data: it loads the image into rights_image and keeps member_card and tips. The
 * refund button opens a RefundPopupWindow built from those two strings, and the popup's confirm
 * button calls initRefund. A refund status of 1012 resets the stored cash_pledge to 0.00 and
 * closes the screen, while 1003 only shows the server message.
 */
package com.pelrotix.sharebook.member;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.my.setting.selectPopwindow.RefundPopupWindow;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.pelrotix.sharebook.servicemodel.WeixinCashPledgeModel;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRightsActivity extends BaseActivity implements View.OnClickListener {
    //顶部
    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;
    private Button head_btn_showRight_public;
    private ImageView v_temp0,v_temp1,vt_temp0,vt_temp1;
    private WeixinCashPledgeModel weixinCashPledgeModel;
    private String orderInfos;
    private Button refundButton;
    private ImageView rights_image;
    private String yjflag = "";
    private TextView serviceTemp,text_temp0,text_temp1;
    private LinearLayout lin_temp0,lin_temp1,contentLayout;
    private RefundPopupWindow refundPopupWindow;
    private IWXAPI api;
    /**
     * Filled by initData on status 200. They stay null if the refund button is pressed before that
     * response arrives.
     */
    private String member_card,tips;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_rights);
        initView();
        initData();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    private void initView() {
        head_textview_public= findViewById(R.id.head_textview_public);
        head_textview_public.setText("会员权益");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rights_image= findViewById(R.id.rights_image);
        refundButton= findViewById(R.id.btn_temp1);
        refundButton.setOnClickListener(this);
        contentLayout= findViewById(R.id.line_temp0);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_temp1:
                // A new popup is built on each click, so it always carries the latest member_card
                // and tips.
                refundPopupWindow = new RefundPopupWindow(MemberRightsActivity.this, PopviewOnClick, member_card, tips);
                refundPopupWindow.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
                break;
            default:
                break;
        }
    }
    /**
     * Passed to the popup as its click listener. It reads refundPopupWindow, which onClick assigns
     * before showing the popup.
     */
    private View.OnClickListener PopviewOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the confirm button dismisses the popup and starts the refund; a click on the
            // card image does nothing.
            switch (v.getId()) {
                case R.id.button0:
                    refundPopupWindow.dismiss();
                    //退押金
                    initRefund();
                    break;
            }
        }
    };
    private void initRefund() {
        OkGo.<LzyResponse>post("https://www.shelfapp.example/api/v1.1.0/my/cash_pledge/refund")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token",this))
                .params("trade_type", "APP")
                .execute(new DialogCallback<LzyResponse>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        // On 1012 the stored cash_pledge is set to 0.00, so later reads of that
                        // parameter see no deposit. The equities request is sent again before the
                        // screen finishes, and the toast shows the server message.
                        if (response.body().status_code == 1012) {
                            SharedClass.putParam("cash_pledge","0.00",MemberRightsActivity.this);
                            initData();
                            finish();
                            Toast.makeText(MemberRightsActivity.this,response.body().msg,Toast.LENGTH_LONG).show();
                        }else if (response.body().status_code==1003){
                            Toast.makeText(MemberRightsActivity.this,response.body().msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    private void initData() {
        OkGo.<String>get("https://www.shelfapp.example/api/v1.1.0/my/equities") // 请求方式和请求url
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token",this))
                .execute(new DialogCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response){
                        JSONObject jsonObject;
                        try {
                            jsonObject=new JSONObject(response.body());
                            // A non-200 status leaves member_card, tips and the image unchanged.
                            if (jsonObject.getInt("status_code")==200){
                                // equities holds an image address that Glide loads into
                                // rights_image below.
                                String equities=jsonObject.getJSONObject("data").getString("equities");
                                member_card=jsonObject.getJSONObject("data").getString("member_card");
                                tips=jsonObject.getJSONObject("data").getString("tips");
                                Glide.with(MemberRightsActivity.this).load(equities).into(rights_image);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
