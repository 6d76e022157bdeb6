package org.tornerex.program.android.sync.facebook.datatype;

/**
 * Column names for a relationship row. The type and the related person go in data2 and data3, and
 * the label in data14.
 */
public interface RelationshipData {

    /** Mime-type for content. */
    public static final String CONTENT_ITEM_TYPE = "org.tornerex.mimetype/org.tornerex.program.android.sync.data.relationship";

    /** Relationship data. */
    public static final String DATA = "data1";

    /** The type of relationship. */
    public static final String TYPE = "data2";

    /** The related person. */
    public static final String PERSON = "data3";

    /** The label (string). */
    public static final String LABEL = "data14";

}
