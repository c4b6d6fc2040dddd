/*
 * Runs the purchase actions in order and carries the activity, purchase info, presenter and caller
 * callback that the actions read. Each proceed call checks the presenter's cancel flag, then runs
 * the target action with a new chain whose index points one past it, so an action's own
 * proceed(data) moves on to the following action. Actions can also jump to a position by index,
 * which they find by name through nameOfActionIndex.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;

import java.util.List;

public class PurchaseActionChain implements NameAction.Chain {

    public static final String TAG = "PurchaseActionChain";

    public Activity activity;

    public List<NameAction> actions;  //各个节点

    /**
     * Position of the action that proceed(data) will run. The chain handed to the action at
     * position k has index k + 1, so a chain built with index 0 starts at the first action.
     */
    public final int index;

    public PurchaseInfo purchaseInfo;

    public BasePurchasePresenter purchasePresenter;

    public BasePurchasePresenter.PurchaseCallback purchaseCallback;

    public PurchaseActionChain(Activity activity, List<NameAction> actions, final int index, PurchaseInfo purchaseInfo,
                               BasePurchasePresenter purchasePresenter, BasePurchasePresenter.PurchaseCallback purchaseCallback) {
        this.activity = activity;
        this.actions = actions;
        this.index = index;

        this.purchaseInfo = purchaseInfo;
        this.purchasePresenter = purchasePresenter;
        this.purchaseCallback = purchaseCallback;
    }

    @Override
    public void proceed(Object result) {
        proceed(result, index);
    }

    @Override
    public void proceed(Object data, int targetIndex) {
        // An out-of-range target throws instead of ending the flow, and that includes -1 from a
        // failed name lookup.
        if (targetIndex >= actions.size() || targetIndex < 0) {
            throw new RuntimeException("proceed error index = " + targetIndex);
        }
        NameAction currentAction = actions.get(targetIndex);
        LogHelper.d(TAG,"proceed index = " + targetIndex + " currentAction is " + currentAction.name);

        //用户在整个过程中都可以取消
        if(purchasePresenter.isCancel()) {
            // A cancel seen here stops the flow before this action runs; if a callback is present,
            // the caller gets code -1 and the localized r1_user_cancel text.
            LogHelper.d(TAG,"user cancel! currentAction is " + currentAction.name);

            if(purchaseCallback != null) {
                //-1 表示取消
                purchaseCallback.onFailure(-1, activity.getApplicationContext().getString(ResourceUtils.getStringId(activity, "r1_user_cancel")));
            }
            return;
        }
        PurchaseActionChain purchaseActionChain = new PurchaseActionChain(activity, actions, targetIndex + 1, purchaseInfo, purchasePresenter,purchaseCallback);
        currentAction.run(purchaseActionChain, data);
    }

    /**
     * 返回action所在的位置，找不到时返回-1
     */
    public int nameOfActionIndex(String actionName) {
        if (StringVerifyUtil.isEmpty(actionName)) {
            return -1;
        }

        for (int i = 0; i < actions.size(); i++) {
            if (actionName.equals(actions.get(i).name)) {
                return i;
            }
        }
        return -1;
    }
}
