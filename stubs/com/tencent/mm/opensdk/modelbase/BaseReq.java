// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk) BaseReq: a request handed to IWXAPI.sendReq.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
    }
}
