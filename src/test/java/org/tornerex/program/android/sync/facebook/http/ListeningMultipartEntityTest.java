/*
 * Checks ListeningMultipartEntity's output and its progress callback. For each HttpMultipartMode
 * the test writes a text part and a file part, then compares the bytes with a hand-built
 * multipart/form-data body in which only STRICT adds a Content-Type line to each part. Reported
 * counts must rise strictly and end at the number of bytes written. A second write to the same
 * stream keeps counting on, while a write to a new stream starts from zero.
 */
package org.tornerex.program.android.sync.facebook.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.tornerex.program.android.sync.facebook.http.content.ContentBody;

public class ListeningMultipartEntityTest {

  /**
   * Every count the entity reports, in order; it is cleared before each run that reads it.
   */
  ArrayList<Long> progress = new ArrayList<Long>();

  static ContentBody body(String text, String filename) {
    return new ContentBody() {
      public void writeTo(OutputStream out) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
      }

      public String getFilename() {
        return filename;
      }

      public String getMimeType() {
        return "text/plain";
      }
    };
  }

  ListeningMultipartEntity entity(HttpMultipartMode mode) {
    // progress::add records each count that the entity reports.
    ListeningMultipartEntity entity = new ListeningMultipartEntity(mode, progress::add);
    entity.addPart("message", body("hello", null));
    entity.addPart("photo", body("jpeg-bytes", "friend.jpg"));
    return entity;
  }

  String expected(ListeningMultipartEntity entity, String type) {
    // The boundary is whichever one the entity chose, read back from its Content-Type, so the
    // expected body uses the same one.
    String boundary = entity.getContentType().substring("multipart/form-data; boundary=".length());
    // Each part opens with --boundary, its header lines and a blank line, followed by the content
    // and CRLF; the closing boundary ends with --.
    return "--" + boundary + "\r\nContent-Disposition: form-data; name=\"message\"\r\n" + type + "\r\nhello\r\n"
        + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"friend.jpg\"\r\n" + type + "\r\njpeg-bytes\r\n"
        + "--" + boundary + "--\r\n";
  }

  @Test
  public void writesEachModesBodyAndReportsProgress() throws IOException {
    for (HttpMultipartMode mode : HttpMultipartMode.values()) {
      progress.clear();
      ListeningMultipartEntity entity = entity(mode);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      entity.writeTo(out);

      // STRICT writes each part's Content-Type header; every other mode leaves it out.
      String type = mode == HttpMultipartMode.STRICT ? "Content-Type: text/plain\r\n" : "";
      assertEquals(expected(entity, type), out.toString("UTF-8"));
      // Each count must be larger than the one before, so no report repeats or goes back.
      for (int i = 1; i < progress.size(); i++) {
        assertTrue(progress.get(i) > progress.get(i - 1));
      }
      // The last count equals the size of the whole body, so every written byte was reported.
      assertEquals(out.size(), (long) progress.get(progress.size() - 1));
    }
  }

  @Test
  public void countGoesOnForTheSameStreamAndRestartsForAnother() throws IOException {
    ListeningMultipartEntity entity = entity(HttpMultipartMode.STRICT);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Two writes go to the same stream, so the count carries on and its last value equals both
    // bodies together.
    entity.writeTo(out);
    entity.writeTo(out);
    assertEquals(out.size(), (long) progress.get(progress.size() - 1));

    progress.clear();
    ByteArrayOutputStream other = new ByteArrayOutputStream();
    entity.writeTo(other);
    // On a new stream the count restarts: its first value is below one body's size rather than
    // past the two earlier bodies.
    assertTrue(progress.get(0) < other.size());
    assertEquals(other.size(), (long) progress.get(progress.size() - 1));
  }
}
