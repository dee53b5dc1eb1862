/*
 * Settings screen that routes every row and button through one onClick switch on the view id.
 * Three agreement rows and the about row open ServiceActivity with a title extra, one row clears
 * the CacheUtils cache, and one row opens the dialer. The logout button resets the stored login
 * values and opens HomeActivity. Views are bound once in onCreate via initView; onStart calls
 * initData, which does nothing.
 */
package com.pelrotix.sharebook.my.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CacheUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.home.HomeActivity;
import com.pelrotix.sharebook.home.ServiceActivity;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public;
    private Button logoutButton;
    private LinearLayout userAgreementLayout, depositNoteLayout, rechargeAgreementLayout, clearCacheLayout, aboutLayout, hotlineLayout;
    private TextView cacheSizeText, versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    private void initView() {
        logoutButton = findView(R.id.btn_temp0);
        logoutButton.setOnClickListener(this);
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("设置");
        cacheSizeText = findViewById(R.id.txt_temp3);
        clearCacheLayout = findView(R.id.ly_temp3);
        hotlineLayout = findView(R.id.ly_temp5);
        clearCacheLayout.setOnClickListener(this);
        hotlineLayout.setOnClickListener(this);
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setOnClickListener(this);
        // getCacheSize is in bytes, and dividing by 1024 twice gives megabytes, so 3,145,728 bytes
        // shows as 3.00M. The label is only set here and after clearing, so it is not recalculated
        // when the screen returns to the front.
        cacheSizeText.setText(String.format("%.2fM", CacheUtils.getInstance().getCacheSize() / 1024f / 1024f));
        userAgreementLayout = findViewById(R.id.ly_temp0);
        depositNoteLayout = findViewById(R.id.ly_temp1);
        rechargeAgreementLayout = findViewById(R.id.ly_temp2);
        aboutLayout = findViewById(R.id.ly_temp4);
        userAgreementLayout.setOnClickListener(this);
        depositNoteLayout.setOnClickListener(this);
        rechargeAgreementLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        versionText = findViewById(R.id.txt_temp6);
        // The label is the package versionName with a v in front.
        versionText.setText("v" + AppUtils.getAppVersionName());
    }


    private void initData() {


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_btn_showLeft_public:
                finish();
                break;
            case R.id.btn_temp0:
                // Logout overwrites the token with "0" and the deposit with "0.00" instead of
                // removing them, then opens HomeActivity. This activity is not finished, so it
                // stays on the back stack.
                SharedClass.putParam("api_token", "0", this);
                SharedClass.putParam("cash_pledge", "0.00", this);
                Intent mainIntent = new Intent(this, HomeActivity.class);
                startActivity(mainIntent);
                break;
            case R.id.ly_temp0:
                // The four ServiceActivity rows differ only in the title extra they pass.
                Intent intent = new Intent(this, ServiceActivity.class);
                intent.putExtra("title", "用户协议");
                startActivity(intent);
                break;
            case R.id.ly_temp1:
                Intent intent1 = new Intent(this, ServiceActivity.class);
                intent1.putExtra("title", "押金说明");
                startActivity(intent1);
                break;
            case R.id.ly_temp2:
                Intent intent2 = new Intent(this, ServiceActivity.class);
                intent2.putExtra("title", "充值协议");
                startActivity(intent2);
                break;
            case R.id.ly_temp3:
                // After clear, the size is read again rather than set to zero, so the label shows
                // whatever CacheUtils still reports.
                CacheUtils.getInstance().clear();
                cacheSizeText.setText(String.format("%.2fM", CacheUtils.getInstance().getCacheSize() / 1024f / 1024f));
                break;
            case R.id.ly_temp4:
                Intent intent4 = new Intent(this, ServiceActivity.class);
                intent4.putExtra("title", "关于我们");
                startActivity(intent4);
                break;
            case R.id.ly_temp5:
                // ACTION_DIAL only fills in the number in the dialer and needs no call permission;
                // the user still has to press call.
                Intent intent5 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400000000"));
                intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent5);
                break;
            default:
                break;
        }
    }
}
