/*
 * Builds a full-width popup that shows tips text rendered from HTML and a card image loaded by
 * Glide from the given URL. Taps on the refund button and on the image go to the caller's
 * listener. The cancel button and any finger lift elsewhere on the content view dismiss the popup.
 * Everything is wired in the constructor; the caller only has to show it.
 */
package com.pelrotix.sharebook.my.setting.selectPopwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrotix.sharebook.R;
import com.bumptech.glide.Glide;

public class RefundPopupWindow extends PopupWindow {
	private Button refundButton, cancelButton;
	private View mMenuView;
	private ImageView popImageview;
	private TextView tip_txt;

	@SuppressLint("InflateParams")
	public RefundPopupWindow(Activity context, OnClickListener itemsOnClick,
							 String membercard, String tips) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_refund_pop, null);
		tip_txt = mMenuView.findViewById(R.id.tip_txt);
		// Html.fromHtml turns the tips markup into styled text, so tags render as formatting
		// instead of appearing literally.
		tip_txt.setText(Html.fromHtml(tips));
		popImageview = mMenuView.findViewById(R.id.pop_imageview);
		Glide.with(context).load(membercard).into(popImageview);
		refundButton = mMenuView.findViewById(R.id.button0);
		cancelButton = mMenuView.findViewById(R.id.button1);
		// 取消按钮
		cancelButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		refundButton.setOnClickListener(itemsOnClick);
		// One listener serves both the refund button and the image, so its onClick must branch on
		// the view id (R.id.button0 or R.id.pop_imageview) to tell them apart.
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
		// mMenuView添加OnTouchListener监听，触屏抬起时销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("unused")
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Touches consumed by the clickable children never reach this listener, so this
				// closes the popup when the finger lifts over any other part of the content view.
				// Returning true consumes the event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});

	}

}
