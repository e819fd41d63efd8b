/* Stand-in for the TapAd SDK's DirichletAdLocation (the real SDK isn't served by any registry): a location the app hands to the ad SDK. */
package com.tapsdk.tapad.group;

public class DirichletAdLocation {
    final double longitude;
    final double latitude;
    final double accuracy;

    public DirichletAdLocation(double longitude, double latitude, double accuracy) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
    }
}
