/*
 * Checks that DateConverter with a yyyy-MM-dd format turns a date string into exactly
 * java.sql.Timestamp.
 */
package com.talrero.rtl.util.convert;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class DateConverterTest {

    private final DateConverter converter = new DateConverter(new SimpleDateFormat("yyyy-MM-dd"));

    @Test
    public void stringToTimestampGivesATimestamp() throws Exception {
        // Comparing getClass with equals rejects a plain Date or any other class.
        assertEquals(Timestamp.class, converter.convertToType("2020-05-17", Timestamp.class).getClass());
    }
}
