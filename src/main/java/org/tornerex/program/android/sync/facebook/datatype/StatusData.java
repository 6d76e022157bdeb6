package org.tornerex.program.android.sync.facebook.datatype;

/**
 * Column names for a status row. The message goes in data2 and the timestamp in data_sync1.
 */
public interface StatusData {

    /** Mime-type for content. */
    public static final String CONTENT_ITEM_TYPE = "org.tornerex.mimetype/org.tornerex.program.android.sync.data.status";

    /** Status comment. */
    public static final String DATA = "data1";

    /** Message. */
    public static final String MESSAGE = "data2";

    /** The label (string). */
    public static final String LABEL = "data14";

    /** The timestamp. */
    public static final String TIMESTAMP = "data_sync1";

}
