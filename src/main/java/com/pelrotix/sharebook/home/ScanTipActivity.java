/*
 * Shows a tips screen with two actions: a register button that opens member registration and a
 * scan button that opens the home scanner. Scanning is gated twice, first on the stored api_token
 * and then on the camera permission. The first check sends a user without a usable token to phone
 * verification instead. For the second, ScanTipActivityPermissionsDispatcher checks or requests
 * the permission before calling scan(). When the permission dialog returns,
 * onRequestPermissionsResult hands the result to the dispatcher, which calls scan() if it was
 * granted.
 */
package com.pelrotix.sharebook.home;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.member.MemberRegActivity;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ScanTipActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public;
    private Button registerButton;
    private Button scanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_tip);
        initOrgView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_temp0://注册按钮
                Intent intent = new Intent(ScanTipActivity.this, MemberRegActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_temp1://扫一扫按钮
                // A token shorter than three characters counts as logged out; WishActivity stores
                // "0" on a 401, so after that reset this branch sends the user to phone
                // verification.
                if (SharedClass.getParam("api_token", ScanTipActivity.this).length() < 3) {
                    startActivity(new Intent(this, TelCheckActivity.class));
                } else {
                    // Starts the scanner at once if the camera permission is held, otherwise asks
                    // for it and relies on onRequestPermissionsResult to finish the job.
                    ScanTipActivityPermissionsDispatcher.scanWithCheck(this);
                }
                break;
        }
    }

    private void initOrgView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("温馨提示");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        registerButton = findView(R.id.btn_temp0);
        registerButton.setOnClickListener(this);
        scanButton = findView(R.id.btn_temp1);
        scanButton.setOnClickListener(this);
    }

    /**
     * Package-private rather than private because the dispatcher in the same package calls it
     * directly; both of its callers reach it only after the camera permission is confirmed.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void scan() {
        Intent intent_scan = new Intent(ScanTipActivity.this, HomeScanActivity.class);
        intent_scan.putExtra("scanFlag","home");
        startActivity(intent_scan);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ScanTipActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
