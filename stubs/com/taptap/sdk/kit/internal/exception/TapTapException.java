/* Stand-in for the TapTap SDK's TapTapException (the real SDK isn't served by any registry): the error a TapTap call fails with. */
package com.taptap.sdk.kit.internal.exception;

public class TapTapException extends Exception {
}
