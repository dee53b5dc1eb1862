/*
 * Base screen that tints the status bar when it is created and offers a typed view lookup for
 * subclasses.
 */
package com.pelrotix.sharebook.util;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelrotix.sharebook.R;

/**
 * FileName: BaseActivity
 * Description: 页面的基类：状态栏颜色、findView、微信 AppId
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 微信开放平台的 AppId。微信支付在这里是替身，不需要真实的 AppId。
     */
    public static final String wxAppId = "wx0000000000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tint runs right after super.onCreate, so an override of initSystemBarTint takes
        // effect on every subclass.
        initSystemBarTint();
    }

    /**
     * 状态栏颜色，子类可以重写。
     */
    protected void initSystemBarTint() {
        // setStatusBarColor exists only from Lollipop (API 21), so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.barcolor));
        }
    }

    public <T extends View> T findView(int id) {
        // T is inferred from the assignment, so callers need no cast, and a wrong type fails with
        // ClassCastException.
        return findViewById(id);
    }
}
