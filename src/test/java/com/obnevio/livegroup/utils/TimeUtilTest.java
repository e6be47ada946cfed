/*
 * Checks TimeUtil's formatting: epoch 0 becomes midnight of 1970-01-01, a full timestamp is
 * reformatted without its seconds, and text it cannot parse comes back unchanged.
 */
package com.obnevio.livegroup.utils;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class TimeUtilTest {

    @Test
    public void formatsTimesAndLeavesWhatItCannotParse() {
        TimeZone zone = TimeZone.getDefault();
        // UTC makes epoch 0 read as midnight. The finally block restores the previous zone so
        // later tests keep it.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("1970-01-01 00:00:00", TimeUtil.getTimeFormated(0, TimeUtil.FORMAT_1));
            assertEquals("2020-01-05 14:03", TimeUtil.getTimeFormated("2020-01-05 14:03:27", TimeUtil.FORMAT_1, TimeUtil.FORMAT_2));
            assertEquals("yesterday", TimeUtil.getTimeFormated("yesterday", TimeUtil.FORMAT_1, TimeUtil.FORMAT_2));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
