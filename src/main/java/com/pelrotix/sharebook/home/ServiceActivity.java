/*
 * Displays one fixed information page, such as the user guide, terms or credit rules, in a WebView
 * under a header showing the caller's title. The title extra in the starting Intent both labels
 * the header and selects which page to load, and the back button just finishes the activity.
 */
package com.pelrotix.sharebook.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.util.BaseActivity;

public class ServiceActivity extends BaseActivity{
    private ImageButton head_btn_showLeft_public;
    private TextView head_textview_public;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        initView();
    }

    private void initView() {
        String title = getIntent().getStringExtra("title");
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText(title);
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.webView);
        // The title extra must be present, since each check calls equals on it; the titles are
        // distinct, so at most one branch loads a page and an unmatched title leaves the WebView
        // blank.
        if (title.equals("使用指南")) {
            webView.loadUrl("http://www.library-app.example/page/user-guide");
        }
        if (title.equals("关于我们")) {
            webView.loadUrl("http://www.library-app.example/page/about-us");
        }
        if (title.equals("用户协议")) {
            webView.loadUrl("http://www.library-app.example/page/user-agreement");
        }
        // Two different titles share the recharge agreement page, and the borrowing terms title
        // below reuses the user agreement page.
        if (title.equals("充值协议") || title.equals("付款协议")) {
            webView.loadUrl("http://www.library-app.example/page/recharge-agreement");
        }
        if (title.equals("押金说明")) {
            webView.loadUrl("http://www.library-app.example/page/deposit-description");
        }
        if (title.equals("借书服务条款")) {
            webView.loadUrl("http://www.library-app.example/page/user-agreement");
        }
        if (title.equals("信用分规则说明")) {
            webView.loadUrl("http://www.library-app.example/page/credit-rules");
        }

    }
}
