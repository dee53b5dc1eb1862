/*
 * Builds a full-width popup that shows an image loaded by Glide from the URL held in
 * MyApplication. Taps on that image go to the caller's listener, and tapping the cancel image
 * dismisses the popup. All wiring happens in the constructor, so the caller only constructs it and
 * shows it.
 */
package com.pelrotix.sharebook.my.setting.selectPopwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pelrotix.sharebook.R;
import com.pelrotix.sharebook.util.MyApplication;
import com.bumptech.glide.Glide;

public class ActivityPopupWindow extends PopupWindow {
	private Button btn_pick_photo;
	private Button btn_take_photo;
	private ImageView btn_cancel;
	private View mMenuView;
	private ImageView popImageview;

	@SuppressLint("InflateParams")
	public ActivityPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_home_popview, null);
		btn_cancel = mMenuView.findViewById(R.id.btn_cancel);
		popImageview=mMenuView.findViewById(R.id.pop_imageview);
		// The URL is read once, when the popup is built, so a later change in MyApplication only
		// takes effect in a new popup. Glide loads asynchronously, so the image may appear after
		// the popup is already visible.
		Glide.with(context).load(MyApplication.getPopup_img_url()).into(popImageview);
		// 取消按钮
		btn_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		popImageview.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x90000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

}
