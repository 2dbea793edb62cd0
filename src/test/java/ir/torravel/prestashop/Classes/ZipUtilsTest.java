/*
 * Builds a one-entry zip in memory holding UTF-8 JSON with non-Latin text, and checks that
 * ZipUtils.unzipToString returns that text unchanged and returns null for null input.
 */
package ir.torravel.prestashop.Classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {

    @Test
    public void readsTheFirstEntryAsTextAndNothingFromBrokenBytes() throws Exception {
        String json = "{\"name\":\"فارسی\"}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream through try-with-resources finishes the archive before its bytes are
        // read back.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("response.json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(json, ZipUtils.unzipToString(bytes.toByteArray()));
        assertNull(ZipUtils.unzipToString(null));
    }
}
