package com.rennotia.industry.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads firmware packages.
 */
public final class ZipUtil {

    private ZipUtil() {
    }

    /**
     * True when the file is a ZIP with at least one entry and every entry reads back with a
     * matching CRC and size.
     */
    public static boolean verifyZip(String path) {
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(path))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                while (zip.read(buffer) != -1) {
                    // reading to the end makes ZipInputStream check the entry's CRC and size
                }
                entries++;
            }
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
        return entries > 0;
    }

    /**
     * The content of the first entry whose name ends with suffix, or null when none does or the
     * file can't be read.
     */
    public static InputStream readZipFile(String path, String suffix) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(path))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory() && entry.getName().endsWith(suffix)) {
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n = zip.read(buffer); n != -1; n = zip.read(buffer)) {
                        content.write(buffer, 0, n);
                    }
                    return new ByteArrayInputStream(content.toByteArray());
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}
