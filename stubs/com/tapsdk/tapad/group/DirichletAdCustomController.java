/* Stand-in for the TapAd SDK's DirichletAdCustomController (the real SDK isn't served by any registry): the app's privacy and device answers. */
package com.tapsdk.tapad.group;

public interface DirichletAdCustomController {
    String getDevOaid();

    boolean isCanUseLocation();

    DirichletAdLocation getDirichletAdLocation();

    boolean isCanUsePhoneState();

    boolean isCanUseWifiState();

    boolean isCanUseWriteExternal();

    boolean alist();

    boolean isCanUseAndroidId();

    String getDevImei();
}
