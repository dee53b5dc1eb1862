/*
 * Builds a full-width menu popup with four option rows and a close image, and sends taps on all
 * five to one caller-supplied listener. The caller decides what each tap does, including
 * dismissing, by checking the view id. The popup dismisses itself only when a finger lifts above
 * the R.id.pop_layout panel.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelrotix.sharebook.R;

public class SelectUpPopupWindow extends PopupWindow {

    private View mMenuView;
    private LinearLayout bookReportLayout, cabinetReportLayout, complaintLayout, servicePhoneLayout;
    private ImageView dissmiss_imgbtn;

    @SuppressLint("InflateParams")
    public SelectUpPopupWindow(Activity context, OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.change_up_layout, null);
        bookReportLayout = mMenuView.findViewById(R.id.lin_temp0);
        cabinetReportLayout = mMenuView.findViewById(R.id.lin_temp1);
        complaintLayout = mMenuView.findViewById(R.id.lin_temp2);
        servicePhoneLayout = mMenuView.findViewById(R.id.lin_temp3);
        dissmiss_imgbtn = mMenuView.findViewById(R.id.dissmiss_imgbtn);


        // 设置按钮监听
        bookReportLayout.setOnClickListener(itemsOnClick);
        cabinetReportLayout.setOnClickListener(itemsOnClick);
        complaintLayout.setOnClickListener(itemsOnClick);
        servicePhoneLayout.setOnClickListener(itemsOnClick);
        // The close image goes to the caller's listener rather than calling dismiss here, so the
        // caller has to dismiss when it sees R.id.dissmiss_imgbtn.
        dissmiss_imgbtn.setOnClickListener(itemsOnClick);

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

                // getTop gives the panel's top edge in the content view's coordinates, the same
                // space as event.getY. A smaller y therefore means the finger lifted in the strip
                // above the panel. For example, with top 300, y 120 dismisses but y 450 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

}
