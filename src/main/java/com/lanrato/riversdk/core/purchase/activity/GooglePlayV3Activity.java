/*
 * Reads an API key, an IView class name and a PurchaseInfo from the launching Intent, then builds
 * the IView reflectively with this activity and a Bundle of those values. The IView is set as
 * content, and lifecycle callbacks, activity results and back presses are forwarded to it. init
 * must run before setContentView and iView.onCreate, because it is what assigns iView. An empty
 * API key finishes the activity and throws IllegalArgumentException; an empty class path logs a
 * warning and finishes.
 */
package com.lanrato.riversdk.core.purchase.activity;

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
 * Hosts an IView built by reflection from the class name in the intent and forwards lifecycle
 * calls to it.
 */
public class GooglePlayV3Activity extends BaseActivity {
	public static final String TAG = "GooglePlayV3Activity";

	/**
	 * Intent extra names; the launcher must use these exact keys, and the same names are reused in
	 * the Bundle given to the IView.
	 */
	public static final String GOOGLE_API_KEY = "GOOGLE_API_KEY";
	public static final String PURCHASEINFO = "PURCHASEINFO";
	public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";

	private IView iView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		init();

		setContentView(iView);

		iView.onCreate(this);
	}

	private void init(){
		String googleApiKey = getIntent().getStringExtra(GOOGLE_API_KEY);
		String classPath = getIntent().getStringExtra(IVIEW_CLASS_PATH);
		Serializable serializableExtra = getIntent().getSerializableExtra(PURCHASEINFO);

		// The null check avoids casting a missing extra; a Serializable of another type still
		// throws ClassCastException.
		PurchaseInfo purchaseInfo = serializableExtra == null ? null : (PurchaseInfo)serializableExtra;

		if(StringVerifyUtil.isEmpty(googleApiKey)){
			finish();
			throw new IllegalArgumentException("GOOGLE_API_KEY is null!");
		}

		// Carries the key and the purchase info to the IView under the same names as the Intent
		// extras; purchaseInfo may be null here.
		Bundle bundle = new Bundle();
		bundle.putString(GOOGLE_API_KEY, googleApiKey);
		bundle.putSerializable(PURCHASEINFO, purchaseInfo);

		if(StringVerifyUtil.isNotEmpty(classPath)){
			// Passes the parameter types Activity and Bundle with this activity and the bundle as
			// arguments; the result is cast to IView, so the named class must implement it.
			iView = (IView) ReflectUtil.getObject(classPath, new Class[]{Activity.class, Bundle.class}, new Object[]{this, bundle});
		}else {
			LogHelper.w(TAG, "the class path is empty!");
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each forwarder checks for null because init leaves iView null when the class path is
		// empty.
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

	@Override
	public void onBackPressed() {
		if(iView != null){
			iView.onBackPressed();
		}
	}
}
