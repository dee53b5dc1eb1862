/*
 * Login entry screen: it shows the shared header titled 登录 with a back button that closes the
 * screen, and one button that opens TelCheckActivity for phone login. The activity is itself that
 * button's click listener.
 */
package com.pelrotix.sharebook.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.util.BaseActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public;

    private Button phoneLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        initOrgView();
    }

    private void initOrgView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("登录");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phoneLoginButton = findView(R.id.btn_temp0);
        phoneLoginButton.setOnClickListener(this);
    }

    //TODO 监听要抽象
    @Override
    public void onClick(View v) {
        // Only btn_temp0 is handled; a click from any other view using this listener matches no
        // case and does nothing.
        switch (v.getId()) {
            case R.id.btn_temp0:
                Intent intent = new Intent(LoginActivity.this, TelCheckActivity.class);
                // finish() is not called, so this screen stays on the back stack and Back from
                // TelCheckActivity returns here.
                startActivity(intent);
                break;
        }
    }
}
