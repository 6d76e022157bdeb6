/*
 * Reports upload progress while a multipart request body is written. writeTo wraps the destination
 * stream in a counting filter. Each write through that filter adds its byte count to a running
 * total and passes the total to the listener given at construction. The wrapper is reused while
 * the destination stays the same, so repeated writeTo calls keep adding to one total instead of
 * restarting from zero.
 */
package org.tornerex.program.android.sync.facebook.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.tornerex.android.event.WSProgressInterface;

public class ListeningMultipartEntity extends MultipartEntity {

    // =========================================================
    // Inner and Anonymous Classes
    // =========================================================

    private class CountingOutputStream extends FilterOutputStream {

	private long transferred = 0;
	private OutputStream wrappedOutputStream;

	public CountingOutputStream(OutputStream out) {
	    super(out);
	    wrappedOutputStream = out;
	    transferred = 0;
        }

	@Override
	public void write(byte[] buffer, int off, int len) throws IOException {
	    // Writes the whole range to the wrapped stream in one call instead of through the
	    // inherited byte-by-byte path, so the listener fires once per block and no byte is counted
	    // twice.
	    wrappedOutputStream.write(buffer, off, len);
	    transferred += len;
	    // The listener receives the cumulative count, not the size of this block: writes of 100
	    // and then 50 bytes report 100 and then 150.
	    progressListener.onProgressChanged(transferred);
        }

	@Override
	public void write(int oneByte) throws IOException {
	    wrappedOutputStream.write(oneByte);
	    transferred++;
	    progressListener.onProgressChanged(transferred);
        }
    }

    // =========================================================
    // Fields
    // =========================================================

    private WSProgressInterface progressListener;

    private OutputStream realOutputStream;

    private CountingOutputStream countingOutputStream;

    // =========================================================
    // Init
    // =========================================================

    public ListeningMultipartEntity(final HttpMultipartMode mode,
	    final WSProgressInterface listener) {
	super(mode);
	progressListener = listener;
    }

    // =========================================================
    // Methods
    // =========================================================

    @Override
    public void writeTo(OutputStream out) throws IOException {

	// only create a new CountingOutputStream if the OutputStream really
	// changed, otherwise we lose the transferred bytes-counter on
	// multiple calls to writeTo()
	if (realOutputStream == null || realOutputStream != out) {
	    realOutputStream = out;
	    countingOutputStream = new CountingOutputStream(out);
        }

	super.writeTo(countingOutputStream);
    }

}
