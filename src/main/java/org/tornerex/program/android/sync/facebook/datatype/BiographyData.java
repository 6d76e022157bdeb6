package org.tornerex.program.android.sync.facebook.datatype;

/**
 * Column names inside the contacts Data table for a biography row; MIMETYPE must equal
 * CONTENT_ITEM_TYPE.
 */
public interface BiographyData {

    /** Mime-type for content. */
    public static final String CONTENT_ITEM_TYPE = "org.tornerex.mimetype/org.tornerex.program.android.sync.data.biography";

    /** Biography/about data. */
    public static final String DATA = "data1";

    /** The label (string). */
    public static final String LABEL = "data14";

}
