/*
 * A purchase, query or consume call needs a finished startSetup first, which binds the service and
 * records whether subscriptions are supported. A purchase starts a store activity whose result
 * must be passed back through handleActivityResult with the same request code; inventory queries
 * and consumption run on a new thread and post their answer to the main thread. A busy flag,
 * changed only under the lock, is set when an operation starts, cleared just before its listener
 * runs, and can carry a deferred dispose.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3) bound through
 * "com.android.vending.billing.InAppBillingService.BIND". One asynchronous operation runs at a
 * time; listeners are called on the main thread. Every purchase the store reports must carry a
 * valid signature from the key given to the constructor (Base64 of the X.509 RSA public key).
 */
public class IabHelper {

    public static final String TAG = "IabHelper";

    /**
     * Store codes used here; any other code the store gives is passed on to listeners unchanged.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Codes made by this class itself, all negative, so they never clash with the store's own
     * codes, which are zero or above.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    /**
     * Item types sent to the store and kept on each Purchase; only ITEM_TYPE_INAPP can be
     * consumed.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Billing API version passed on every service call.
     */
    private static final int API_VERSION = 3;

    private final Context mContext;
    /**
     * Base64 text of the public key, decoded anew on each signature check.
     */
    private final String mSignatureBase64;
    /**
     * Tied to the main looper, so listener calls posted from worker threads run on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mSubscriptionsSupported = false;
    /**
     * True from the start of an asynchronous operation until just before its listener runs.
     */
    private boolean mAsyncInProgress = false;
    /**
     * Set by disposeWhenFinished while an operation runs; flagEndAsync then does the dispose.
     */
    private boolean mDisposeAfterAsync = false;
    /**
     * Name of the running operation, used only in the busy exception's message.
     */
    private String mAsyncOperation = "";

    private IInAppBillingService mService;
    /**
     * Kept so dispose can unbind the same connection; null before startSetup and after dispose.
     */
    private ServiceConnection mServiceConn;

    /**
     * Request code, listener and item type of the pending purchase, saved by launchPurchaseFlow
     * and matched in handleActivityResult.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept so the helper holds no activity and binding and
        // unbinding use one context.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service and checks in-app and subscription support. The listener gets
     * response 3 when the service can't be bound or gives no interface.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Service connection callbacks arrive on the main thread, so the checks below run
                // there.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                String packageName = mContext.getPackageName();
                try {
                    // In-app support is required; a non-OK code ends setup, goes to the listener
                    // as is, and leaves mSetupDone false.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional: e.g. 0 for in-app and 3 for subs still
                    // gives a successful setup, with subscriptionsSupported() false and
                    // subscription queries skipped.
                    mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName,
                            ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    // A remote failure during the checks reports -1001 and also leaves setup
                    // undone.
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set only on this success path, so after any failure above the operations keep
                // throwing in checkSetupDone.
                mSetupDone = true;
                logDebug("Setup successful. Subscriptions supported: " + mSubscriptionsSupported);
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package limits binding to the store's own service.
        serviceIntent.setPackage("com.android.vending");
        // When binding is refused the listener is called at once, inside startSetup on the
        // caller's thread; otherwise the answer comes later through the connection.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    /**
     * Releases the service now, or after the running asynchronous operation has finished.
     */
    public synchronized void disposeWhenFinished() {
        if (mAsyncInProgress) {
            // Unbinding now would pull the service from the worker thread or purchase result still
            // using it, so the dispose waits for flagEndAsync.
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private void dispose() {
        // Cleared first so later operations fail in checkSetupDone rather than reach a released
        // service.
        mSetupDone = false;
        // Null when startSetup was never called, so unbindService only gets a connection that was
        // bound.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // Drops a pending purchase, so a later handleActivityResult for it returns without calling
        // anyone.
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Both public wrappers only fix the item type and share the checks below.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Asks the store for a buy intent and starts it; the result arrives through
     * handleActivityResult. A refused buy intent is reported to the listener at once.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // The setup check throws IllegalStateException before the busy flag is taken, so an early
        // call leaves the flag clear.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    itemType, extraData);
            // Bundle.getInt gives 0 when the key is missing, so a bundle without RESPONSE_CODE
            // counts as OK.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Each failure path clears the busy flag before calling the listener, so the
                // listener may start another operation.
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Saved before the intent starts so handleActivityResult can match the result; the
            // busy flag stays set until then.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            // Empty fill-in intent and zero flags, so the pending intent is sent as the store
            // built it.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Finishes a purchase flow started with the same request code. A purchase whose signature
     * does not verify against the public key fails with -1003.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no purchase pending, are ignored and leave the
        // busy flag alone.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any listener call, so a second delivery of the same result is ignored.
        mPurchaseListener = null;
        // Ended before the listener runs; if disposeWhenFinished was called meanwhile, the service
        // is released here.
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return;
        }
        // A missing RESPONSE_CODE counts as OK, so the activity result code alone then decides.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // RESULT_OK with code 0 goes on to parse and verify; RESULT_OK with e.g. code 7 reports 7
        // with no purchase; RESULT_CANCELED reports -1005 whatever the code; any other result code
        // reports -1006.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "IAB returned null purchaseData or dataSignature"), null);
                return;
            }
            Purchase purchase;
            try {
                // Parsed before verification so a failed check can still name the sku and hand the
                // purchase over.
                purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
                return;
            }
            // Checked against the raw purchaseData text exactly as the store sent it, not anything
            // rebuilt from the Purchase.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
    }

