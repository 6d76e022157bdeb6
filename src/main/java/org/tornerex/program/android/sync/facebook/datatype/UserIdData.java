package org.tornerex.program.android.sync.facebook.datatype;

/**
 * Column names for a user id row. UserIdAction reads the id from data1.
 */
public interface UserIdData {

    /** Mime-type for content. */
    public static final String CONTENT_ITEM_TYPE = "org.tornerex.mimetype/org.tornerex.program.android.sync.data.userId";

    /** User Id. */
    public static final String DATA = "data1";

    /** The label (string). */
    public static final String LABEL = "data14";

}
