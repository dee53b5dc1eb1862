/*
 * Shows a fixed title, gives the header back button a finish action and wires a single button.
 * That button posts a BuyBookEvent on the default EventBus and then starts MyBookListActivity, so
 * registered subscribers receive the event before the list screen opens.
 */
package com.pelrotix.sharebook.my.mybooklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.messageevent.BuyBookEvent;
import com.pelrotix.sharebook.util.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class BuyBookSuccessActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {

    private Button myBooksButton;
    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_book_sucess_layout);
        initOrgView();
    }


    private void initOrgView() {


        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("购买成功");


        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // findView comes from BaseActivity, and the click is routed to this activity's onClick
        // switch.
        myBooksButton = findView(R.id.btn_temp0);
        myBooksButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_temp0:
                // The event is posted before the next screen starts, and this activity stays on
                // the back stack.
                EventBus.getDefault().post(new BuyBookEvent());
                Intent intent = new Intent(this, MyBookListActivity.class);
                startActivity(intent);

                break;
            default:
        }
    }

    /**
     * Both IWXAPIEventHandler callbacks are empty here.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }
}
