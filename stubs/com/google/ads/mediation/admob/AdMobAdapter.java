package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter, as no ad service can be reached here: its class only
 * names whose extras a request carries.
 */
public class AdMobAdapter {
}
