// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk) WXAPIFactory, WeChat pay being a billing service
// that can't be had here. The IWXAPI it makes says WeChat is installed and supports the API. sendReq(PayReq)
// answers as WeChat would: it starts the activity <context package>.wxapi.WXPayEntryActivity with an Intent
// carrying a PayResp, which that activity's handleIntent(intent, handler) reads back and passes to onResp.
// The answer is a payment the user cancelled (errCode -2) unless a test has called setPaidForTests(true)
// (test code only), in which case it is a payment made (errCode 0).
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static volatile boolean paidForTests;

    private WXAPIFactory() {
    }

    /** For tests only: whether the next payments are made (true) or cancelled by the user (false, the default). */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    private static final class WXApi implements IWXAPI {
        private static final String KEY_COMMAND_TYPE = "_wxapi_command_type";

        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = paidForTests ? 0 : -2;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);

            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.putExtras(bundle);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            Bundle extras = intent.getExtras();
            if (extras == null || extras.getInt(KEY_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            handler.onResp(new PayResp(extras));
            return true;
        }
    }
}