    /**
     * Queries the owned purchases and, when querySkuDetails is set, the details of the given
     * in-app and subscription SKUs (subscriptions only where supported). The listener always gets
     * the inventory gathered so far, also with a failed result.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // The blocking service calls run off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled in place by queryInventory, so whatever it added before a failure still
                // reaches the listener.
                final Inventory inventory = new Inventory();
                final IabResult result = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus, inventory);
                logDebug("queryInventory " + result.getMessage());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the main thread just before the listener, so the listener may
                        // start the next operation.
                        flagEndAsync();
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Stops at the first non-OK code, in this order: owned in-app items, their details, then, when
     * supported, owned subscriptions and their details. E.g. a bad signature among owned in-app
     * items returns -1003 with the valid ones already in the inventory and subscriptions never
     * queried.
     */
    private IabResult queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
                                     List<String> moreSubsSkus, Inventory inventory) {
        try {
            int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                response = querySkuDetails(ITEM_TYPE_INAPP, inventory, moreItemSkus);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying prices of items).");
                }
            }
            if (mSubscriptionsSupported) {
                response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned subscriptions).");
                }
                if (querySkuDetails) {
                    response = querySkuDetails(ITEM_TYPE_SUBS, inventory, moreSubsSkus);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        return new IabResult(response, "Error refreshing inventory (querying prices of subscriptions).");
                    }
                }
            }
        } catch (RemoteException e) {
            // Any remote failure in the steps above gives -1001, and unparsable purchase or detail
            // JSON gives -1002.
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Adds the owned purchases of one item type, page by page. Purchases whose signature does not
     * verify are left out and make the answer -1003.
     */
    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        boolean verificationFailed = false;
        // A null token asks for the first page; each continuation token from the store asks for
        // the next.
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            // The two lists are parallel: signature i belongs to purchase data i.
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (purchaseDataList == null || signatureList == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // A purchase that fails verification is skipped rather than ending the loop, so
                // every page is still read.
                if (verifyPurchase(purchaseData, signature)) {
                    inventory.addPurchase(new Purchase(itemType, purchaseData, signature));
                } else {
                    LogHelper.w(TAG, "Purchase signature verification FAILED: " + purchaseData);
                    verificationFailed = true;
                }
            }
            // A null or empty token ends the loop: e.g. a first page of 3 items with a token and a
            // second of 1 without gives 4 purchases checked.
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        // The failure flag spans all pages, but a non-OK page answer returns at once and drops it.
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(String itemType, Inventory inventory, List<String> moreSkus)
            throws RemoteException, JSONException {
        // With nothing to ask for, OK is returned without calling the service and no details are
        // added.
        if (moreSkus == null || moreSkus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle querySkus = new Bundle();
        // Copied because a Bundle stores string lists only as ArrayList.
        querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreSkus));
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, querySkus);
        ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
        // Without a details list, a non-OK code passes through, and OK, including a missing code
        // read as 0, becomes -1002.
        if (detailsList == null) {
            int response = skuDetails.getInt("RESPONSE_CODE");
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String detailJson : detailsList) {
            inventory.addSkuDetails(new SkuDetails(detailJson));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        // Wrapped in a one-element list, so the single listener's index-0 lookups always find this
        // purchase and its result.
        consumeAsyncInternal(Collections.singletonList(purchase), listener, null);
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        consumeAsyncInternal(purchases, null, listener);
    }

    /**
     * Consumes the purchases in order; the results come back in the same order.
     */
    private void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener,
                                      final OnConsumeMultiFinishedListener multiListener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One result per purchase in list order; a failed consume does not stop the rest,
                // and an empty list gives the multi listener an empty result list.
                final List<IabResult> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        if (singleListener != null) {
                            // The public overloads set exactly one of the two listeners, so only
                            // one is called.
                            singleListener.onConsumeFinished(purchases.get(0), results.get(0));
                        }
                        if (multiListener != null) {
                            multiListener.onConsumeMultiFinished(purchases, results);
                        }
                    }
                });
            }
        }).start();
    }

    private IabResult consume(Purchase purchase) {
        // Subscriptions are refused with -1010 before any service call.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        // A null or empty token gives -1007 without calling the service.
        if (token == null || token.length() == 0) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
    }

    /**
     * True only when signature is the SHA1withRSA signature of signedData under the public key.
     * A key that does not decode fails every purchase.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // A key text that is not Base64 or not an X.509 RSA key throws here and lands in the
            // catch below.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the data string.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure, including a null argument or a signature that is not Base64, counts as
            // not verified.
            LogHelper.e(TAG, "verifyPurchase failed: " + e);
            return false;
        }
    }

    /**
     * Throws before setup has succeeded and again after dispose has cleared mSetupDone.
     */
    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized so the check and the set happen as one step and two threads can't both start an
     * operation.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    /**
     * Also where a dispose deferred by disposeWhenFinished takes place, before the listener that
     * follows.
     */
    private synchronized void flagEndAsync() {
        mAsyncInProgress = false;
        if (mDisposeAfterAsync) {
            mDisposeAfterAsync = false;
            dispose();
        }
    }

    /**
     * Writes only after enableDebugLogging(true).
     */
    private void logDebug(String msg) {
        if (mDebugLog) {
            LogHelper.d(TAG, msg);
        }
    }

    /**
     * Checked exception for starting an asynchronous operation while another one runs.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Called once per startSetup, with OK only when in-app billing is supported.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * purchase is null except on success and on a failed signature check.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * results[i] is the outcome for purchases[i].
     */
    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }
}
