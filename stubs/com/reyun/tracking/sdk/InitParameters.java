/* Stand-in for the Reyun tracking SDK's InitParameters (the real SDK isn't served by any registry): the init key and channel. */
package com.reyun.tracking.sdk;

public class InitParameters {
    public String appKey;
    public String channelId;
}
