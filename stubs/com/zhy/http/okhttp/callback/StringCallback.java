// Replacement for okhttputils' StringCallback, written from the app's callers.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
    public abstract void onResponse(String response);

    public abstract void onError(Call call, Exception e);

    /** 在 onResponse 或 onError 之后调用 */
    public void onAfter() {
    }
}
