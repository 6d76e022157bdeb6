package org.tornerex.program.android.sync.facebook.datatype;

/**
 * Column names for a check-in row. The timestamp goes in data_sync1, not in a dataN column.
 */
public interface CheckInData {

    /** Mime-type for content. */
    public static final String CONTENT_ITEM_TYPE = "org.tornerex.mimetype/org.tornerex.program.android.sync.data.checkin";

    /** Check-in text (description). */
    public static final String DATA = "data1";

    /** The venue name. */
    public static final String VENUE = "data2";

    /** The label (string). */
    public static final String LABEL = "data14";

    /** The timestamp. */
    public static final String TIMESTAMP = "data_sync1";

}
