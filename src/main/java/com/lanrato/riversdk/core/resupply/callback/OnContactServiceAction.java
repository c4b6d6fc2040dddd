package com.lanrato.riversdk.core.resupply.callback;

/**
 * How the resupply dialog ends: the user asks for customer service, the delivery request sent
 * again gets an answer (the server's JSON) or fails, or the user cancels.
 */
public interface OnContactServiceAction<T> {

    void onContactService();

    void onResupplySuccess(Object result);

    void onResupplyFailure(String error);

    void onResupplyCancel();
}
