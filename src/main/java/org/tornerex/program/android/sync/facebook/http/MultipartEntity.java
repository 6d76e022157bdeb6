/*
 * Collects named parts, then streams them in the order they were added, with boundary lines
 * between them. The header from getContentType must go with the request, because it carries the
 * same random boundary that writeTo writes.
 */
package org.tornerex.program.android.sync.facebook.http;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import org.tornerex.program.android.sync.facebook.http.content.ContentBody;

/**
 * A multipart/form-data body of named parts. STRICT mode writes each part's Content-Type,
 * BROWSER_COMPATIBLE leaves it out, as browsers do.
 */
public class MultipartEntity {

    // =========================================================
    // Fields
    // =========================================================

    private final HttpMultipartMode mode;

    private final String boundary = UUID.randomUUID().toString();

    /**
     * Runs parallel to bodies: index i of each list belongs to the same part.
     */
    private final ArrayList<String> names = new ArrayList<String>();

    private final ArrayList<ContentBody> bodies = new ArrayList<ContentBody>();

    // =========================================================
    // Init
    // =========================================================

    public MultipartEntity(final HttpMultipartMode mode) {
	this.mode = mode;
    }

    // =========================================================
    // Methods
    // =========================================================

    public void addPart(String name, ContentBody body) {
	names.add(name);
	bodies.add(body);
    }

    public String getContentType() {
	return "multipart/form-data; boundary=" + boundary;
    }

    public void writeTo(OutputStream out) throws IOException {
	for (int i = 0; i < bodies.size(); i++) {
	    ContentBody body = bodies.get(i);
	    // Example for name "source" and filename "a.jpg" in STRICT mode: --<boundary>, CRLF,
	    // Content-Disposition: form-data; name="source"; filename="a.jpg", CRLF, the Content-Type
	    // line, then a blank line.
	    String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names.get(i) + "\"";
	    if (body.getFilename() != null) {
		head += "; filename=\"" + body.getFilename() + "\"";
	    }
	    head += "\r\n";
	    if (mode == HttpMultipartMode.STRICT) {
		head += "Content-Type: " + body.getMimeType() + "\r\n";
	    }
	    // The extra CRLF is the blank line that ends the part's headers.
	    out.write((head + "\r\n").getBytes(StandardCharsets.UTF_8));
	    body.writeTo(out);
	    // This CRLF goes before the next delimiter; it is not part of the body's data.
	    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}
	// The closing delimiter; when no parts were added, it is all that gets written.
	out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

}
