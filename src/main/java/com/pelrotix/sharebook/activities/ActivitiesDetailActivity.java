/*
 * Displays, in an in-app WebView, the page whose URL arrives in the "link" extra that
 * ActivitiesActivity supplies for the tapped item; the header back button finishes the screen.
 */
package com.pelrotix.sharebook.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.util.BaseActivity;

public class ActivitiesDetailActivity extends BaseActivity {

    private TextView head_textview_public;

    private ImageButton head_btn_showLeft_public;

    private TextView txt_temp0;

    private TextView txt_temp1;

    private TextView txt_temp2;

    private TextView txt_temp3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_detail);
        initView();
    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("活动详情");

        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps pages opened from links inside this WebView instead of
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled so script-driven pages can render and run.
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("link"));
    }

}
