/*
 * Reads an IView class name and a PurchaseInfo from the launching Intent and builds the IView
 * reflectively with this activity and a Bundle holding the purchase info. The IView is set as
 * content, and lifecycle callbacks and activity results are forwarded to it. init must run before
 * setContentView and iView.onCreate because it assigns iView. An empty class path logs a warning
 * and finishes the activity.
 */
package com.lanrato.riversdk.core.purchase.huawei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.view.IView;

import java.io.Serializable;

/**
 * 第一方Android内购中转类
 *
 * Same host as GooglePlayV3Activity but without an API key, and with no onBackPressed
 * override, so back keeps the default behaviour.
 */
public class HuaweiPayActivity extends BaseActivity {
	public static final String TAG = "HuaweiPayActivity";

	public static final String PURCHASEINFO = "PURCHASEINFO";
	public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";

	private IView iView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		init();

		setContentView(iView);

		iView.onCreate(this);
	}

	private void init(){
		String classPath = getIntent().getStringExtra(IVIEW_CLASS_PATH);
		Serializable serializableExtra = getIntent().getSerializableExtra(PURCHASEINFO);

		// A missing extra gives null; a Serializable of another type throws ClassCastException.
		PurchaseInfo purchaseInfo = serializableExtra == null ? null : (PurchaseInfo)serializableExtra;

		Bundle bundle = new Bundle();
		// Only the purchase info is passed on, under the same key as the Intent extra, and it may
		// be null.
		bundle.putSerializable(PURCHASEINFO, purchaseInfo);

		if(StringVerifyUtil.isNotEmpty(classPath)){
			// Constructed from the parameter types Activity and Bundle; the result is cast to
			// IView, so the named class must implement it.
			iView = (IView) ReflectUtil.getObject(classPath, new Class[]{Activity.class, Bundle.class}, new Object[]{this, bundle});
		}else {
			LogHelper.w(TAG, "the class path is empty!");
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every forwarder checks for null because iView stays null when the class path is empty.
		if(iView != null){
			iView.onStart(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(iView != null){
			iView.onPause(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(iView != null){
			iView.onStop(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(iView != null){
			iView.onResume(this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(iView != null){
			iView.onRestart(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from activities started by the IView come back to this host first and are then
		// handed on to the IView.
		super.onActivityResult(requestCode, resultCode, data);
		if(iView != null){
			iView.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(iView != null){
			iView.onDestroy(this);
		}
	}

}
