// Stand-in for the Facebook SDK's result callback (com.facebook.FacebookCallback); the stand-ins
// always answer with a result.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);
}
