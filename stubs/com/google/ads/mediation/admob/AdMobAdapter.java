// Stand-in for the ad SDK (serves no ads).
package com.google.ads.mediation.admob;

/** Only its class name is used, as the key of the extras bundle. */
public class AdMobAdapter {
}
