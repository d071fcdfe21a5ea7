/*
 * Extracts every entry of a zip file into a directory, creating subdirectories as needed and
 * refusing entries whose path lands outside it.
 */
package com.tormeria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * 将 zipPath 解压到目录 destDir
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                // Canonical paths resolve ".." and links, so an entry "../x" under /data/out
                // resolves outside it and fails; the trailing separator keeps /data/out2 from
                // matching /data/out.
                if (!file.getCanonicalPath().startsWith(new File(destDir).getCanonicalPath() + File.separator)) {
                    throw new IOException("非法的压缩条目: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent directories are made here because a file entry may come before its
                // directory entry, or have none.
                file.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(file);
                int n;
                // zis.read stops at the end of the current entry, so each file gets only its own
                // bytes.
                while ((n = zis.read(buffer)) != -1) {
                    fos.write(buffer, 0, n);
                }
                fos.close();
            }
        } finally {
            zis.close();
        }
    }
}
