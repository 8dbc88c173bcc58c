// Stand-in for the AdMob mediation adapter: only a class token that keys network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
