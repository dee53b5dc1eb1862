/*
 * Shows the signed-in user's current package. onCreate runs initView before initData because the
 * network callback writes into the text views that initView looks up. initView sets up a header
 * with a back button, a buy button that opens MemberRegActivity, and an avatar loaded with Glide
 * from the stored "avatar" value. initData then requests the package with the stored api_token and
 * fills in the name and deadline fields.
 */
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
    private TextView packageNameText,deadlineText;
    private Button buyMemberButton;
    private RoundedImageView avatarImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_package);
        initView();
        initData();
    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("我的套餐");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        packageNameText = findView(R.id.txt_temp0);
        deadlineText = findView(R.id.txt_temp1);

        buyMemberButton = findView(R.id.btn_temp0);
        buyMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyPackageActivity.this,MemberRegActivity.class);
                startActivity(intent);
            }
        });

        avatarImage = findViewById(R.id.img_temp0);
        // The avatar is loaded once, at creation, from whatever SharedClass holds under "avatar".
        // It is not reloaded if that value changes while this screen stays open.
        Glide.with(this).load(SharedClass.getParam("avatar",this)).into(avatarImage);

    }

    private void initData() {
        // The request is tagged with the activity so OkGo can cancel it by that tag. The body is
        // parsed into an LzyResponse that wraps a MypackageModel.
        OkGo.<LzyResponse<MypackageModel>>get("https://www.readpool.example/api/v1.1.0/my/my_package")
                .tag(this)
                .params("api_token",SharedClass.getParam("api_token",this))
                .execute(new DialogCallback<LzyResponse<MypackageModel>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<MypackageModel>> response) {
                        // Only status_code 200 updates the views. Any other code leaves both
                        // fields as the layout defined them and shows the user nothing.
                        if(response.body().status_code==200){
                            MypackageModel mypackageModel = response.body().data;
                            packageNameText.setText(mypackageModel.getPackage_name());
                            deadlineText.setText(mypackageModel.getDeadline());
                        }
                    }
                });
    }



}
