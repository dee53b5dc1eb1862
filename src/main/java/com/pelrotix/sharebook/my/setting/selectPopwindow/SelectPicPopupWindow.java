/*
 * Bottom popup built from an inflated layout with two option buttons and a cancel button. The
 * options forward clicks to the caller's listener, while cancel, or a touch released above the
 * panel, closes the popup. Subclasses pass their own layout and option ids to the protected
 * constructor.
 */
package com.pelrotix.sharebook.my.setting.selectPopwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelrotix.sharebook.R;

public class SelectPicPopupWindow extends PopupWindow {

    private View mMenuView;
    private Button btn_option0, btn_option1, btn_cancel;

    public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
        // The photo layout with its take and pick buttons supplies the default pair of options.
        this(context, itemsOnClick, R.layout.change_pic_layout, R.id.btn_take_photo, R.id.btn_pick_photo);
    }

    /**
     * 底部弹出框：layout 中的两个选项按钮交给 itemsOnClick，btn_cancel 关闭
     */
    @SuppressLint("InflateParams")
    protected SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick, int layout, int option0, int option1) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the window's own width and height, set below, decide its size.
        mMenuView = inflater.inflate(layout, null);
        btn_option0 = mMenuView.findViewById(option0);
        btn_option1 = mMenuView.findViewById(option1);
        // The cancel id is fixed, so every layout passed in must contain btn_cancel and
        // pop_layout, or the listener setup and touch handling meet a null view.
        btn_cancel = mMenuView.findViewById(R.id.btn_cancel);
        // 取消按钮
        btn_cancel.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });
        // 设置按钮监听
        btn_option0.setOnClickListener(itemsOnClick);
        // Both options share one listener, so the caller tells them apart by the clicked view's
        // id.
        btn_option1.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x50000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Example: if pop_layout's top is 600 and a finger lifts at y 400, the popup
                // closes; lifting at y 700 keeps it open.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the popup view.
                return true;
            }
        });

    }

}
