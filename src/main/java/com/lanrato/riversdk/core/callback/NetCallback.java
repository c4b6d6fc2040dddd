package com.lanrato.riversdk.core.callback;

/**
 * Answer of an HTTP request: the parsed response, or the error text when the request failed.
 */
public interface NetCallback<T> {

    void callbackSuccess(T result);

    void callbackError(String msg);
}
