/*
 * Receives the result WeChat returns after a payment and routes it by the pay source stored in
 * MyApplication. onCreate and onNewIntent both pass the incoming intent to the WeChat API, which
 * calls back onResp. An intent the API does not handle closes the screen at once. Each onResp call
 * finishes the activity, whatever the response.
 */
package com.pelrotix.sharebook.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelrotix.sharebook.deposit.PaySuccessActivity;
import com.pelrotix.sharebook.member.MemberPaySuccessActivity;
import com.pelrotix.sharebook.my.mybooklist.BuyBookSuccessActivity;
import com.pelrotix.sharebook.util.BaseActivity;
import com.pelrotix.sharebook.util.MyApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat delivers pay results here. MyApplication.getWxStr() says which screen paid, so a paid result
 * opens that screen's success page: "yj" deposit, "hy" membership, "ms" book purchase; "chongzhi"
 * (recharge) and "js" (checkout) just go back. Anything else than paid toasts "支付失败".
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api must exist before handleIntent runs; onNewIntent relies on this field having
        // been set here.
        api = WXAPIFactory.createWXAPI(this, wxAppId, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when the existing instance is
        // reused instead of recreated.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    /**
     * Requests from WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // A response of another type skips to finish with no toast and no navigation.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 means paid. Any other code, including a user cancel, goes to the failure
            // toast.
            if (resp.errCode == 0) {
                String wxStr = MyApplication.getWxStr();
                Intent intent = null;
                if ("yj".equals(wxStr)) {
                    intent = new Intent(this, PaySuccessActivity.class);
                } else if ("hy".equals(wxStr)) {
                    intent = new Intent(this, MemberPaySuccessActivity.class);
                } else if ("ms".equals(wxStr)) {
                    intent = new Intent(this, BuyBookSuccessActivity.class);
                }
                // If wxStr is null or matches none of the three sources, no screen is started and
                // the activity just closes.
                if (intent != null) {
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
        // The finish runs on every path, so the screen never stays open after a response.
        finish();
    }
}
