/*
 * Shows a three-button dialog after a delivery request has failed and routes the user's choice to
 * OnContactServiceAction. Retry sends the stored ResupplyPurchaseInfo again through DoRequestUtil,
 * with a loading dialog. Contact service, cancel, back and a failed retry each save the request
 * through writePurchaseInfoInFile first and then call their callback. The singleton holds no
 * state, so each dialog depends only on the activity, info and callback passed in.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Offers the user to send a delivery request that did not get through once more. A request that
 * stays undelivered is written to a file in the app's files folder ("resupply/<requestId>").
 */
public class ResupplyManager {

    public static final String TAG = "ResupplyManager";

    private static final String RESUPPLY_DIR = "resupply";

    /**
     * volatile keeps the unlocked first check in getInstance from seeing a partly built object.
     */
    private static volatile ResupplyManager instance;

    private ResupplyManager() {
    }

    public static ResupplyManager getInstance() {
        if (instance == null) {
            synchronized (ResupplyManager.class) {
                if (instance == null) {
                    instance = new ResupplyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Retry posts the saved request again and hands the server's answer to onResupplySuccess, or
     * the error to onResupplyFailure; contact service and cancel (also back) end the dialog with
     * their own callbacks. Every ending but an answer keeps the request in its file.
     */
    public void showPurchaseResupplyDialog(final Activity activity, final ResupplyPurchaseInfo info,
                                           final OnContactServiceAction callback) {
        // The message and the retry and contact labels are looked up by resource name each time
        // the dialog is shown.
        new AlertDialog.Builder(activity)
                .setMessage(ResourceUtils.getStringId(activity, "r1_network_error"))
                .setPositiveButton(ResourceUtils.getStringId(activity, "r1_resupply_retry"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No file is written before retrying; resupply writes one only if
                                // this retry fails.
                                resupply(activity, info, callback);
                            }
                        })
                .setNeutralButton(ResourceUtils.getStringId(activity, "r1_contact_service"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The file is written before onContactService, so it already
                                // exists when the callback runs.
                                writePurchaseInfoInFile(activity.getApplicationContext(), info);
                                callback.onContactService();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel() rather than dismiss() makes the OnCancelListener below
                                // run, so this button and the back key share one path.
                                dialog.cancel();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        writePurchaseInfoInFile(activity.getApplicationContext(), info);
                        callback.onResupplyCancel();
                    }
                })
                .show();
    }

    private void resupply(final Activity activity, final ResupplyPurchaseInfo info,
                          final OnContactServiceAction callback) {
        // isShowLoading is true, so a progress dialog covers the activity until the answer arrives
        // on the main thread.
        DoRequestUtil.getInstance().doPostRequest(activity, info.getUrl(), info.getRequestEntity(), true,
                new NetCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        // Any body that parses as a JSON object counts as success here, whatever
                        // its contents, and nothing is written to file.
                        callback.onResupplySuccess(result);
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        writePurchaseInfoInFile(activity.getApplicationContext(), info);
                        callback.onResupplyFailure(errorMsg);
                    }
                });
    }

    /**
     * Writes the request (url, id and parameters) as JSON; the same id overwrites its file.
     */
    public void writePurchaseInfoInFile(Context context, ResupplyPurchaseInfo info) {
        // Files go in the app's private files folder. The result of mkdirs is ignored; if the
        // folder cannot be made, the FileWriter below throws and the error is logged.
        File dir = new File(context.getFilesDir(), RESUPPLY_DIR);
        dir.mkdirs();
        // try-with-resources closes the writer even when write fails partway.
        try (FileWriter writer = new FileWriter(new File(dir, info.getRequestId()))) {
            writer.write(new Gson().toJson(info));
        } catch (IOException e) {
            // An I/O error is logged and swallowed, so the callback that follows still runs.
            LogHelper.e(TAG, "writePurchaseInfoInFile error: " + e.getMessage());
        }
    }
}
