// Plain stand-in for the Hyphenate chat SDK: its value callback so that the app's code runs;
// it only declares the two outcomes.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String message);
}
