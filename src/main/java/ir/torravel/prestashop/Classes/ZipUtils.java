/*
 * Decompresses the first entry of an in-memory ZIP archive into a String, returning null on any
 * exception.
 */
package ir.torravel.prestashop.Classes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipInputStream;

class ZipUtils {
    static String unzipToString(byte[] bytes) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ZipInputStream zis = new ZipInputStream(bis);
            // Only the first entry is read. With no entries, read returns -1 at once and the
            // result is an empty string.
            zis.getNextEntry();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = zis.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, read);
            }

            // Closing the ZIP stream also closes the byte input. The collected bytes are then
            // decoded with the platform default charset.
            zis.close();
            // Decoded once so multi-byte characters split between reads stay intact
            return out.toString();
        } catch (Exception ignored) {
            return null;
        }
    }
}
