package com.lanrato.riversdk.core.callback;

/**
 * onSuccess carries the data; onFailure is a request the server answered but did not accept;
 * onError is a request that did not get through.
 */
public interface ResultCallback<T> {

    void onSuccess(int code, T data);

    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
