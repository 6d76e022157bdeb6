/*
 * A one-method contract: the implementer reports its payload's MIME type as a String.
 */
package org.tornerex.program.android.sync.facebook.http.content;

/**
 * Describes a part payload's content.
 */
public interface ContentDescriptor {

    String getMimeType();

}
