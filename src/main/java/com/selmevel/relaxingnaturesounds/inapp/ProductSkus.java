/*
 * Product ids matched against store results and purchases by InAppActivity; the fields are mutable
 * statics shared process-wide.
 */
package com.selmevel.relaxingnaturesounds.inapp;

public class ProductSkus {
    public static String monthlySku = "com.selmevel.beachsounds.monthlysubs";
    public static String yearlySku = "com.selmevel.beachsounds.yearlysubs";
    public static String oneTimeSku = "com.selmevel.promo";
    public static String removeAdsSku = "com.selmevel.removeads";
}
