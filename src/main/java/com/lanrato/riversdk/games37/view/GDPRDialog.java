/*
 * Shows a consent dialog that cannot be cancelled, with a web view that first loads the protocol
 * page. The right button first switches the title, text colour and web view to the privacy page. A
 * second press on the right button dismisses the dialog and sets a state of 0 through
 * Games37LoginDao. The left button opens an exit confirmation whose left button ends the process.
 * Every click reports a status through BusinessCallUtil: "0" for left, "1" for right, and empty
 * for any other view.
 */
package com.lanrato.riversdk.games37.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.utils.BusinessCallUtil;

import org.json.JSONObject;

/**
 * 游戏GDPR数据隐私提醒弹窗
 * 左按钮：拒绝，弹出退出确认框；右按钮：先切换到隐私政策，再次点击则同意并关闭
 * 每次点击都会上报用户的选择
 */
public class GDPRDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Page state for the right button: 1 while the first page shows, 2 after the switch to the
     * privacy page. It is never reset, so once it is 2 every further right press takes the
     * accept-and-dismiss branch.
     */
    private int disStatus = 1;

    /**
     * Kept because every later layout, view, style and drawable id is resolved by name against
     * this context.
     */
    private Context mContext;

    private LinearLayout dialogTitle;
    private TextView privacyTv;
    private WebView webView;

    public GDPRDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "d1_gdpr_dialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither back nor an outside tap can close the dialog, so the buttons are the only way
        // out.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        // Hides the navigation bar at creation. The listener below re-applies flags whenever
        // system UI visibility changes, for example when a touch brings the bar back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Picks one of two flag sets depending on whether the device runs API
                        // level 19 or later.
                        int uiOptions = Build.VERSION.SDK_INT >= 19 ? 0x00001706 : 0x00000707;

                        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    }
                });

        setContentView(ResourceUtils.getLayoutId(mContext, "d1_sdk_gdpr_dialog"));
        // The views only exist after setContentView, so these lookups must stay after it.
        webView = (WebView) findViewById(ResourceUtils.getResourceId(mContext, "gdpy_content"));
        dialogTitle = (LinearLayout) findViewById(ResourceUtils.getResourceId(mContext, "dialog_title"));
        privacyTv = (TextView) findViewById(ResourceUtils.getResourceId(mContext, "privacy_text"));
        findViewById(ResourceUtils.getResourceId(mContext, "dialog_btn_left")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(mContext, "dialog_btn_right")).setOnClickListener(this);

        // Colour 0 is fully transparent, so the dialog background shows behind the loaded page.
        webView.setBackgroundColor(0);

        webView.getSettings();

        initData();
    }

    private void initData() {
        webView.loadUrl("https://support.example/about/protocol");
    }

    @Override
    public void onClick(View v) {
        String gdprStatus = "";
        // Ids are resolved by name on each click and compared with the clicked view's id.
        if (ResourceUtils.getResourceId(mContext, "dialog_btn_left") == v.getId()) {
            gdprStatus = "0";
            // 创建并初始化 CustomDialog，传入自定义 style.
            CustomDialog exitDialog = new CustomDialog(mContext, ResourceUtils.getStyleId(mContext, "d1_gdpr_dialog"));
            exitDialog.showDialog(ResourceUtils.getLayoutId(mContext, "d1_exit_confirm_dialog"), new CustomDialog.ICustomDialog() {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    return false;
                }

                @Override
                public void showWindowDetail(Window w) {
                    // The confirmation's right button only closes the confirmation, which returns
                    // the user to the consent dialog.
                    Button mRightBtn = (Button) w.findViewById(ResourceUtils.getResourceId(mContext, "dialog_btn_right"));
                    mRightBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            exitDialog.dismissDialog();
                        }
                    });

                    Button mLeftBtn = (Button) w.findViewById(ResourceUtils.getResourceId(mContext, "dialog_btn_left"));
                    mLeftBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Terminates the whole process rather than just closing the dialog.
                            System.exit(0);
                        }
                    });
                }
            });
        } else if (ResourceUtils.getResourceId(mContext, "dialog_btn_right") == v.getId()) {
            gdprStatus = "1";
            // The first right press only swaps the title drawable and text colour and loads the
            // privacy page. It does not close the dialog.
            if (1 == disStatus) {
                dialogTitle.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "d1_sdk_gdpr_title2"));
                //Privacy Policy
                privacyTv.setTextColor(0xFFFFFFFF);
                webView.loadUrl("https://support.example/about/privacy");
                disStatus = 2;
            } else {
                // Dismisses only while showing, and then records state 0 whether or not the
                // dismiss ran.
                if(this.isShowing()) {
                    CommonUtils.dismissWithCheck(GDPRDialog.this);
                }
                Games37LoginDao.getInstance().setLTermState(mContext,0);
            }
        }

        // Runs after both branches. A left press therefore reports "0" before the user confirms or
        // cancels the exit, and a right press reports "1" on both the page switch and the final
        // accept. Results are ignored.
        BusinessCallUtil.reportGameGDPRStatus(mContext, gdprStatus, new ResultCallback<JSONObject>() {
            @Override
            public void onError(int error, String errorMsg) {
            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }

            @Override
            public void onSuccess(int code, JSONObject data) {
            }
        });
    }

}
