package org.tornerex.program.android.sync.facebook.datatype;

/**
 * Column names for a gender row; rows are matched by CONTENT_ITEM_TYPE.
 */
public interface GenderData {

    /** Mime-type for content. */
    public static final String CONTENT_ITEM_TYPE = "org.tornerex.mimetype/org.tornerex.program.android.sync.data.gender";

    /** Gender data. */
    public static final String DATA = "data1";

    /** The label (string). */
    public static final String LABEL = "data14";

}
