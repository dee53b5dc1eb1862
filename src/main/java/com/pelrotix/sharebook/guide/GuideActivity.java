/*
 * Shows the guide layout and waits for its single start button, which opens HomeActivity and
 * closes the guide.
 */
package com.pelrotix.sharebook.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.home.HomeActivity;

/**
 * 首次启动引导页
 * LancherActivity 在打开本页之前已经写入 isFirstLanch="true"，这里不再记录。
 */
public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    private Button startButton; //立即体验

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
    }

    private void initView() {
        // btn_temp0 is the start button; onClick matches on this same id, so renaming it in the
        // layout means changing both places.
        startButton = findViewById(R.id.btn_temp0);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_temp0:
                Intent intent = new Intent(GuideActivity.this, HomeActivity.class);
                startActivity(intent);
                // finish removes the guide from the back stack, so pressing Back on the home
                // screen does not return here.
                finish();
                break;
        }
    }
}
