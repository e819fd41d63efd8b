/* Stand-in for the TapTap SDK's TapTapCallback (the real SDK isn't served by any registry): the result callback of a TapTap call. */
package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

public interface TapTapCallback<T> {
    void onSuccess(T result);

    void onFail(TapTapException e);

    void onCancel();
}
