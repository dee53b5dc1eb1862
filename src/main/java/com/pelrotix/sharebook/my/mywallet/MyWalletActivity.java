/*
 * Wallet screen. Each onStart fetches the wallet as raw JSON, keeps its "data" object in the
 * object field, and uses it to fill the three balances, the deposit tip, the member card image and
 * labels, and the enabled state of the member, recharge and member-rights buttons. Clicks go
 * through one onClick switch, and the tip click reads the stored object to choose between paying a
 * deposit and opening the refund dialog. The dialog calls initRefund, which on success resets the
 * saved cash_pledge and reloads through initData. Throughout, a cash_pledge string of exactly
 * "0.00" means no deposit has been paid.
 */
package com.pelrotix.sharebook.my.mywallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.deposit.CashPledgeActivity;
import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.member.MemberRegActivity;
import com.pelrotix.sharebook.member.MemberRightsActivity;
import com.pelrotix.sharebook.my.mywallet.tradeDetail.TradeDetailActivity;
import com.pelrotix.sharebook.okgo.callback.DialogCallback;
import com.pelrotix.sharebook.servicemodel.LzyResponse;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.SharedClass;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton head_btn_showLeft_public;
    private TextView recharge_balance,tip;
    private TextView present_balance,pay_cash_pledge_tip;
    private TextView total_balance,packageNameText,remainingDaysText
            ,cardRemainingLabel,cardNameText,validityLabel;
    private ImageView card_image;
    private Button rechargeButton,memberRightsButton;
    private TextView textview_right;
    /**
     * Holds the "data" object from the last status 200 wallet reply. It is null until the first
     * such reply, and onClick checks for null before reading it. Later replies with other codes
     * leave the previous value in place.
     */
    private JSONObject object;
    private Button member_btn;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initView();

    }

    /**
     * Loading here instead of in onCreate refetches the wallet every time the screen becomes
     * visible again, for example after coming back from the deposit, purchase or recharge screens
     * it opens.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    private void initView() {
        textview_right = findViewById(R.id.textview_right);
        textview_right.setOnClickListener(this);
        head_btn_showLeft_public = findViewById(R.id.head_btn_showLeft_public);
        head_btn_showLeft_public.setOnClickListener(this);
        member_btn = findViewById(R.id.member_btn);
        member_btn.setOnClickListener(this);
        recharge_balance = findViewById(R.id.recharge_balance);
        present_balance = findViewById(R.id.present_balance);
        total_balance = findViewById(R.id.total_balance);
        tip = findViewById(R.id.tip);
        tip.setOnClickListener(this);
        card_image = findViewById(R.id.card_image);
        rechargeButton = findViewById(R.id.btn_temp0);
        rechargeButton.setOnClickListener(this);
        pay_cash_pledge_tip = findViewById(R.id.pay_cash_pledge_tip);

        // packageNameText and cardNameText are both looked up with R.id.tip_temp, so they are the
        // same view. The package name set later is shown or hidden by the visibility calls made on
        // cardNameText. remainingDaysText is likewise looked up twice with R.id.timp_temp2.
        packageNameText = findView(R.id.tip_temp);
        remainingDaysText = findView(R.id.timp_temp2);
        memberRightsButton = findViewById(R.id.btn_temp1);
        memberRightsButton.setOnClickListener(this);

        cardNameText = findViewById(R.id.tip_temp);
        validityLabel = findViewById(R.id.tip_temp2);
        remainingDaysText = findViewById(R.id.timp_temp2);
        cardRemainingLabel = findViewById(R.id.timp_temp3);
    }

    /**
     * The body is requested as a String and parsed by hand with org.json. Any missing key makes a
     * get* call throw JSONException, which is caught below, so every view update after the failing
     * read is skipped.
     */
    private void initData() {
        OkGo.<String>get("https://www.readpool.example/api/v1.1.0/my/wallets")
                .tag(this)
                .params("api_token", SharedClass.getParam("api_token",this))
                .execute(new DialogCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // getInt throws if status_code is absent, which also ends in the
                            // catch. Codes other than 200 and 401 are ignored.
                            if(jsonObject.getInt("status_code")==200){
                                object = jsonObject.getJSONObject("data");
                                // Each balance is shown as the server's string with a yuan sign in
                                // front, without reformatting. For example, "12.50" becomes
                                // "¥12.50".
                                recharge_balance.setText("¥"+object.getJSONObject("wallet_info").getString("recharge_balance"));
                                present_balance.setText("¥"+object.getJSONObject("wallet_info").getString("present_balance"));
                                total_balance.setText("¥"+object.getJSONObject("wallet_info").getString("total_balance"));

                                tip.setText(object.getJSONObject("wallet_info").getString("tip"));

                                pay_cash_pledge_tip.setText(object.getJSONObject("wallet_info").getString("pay_cash_pledge_tip"));

                                // Deposit paid means any cash_pledge other than the exact string
                                // "0.00", so "0" and "50.00" both count. In that case the tip
                                // becomes a disabled grey label with the security icon and the
                                // member-rights button appears. Otherwise the tip is a green,
                                // clickable prompt and member rights are hidden.
                                if(!object.getJSONObject("wallet_info").getString("cash_pledge").equals("0.00")){
                                    tip.setBackgroundColor(Color.WHITE);
                                    tip.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.security_material),null,null,null);
                                    tip.setTextColor(getResources().getColor(R.color.custom_gray));
                                    tip.setEnabled(false);
                                    memberRightsButton.setVisibility(View.VISIBLE);

                                }else{
                                    tip.setBackgroundColor(getResources().getColor(R.color.custom_green));
                                    tip.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.security_material_white),null,null,null);
                                    tip.setTextColor(Color.WHITE);
                                    tip.setEnabled(true);
                                    memberRightsButton.setVisibility(View.GONE);
                                }
                                //membercard
                                String imgUrl;
                                // optJSONObject returns null both when package_info is absent and
                                // when it is not an object, such as JSON null. Either case is
                                // treated as having no package, and the card image falls back to
                                // wallet_info.member_card. Example: cash_pledge "30.00" with no
                                // package_info gives the member_card image, an enabled buy button,
                                // hidden card labels, a hidden pay-deposit hint and an enabled
                                // recharge button.
                                if(object.optJSONObject("package_info") == null){
                                    imgUrl = object.getJSONObject("wallet_info").getString("member_card");
                                    member_btn.setText("购买");
                                    //无会员卡时,会员时间和 卡名称 隐藏
                                    cardNameText.setVisibility(View.INVISIBLE);
                                    validityLabel.setVisibility(View.INVISIBLE);
                                    remainingDaysText.setVisibility(View.INVISIBLE);
                                    cardRemainingLabel.setVisibility(View.INVISIBLE);

                                    // Without a package, the buy button is enabled only once a
                                    // deposit exists. When cash_pledge is "0.00" it is greyed out
                                    // and cannot be tapped.
                                    if(!object.getJSONObject("wallet_info").getString("cash_pledge").equals("0.00")){
                                        member_btn.setEnabled(true);
                                        member_btn.setTextColor(Color.WHITE);
                                        member_btn.setBackground
                                                (getResources().getDrawable(R.drawable.temp_sharp5));
                                    }else{
                                        member_btn.setEnabled(false);
                                        member_btn.setTextColor(Color.WHITE);
                                        member_btn.setBackground(getResources().getDrawable(R.drawable.sharp_gray5));
                                    }
                                }else {
                                    //有套餐时
                                    packageNameText.setText(
                                            object.getJSONObject("package_info").getString("package_name")
                                    );
                                    //剩余天数
                                    remainingDaysText.setText(
                                            object.getJSONObject("package_info").getString("remainder_days")+"天");
                                    //卡名 会员卡剩余
                                    LogUtils.v(
                                            object.getJSONObject("package_info").optString("package_name")
                                    );

                                    // Example: package_name "Gold" with remainder_days "12" shows
                                    // "12天" in the days view and "Gold卡剩余" here.
                                    cardRemainingLabel.setText(
                                            object.getJSONObject("package_info").optString("package_name")+"卡剩余"
                                    );
                                    // Both branches set the package image, the renew label and all
                                    // four card views. They differ only in the button: it is
                                    // enabled with white text when a deposit is paid, and disabled
                                    // with grey text when cash_pledge is "0.00".
                                    if(!object.getJSONObject("wallet_info").getString("cash_pledge").equals("0.00")){
                                        imgUrl = object.getJSONObject("package_info").getString("package_img");
                                        member_btn.setText("续费");
                                        cardNameText.setVisibility(View.VISIBLE);
                                        validityLabel.setVisibility(View.VISIBLE);
                                        remainingDaysText.setVisibility(View.VISIBLE);
                                        cardRemainingLabel.setVisibility(View.VISIBLE);

                                        member_btn.setEnabled(true);
                                        member_btn.setTextColor(Color.WHITE);
                                        member_btn.setBackground
                                                (getResources().getDrawable(R.drawable.temp_sharp5));
                                    }else{
                                        imgUrl = object.getJSONObject("package_info").getString("package_img");
                                        member_btn.setText("续费");
                                        cardNameText.setVisibility(View.VISIBLE);
                                        validityLabel.setVisibility(View.VISIBLE);
                                        remainingDaysText.setVisibility(View.VISIBLE);
                                        cardRemainingLabel.setVisibility(View.VISIBLE);

                                        member_btn.setEnabled(false);
                                        member_btn.setTextColor(getResources().getColor(R.color.custom_gray));
                                        member_btn.setBackground
                                                (getResources().getDrawable(R.drawable.sharp_gray5));
                                    }
                                }



                                // The pay-deposit hint shows only while no deposit is recorded.
                                if(!object.getJSONObject("wallet_info").getString("cash_pledge").equals("0.00")){
                                    pay_cash_pledge_tip.setVisibility(View.GONE);
                                }else{
                                    pay_cash_pledge_tip.setVisibility(View.VISIBLE);
                                }
                                // imgUrl is set on every path above: package_img when a package
                                // exists, otherwise wallet_info.member_card.
                                Glide.with(MyWalletActivity.this).
                                        load(imgUrl).into(card_image);
                                //如果没有交押金则 充值规则点不了
                                if(object.getJSONObject("wallet_info").getString("cash_pledge").equals("0.00")){
                                    rechargeButton.setEnabled(false);
                                    rechargeButton.setTextColor
                                            (getResources().getColor(R.color.custom_gray));
                                    rechargeButton.setBackground
                                            (getResources().getDrawable(R.drawable.sharp_gray5));
                                }else{
                                    rechargeButton.setEnabled(true);
                                    rechargeButton.setBackground
                                            (getResources().getDrawable(R.drawable.temp_sharp5));
                                    rechargeButton.setTextColor(Color.WHITE);
                                }


                            }else if(jsonObject.getInt("status_code")==401
                                    ){
                                // Status 401 treats the session as invalid. The saved token is
                                // overwritten with "0", the saved deposit is reset to "0.00", and
                                // the phone check screen opens. This activity is not finished, so
                                // onStart runs initData again when the user comes back to it.
                                SharedClass.putParam("api_token","0",MyWalletActivity.this);
                                SharedClass.putParam("cash_pledge","0.00",MyWalletActivity.this);
                                startActivity(new Intent(MyWalletActivity.this, TelCheckActivity.class));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_btn_showLeft_public:
                finish();
                break;
            case R.id.member_btn:
                startActivity(new Intent(MyWalletActivity.this, MemberRegActivity.class));
                break;
            case R.id.textview_right:
                startActivity(new Intent(MyWalletActivity.this, TradeDetailActivity.class));
                break;

            case R.id.tip:
                // The choice reads the cached object rather than SharedClass, so it reflects the
                // last successful wallet load.
                if(object == null){
                    break;
                }
                try {
                    if(object.getJSONObject("wallet_info").getString("cash_pledge").equals("0.00")){
                        Intent intent = new Intent(MyWalletActivity.this, CashPledgeActivity.class);
                        // The extra uses "yjflag" as both its key and its value.
                        intent.putExtra("yjflag","yjflag");
                        startActivity(intent);
                    }else {
                        // A deposit is already paid, so the refund dialog is offered instead.
                        cashPledge();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_temp0:
                // This case always starts the activity. Only the enabled flag set in initData
                // keeps the button from firing while no deposit exists.
                startActivity(new Intent(MyWalletActivity.this, RechargeRulesActivity.class));
                break;
            case R.id.btn_temp1:
                startActivity(new Intent(MyWalletActivity.this, MemberRightsActivity.class));
                break;
        }
    }


    /**
     * Builds and shows a refund confirmation dialog from change_cashpledge_layout. The keep button
     * only dismisses it. The refund button starts initRefund and dismisses at once, without
     * waiting for the request to finish.
     */
    private void cashPledge() {

        //LayoutInflater的作用：对于一个没有被载入或者想要动态载入的界面
        //就需要使用LayoutInflater.inflate()来载入

        LayoutInflater inflater = getLayoutInflater();
        //把change_cashpledge_layout中的控件定义在View中
        View layout = inflater.inflate(R.layout.change_cashpledge_layout,
                findViewById(R.id.dialog1));
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dlg = builder.create();
        // The dialog is created before its view and buttons are attached. This works because
        // nothing is displayed until dlg.show() is called.
        dlg.setView(layout);

        EditText text = layout.findViewById(R.id.edit_temp0);
        dlg.setButton2("留下", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                dlg.dismiss();
            }
        });
        dlg.setButton("退押金", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                initRefund();
                dlg.dismiss();
            }
        });
        dlg.show();

    }

    /**
     * Posts a refund request with the token and trade_type "APP". On 200, the saved cash_pledge
     * becomes "0.00" and initData reloads, so the buttons and hints switch to the no-deposit
     * state. On 1003, it shows the response message and opens CheckOutActivity. Other codes cause
     * no visible change.
     */
    private void initRefund(){
        OkGo.<LzyResponse>post("https://www.readpool.example/api/v1.1.0/my/cash_pledge/refund")
                .tag(this)
                .params("api_token",SharedClass.getParam("api_token", this))
                .params("trade_type","APP")
                .execute(new DialogCallback<LzyResponse>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        if(response.body().status_code ==200){
                            SharedClass.putParam("cash_pledge","0.00",MyWalletActivity.this);
                            initData();
                        }else if(response.body().status_code ==1003){
                            Toast.makeText(MyWalletActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(MyWalletActivity.this, CheckOutActivity.class));
                        }
                    }
                });
    }
}
