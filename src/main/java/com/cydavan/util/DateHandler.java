package com.cydavan.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Writes dates in a chosen DateFormatType and reads them back without being told the format.
 */
public class DateHandler {
    private static final Logger logger = Logger.getLogger(DateHandler.class.getSimpleName());

    public static String format(Date date, DateFormatType format) {
        return new SimpleDateFormat(format.getPattern()).format(date);
    }

    /**
     * Tries each DateFormatType's pattern in turn and returns the date of the first one that reads
     * the whole text. Text that none reads gives null.
     */
    public static Date parse(String text) {
        for (DateFormatType format : DateFormatType.values()) {
            ParsePosition position = new ParsePosition(0);
            Date date = new SimpleDateFormat(format.getPattern()).parse(text, position);

            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }

        logger.severe("Unparseable date: " + text);
        return null;
    }
}
