/*
 * Displays one message in full. The message's hashId comes from the launching intent, is used to
 * request that message's detail with the stored api_token, and on status 200 the title, summary,
 * message body and creation time are copied into four text views. The header's back button simply
 * finishes the activity.
 */
package com.pelrotix.sharebook.my.messagecenter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterDetailActivity extends BaseActivity {


    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;

    private RecyclerView list_temp0;
    private String hashId;
    private TextView titleText;
    private TextView summaryText;
    private TextView messageText;
    private TextView timeText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center_detail);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The extra is read and the request sent in onStart rather than onCreate. Every return to
        // the foreground therefore re-fetches the detail, and the views set up in onCreate are
        // always ready before the callback arrives.
        hashId = getIntent().getStringExtra("hashId");
        initData();
    }

    private void initData() {
        OkGo.<String>get("https://www.lending.example/api/v1.1.0/my/messages/" + hashId + "/detail")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token", this))
                .execute(new DialogCallback<String>(this) {

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Only status 200 fills the views. If the data object lacks one of the
                            // keys, getString throws, and the fields set before it keep their new
                            // text while the rest stay unchanged. For example, a missing "message"
                            // leaves the title and summary updated but the body and time as
                            // before.
                            if (jsonObject.getInt("status_code") == 200) {
                                titleText.setText(jsonObject.getJSONObject("data").getString("title"));
                                summaryText.setText(jsonObject.getJSONObject("data").getString("summary"));
                                messageText.setText(jsonObject.getJSONObject("data").getString("message"));
                                timeText.setText(jsonObject.getJSONObject("data").getString("created_at"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("消息详情");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // txt_temp0 to txt_temp3 receive the title, summary, message and created_at values, in
        // that order.
        titleText = findViewById(R.id.txt_temp0);
        summaryText = findViewById(R.id.txt_temp1);
        messageText = findViewById(R.id.txt_temp2);
        timeText = findViewById(R.id.txt_temp3);
    }


}
