package com.pelrotix.sharebook.my.setting.selectPopwindow;

import android.app.Activity;
import android.view.View.OnClickListener;

/**
 * 报修页面选择照片的弹出框：拍照、从相册选择、取消，与 SelectPicPopupWindow 相同
 */
public class SelectPicPopupWindow2 extends SelectPicPopupWindow {

    public SelectPicPopupWindow2(Activity context, OnClickListener itemsOnClick) {
        super(context, itemsOnClick);
    }
}
