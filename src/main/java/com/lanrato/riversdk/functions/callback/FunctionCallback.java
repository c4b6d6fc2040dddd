/*
 * Result of an operation: data on success, code and message on failure.
 */
package com.lanrato.riversdk.functions.callback;

public interface FunctionCallback<T> {

    void onSuccess(T data);

    void onFailure(int code, String msg);
}
