/*
 * Feedback screen with a title bar whose back button closes the screen, a text box, and a submit
 * button. Pressing submit posts the box contents with the stored api_token. A status_code of 200
 * shows a success toast and closes the screen. Any other status, or a body that fails to parse,
 * leaves the user on the screen with no message.
 */
package com.pelrotix.sharebook.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.EmptyUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitActivity extends BaseActivity implements View.OnClickListener{
    private TextView head_textview_public;
    private ImageButton head_btn_showLeft_public;
    private EditText feedbackEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit);
        initView();
    }

    private void initView(){
        head_textview_public = findViewById(R.id.head_textview_public);
        head_textview_public.setText("我要吐槽");
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        // The shared header's left button is hidden unless shown here; it is wired to finish().
        head_btn_showLeft_public.setVisibility(View.VISIBLE);
        head_btn_showLeft_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        feedbackEdit = findView(R.id.edit_temp0);
        // The watcher fires only on text changes, so the submit button's state before the first
        // edit comes from the layout.
        feedbackEdit.addTextChangedListener(watcher);
        submitButton = findView(R.id.btn_temp1);
        submitButton.setOnClickListener(this);
    }

    private void initData(){
        // Posts the text as it is when submit is pressed, together with the api_token read from
        // SharedClass.
        OkGo.<String>post("https://www.app-server.example/api/v1.1.0/feedbacks")
                .tag(this)
                .params("content",feedbackEdit.getText().toString())
                .params("api_token", SharedClass.getParam("api_token",this))
                .execute(new DialogCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int status_code = jsonObject.getInt("status_code");
                            // Only 200 closes the screen; other codes are ignored without
                            // feedback.
                            if (status_code == 200){
                                Toast.makeText(CommitActivity.this,"吐槽成功。",Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the submit button is handled; clicks with any other id do nothing.
            case R.id.btn_temp1:
                initData();
                break;
        }
    }

    /**
     * Re-checks feedbackEdit after every change and enables submit only while it holds text;
     * deleting the last character disables the button again.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // 当编辑框有字符的时候进行操作，否则不操作
            if (!EmptyUtils.isEmpty(feedbackEdit.getText())) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    };
}
