package app.obb;

import android.content.Context;

import app.util.ObbFiles;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads entries of the downloaded OBB (a zip archive named main.<version>.<package>.obb in
 * ObbFiles' directory).
 */
public class ObbZipSupport {

    /**
     * The main OBB of the given version; patchVersion 0 means there is no patch file.
     */
    public static ObbZipFile getZipFile(Context context, int mainVersion, int patchVersion) {
        String name = "main." + mainVersion + "." + context.getPackageName() + ".obb";
        return new ObbZipFile(new File(ObbFiles.getObbDirectory(), name));
    }

    public static class ObbZipFile {
        private final File file;

        ObbZipFile(File file) {
            this.file = file;
        }

        /**
         * The whole entry, read at once so the archive is closed again; IOException when the
         * archive or the entry is missing.
         */
        public InputStream getInputStream(String entryName) throws IOException {
            try (ZipFile zip = new ZipFile(file)) {
                ZipEntry entry = zip.getEntry(entryName);
                if (entry == null) {
                    throw new IOException("No entry " + entryName + " in " + file);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = zip.getInputStream(entry)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                return new ByteArrayInputStream(out.toByteArray());
            }
        }
    }
}
