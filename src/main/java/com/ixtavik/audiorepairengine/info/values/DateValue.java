package com.ixtavik.audiorepairengine.info.values;

import com.ixtavik.audiorepairengine.info.TokenValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date Value is an object that returns the current date in the yyyy-MM-dd
 * format.
 *
 */
public class DateValue implements TokenValue {
    /**
     * DateFormat that is used to translate the date.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Constructor for {@link DateValue}
     */
    public DateValue() {
        super();
    }

    @Override
    public String toText() {
        // A new Date on each call gives the date at formatting time; a SimpleDateFormat must not
        // be used by several threads at once.
        Date date = new Date();
        return dateFormat.format(date);
    }
}
