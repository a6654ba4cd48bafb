/*
 * Holds string constants for each hour of the day in the nested Hour class, each value being the
 * 24-hour clock number as text; for example HOUR_1_PM is "13" and HOUR_11_PM is "23".
 */
package com.rendalio.platinum.helpers;

public class TypeDef {
    /**
     * String definitions for Hours of the day.
     */
    public static class Hour {
        /**
         * Midnight is "0" and noon is "12", so the names follow a 12-hour clock while the values
         * run from 0 to 23 without leading zeros.
         */
        public static final String HOUR_12_AM = "0";
        public static final String HOUR_1_AM = "1";
        public static final String HOUR_2_AM = "2";
        public static final String HOUR_3_AM = "3";
        public static final String HOUR_4_AM = "4";
        public static final String HOUR_5_AM = "5";
        public static final String HOUR_6_AM = "6";
        public static final String HOUR_7_AM = "7";
        public static final String HOUR_8_AM = "8";
        public static final String HOUR_9_AM = "9";
        public static final String HOUR_10_AM = "10";
        public static final String HOUR_11_AM = "11";
        public static final String HOUR_12_PM = "12";
        public static final String HOUR_1_PM = "13";
        public static final String HOUR_2_PM = "14";
        public static final String HOUR_3_PM = "15";
        public static final String HOUR_4_PM = "16";
        public static final String HOUR_5_PM = "17";
        public static final String HOUR_6_PM = "18";
        public static final String HOUR_7_PM = "19";
        public static final String HOUR_8_PM = "20";
        public static final String HOUR_9_PM = "21";
        public static final String HOUR_10_PM = "22";
        public static final String HOUR_11_PM = "23";
    }

}
