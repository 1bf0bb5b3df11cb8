/*
 * Tests ZipUtil.verifyZip and ZipUtil.readZipFile on archives built in a temporary folder. The zip
 * helper writes a directory entry followed by a stored file entry, and can corrupt the stored
 * content after its CRC has been recorded.
 */
package com.rennotia.industry.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File zip(String name, byte[] content, boolean wrongCrc) throws Exception {
        File file = folder.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("docs/"));
            ZipEntry entry = new ZipEntry("fw/app.bin");
            // A STORED entry needs its size and CRC set before it is written. It also keeps the
            // content uncompressed, so the content can be found among the file's bytes below.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(content.length);
            CRC32 crc = new CRC32();
            crc.update(content);
            entry.setCrc(crc.getValue());
            out.putNextEntry(entry);
            out.write(content);
            out.closeEntry();
        }
        if (wrongCrc) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            String text = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
            // ISO-8859-1 maps each byte to one char, and neither entry name contains "firmware",
            // so the index found is the content's first byte. Flipping its low bit makes the
            // recorded CRC wrong.
            bytes[text.indexOf("firmware")] ^= 1;
            Files.write(file.toPath(), bytes);
        }
        return file;
    }

    @Test
    public void verifyZipChecksEveryEntry() throws Exception {
        assertTrue(ZipUtil.verifyZip(zip("good.zip", "firmware".getBytes(), false).getPath()));
        assertFalse(ZipUtil.verifyZip(zip("crc.zip", "firmware".getBytes(), true).getPath()));
        File text = folder.newFile("text.zip");
        Files.write(text.toPath(), "not a zip".getBytes());
        // Plain text and a file that does not exist must both give false.
        assertFalse(ZipUtil.verifyZip(text.getPath()));
        assertFalse(ZipUtil.verifyZip(new File(folder.getRoot(), "missing.zip").getPath()));
    }

    @Test
    public void readZipFileGivesTheFirstEntryWithTheSuffix() throws Exception {
        File file = zip("good.zip", "firmware".getBytes(), false);
        // The directory entry docs/ comes first but lacks the suffix, so .bin picks fw/app.bin.
        try (InputStream in = ZipUtil.readZipFile(file.getPath(), ".bin")) {
            assertArrayEquals("firmware".getBytes(), in.readAllBytes());
        }
        // No entry ends with .hex, so the result is null.
        assertNull(ZipUtil.readZipFile(file.getPath(), ".hex"));
    }
}
