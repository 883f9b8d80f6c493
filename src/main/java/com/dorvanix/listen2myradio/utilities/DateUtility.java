package com.dorvanix.listen2myradio.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats of the recordings.
 */
public class DateUtility {

    /**
     * Shown under each recording in the list, e.g. "05 Mar 2024, 14:30".
     */
    public static String getPrintingFormatForDate(Date date) {
        return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * Suffix of a new recording's name, e.g. "2024-03-05_14-30-12". It holds no spaces, slashes or
     * colons, so it is safe in a file name.
     */
    public static String getPrintingFormatForDateFlowTones(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(date);
    }
}
