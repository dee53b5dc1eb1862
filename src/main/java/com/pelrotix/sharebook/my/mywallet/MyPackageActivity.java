package com.pelrotix.sharebook.my.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.member.MemberRegActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.pelrotix.sharebook.servicemodel.MypackageModel;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.makeramen.roundedimageview.RoundedImageView;

public class MyPackageActivity extends BaseActivity {
    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;
    private TextView txt_temp0,txt_temp1;
    private Button btn_temp0;
    private RoundedImageView img_temp0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_package);
        initView();
        initData();
    }

    private void initView() {
        head_textview_public = (TextView) findViewById(R.id.head_textview_public);
        head_textview_public.setText("我的套餐");
        head_btn_showLeft_public = (ImageButton) findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txt_temp0 = (TextView)findView(R.id.txt_temp0);
        txt_temp1 = (TextView)findView(R.id.txt_temp1);

        btn_temp0 = (Button)findView(R.id.btn_temp0);
        btn_temp0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyPackageActivity.this,MemberRegActivity.class);
                startActivity(intent);
            }
        });

        img_temp0 = (RoundedImageView)findViewById(R.id.img_temp0);
        Glide.with(this).load(SharedClass.getParam("avatar",this)).into(img_temp0);

    }

    private void initData() {
        OkGo.<LzyResponse<MypackageModel>>get("https://www.readpool.example/api/v1.1.0/my/my_package")
                .tag(this)
                .params("api_token",SharedClass.getParam("api_token",this))
                .execute(new DialogCallback<LzyResponse<MypackageModel>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<MypackageModel>> response) {
                        if(response.body().status_code==200){
                            MypackageModel mypackageModel = response.body().data;
                            txt_temp0.setText(mypackageModel.getPackage_name());
                            txt_temp1.setText(mypackageModel.getDeadline());
                        }
                    }
                });
    }



}
