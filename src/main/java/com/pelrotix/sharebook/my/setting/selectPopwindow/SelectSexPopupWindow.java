/*
 * Passes the sex layout with its btn_man and btn_women ids to the shared popup constructor, so
 * that layout must also hold btn_cancel and pop_layout.
 */
package com.pelrotix.sharebook.my.setting.selectPopwindow;

import android.app.Activity;
import android.view.View.OnClickListener;

import com.pelrotix.sharebook.R;

/**
 * 个人资料页面选择性别的弹出框：男、女、取消，与 SelectPicPopupWindow 同形
 */
public class SelectSexPopupWindow extends SelectPicPopupWindow {

    public SelectSexPopupWindow(Activity context, OnClickListener itemsOnClick) {
        super(context, itemsOnClick, R.layout.change_sex_layout, R.id.btn_man, R.id.btn_women);
    }
}
