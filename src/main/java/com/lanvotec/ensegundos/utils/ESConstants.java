/*
 * Holds two analytics tracking ids as final instance fields, so a caller needs an instance to read
 * them.
 */
package com.lanvotec.ensegundos.utils;

public class ESConstants {

    public final String google_analytics_id;
    public final String google_esanalytics_id;
    
    public ESConstants() {
        google_analytics_id = "UA-XXXXXXXX-X";
        google_esanalytics_id = "UA-YYYYYYYY-Y";
    }
}
