package com.cydavan.util;

/**
 * How a date is written: each constant carries a java.text.SimpleDateFormat pattern.
 */
public enum DateFormatType {
    DATE("yyyy-MM-dd"),
    DATE_TIME("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    private String pattern;

    DateFormatType(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }
}
