/*
 * OkGo callback that shows a spinner dialog while a request runs and parses the response through
 * JsonConvert. The target type is taken from the type argument of its concrete subclass.
 */
package com.pelrotix.sharebook.okgo.callback;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * ================================================
 * Description: 请求网络时显示进度对话框，返回结果用 JsonConvert 解析
 * ================================================
 * 只能以匿名子类使用，如 new DialogCallback<String>(this){...}：T 取自子类的泛型参数。
 */
public abstract class DialogCallback<T> extends AbsCallback<T> {

    private ProgressDialog dialog;

    /**
     * The dialog is built here, so the activity passed in must still be alive when the request
     * starts.
     */
    public DialogCallback(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("请求网络中...");
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        Type genType = getClass().getGenericSuperclass();
        // For new DialogCallback<LzyResponse>(this){...}, the generic superclass is
        // DialogCallback<LzyResponse>, so argument 0 is LzyResponse.
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        JsonConvert<T> convert = new JsonConvert<>(type);
        return convert.convertResponse(response);
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        // The dialog is shown only if it is not already up, so a second start does not show it
        // twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onFinish() {
        // 网络请求结束后关闭对话框
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
