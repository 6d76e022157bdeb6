/*
 * Selects how a multipart entity is built; ListeningMultipartEntity passes it to its superclass.
 */
package org.tornerex.program.android.sync.facebook.http;

public enum HttpMultipartMode {

    STRICT,

    BROWSER_COMPATIBLE
}
