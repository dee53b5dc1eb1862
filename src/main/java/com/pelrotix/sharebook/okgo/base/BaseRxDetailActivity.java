package com.pelrotix.sharebook.okgo.base;

import android.app.Activity;

/**
 * FileName: BaseRxDetailActivity extends Activity
 * Description: 详情的抽象类
 */
public abstract class BaseRxDetailActivity extends Activity {
}
