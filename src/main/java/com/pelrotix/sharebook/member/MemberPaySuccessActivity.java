/*
 * Confirmation screen after a membership payment. It shows the shared header titled 支付成功, whose
 * back button closes the screen, and a button that opens HomeActivity. The activity is itself that
 * button's click listener.
 */
package com.pelrotix.sharebook.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.home.HomeActivity;
import com.pelrotix.sharebook.util.BaseActivity;

public class MemberPaySuccessActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public;

    private Button homeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_pay_success);
        initOrgView();
    }

    private void initOrgView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("支付成功");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        homeButton = findView(R.id.btn_temp0);
        homeButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only btn_temp0 is handled; clicks from other views using this listener match no case and
        // do nothing.
        switch (v.getId()) {
            case R.id.btn_temp0:
                // No intent flags are set and the screen is not finished, so HomeActivity is
                // pushed on top and this screen stays beneath it on the back stack.
                Intent intent = new Intent(MemberPaySuccessActivity.this, HomeActivity.class);
                startActivity(intent);
                break;
        }
    }
}
