/*
 * A multipart body part that writes its content to a stream and reports a filename.
 */
package org.tornerex.program.android.sync.facebook.http.content;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody extends ContentDescriptor {

    void writeTo(OutputStream out) throws IOException;

    String getFilename();

}
