/* Stand-in for the Android-OAID library's IGetter (the real library isn't served by any registry): receives the OAID or the error. */
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
