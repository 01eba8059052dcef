/*
 * Packs a file or directory tree into a caller-supplied ZipOutputStream and unpacks zip data into
 * a directory, either every entry or only those whose names start with a prefix. Each extracted
 * entry first goes through entryPath, which rejects names that resolve outside the target, and
 * then through writeEntry, which creates the file or directory. Every public method returns a
 * count of entries.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    /**
     * Entry names are the relative path, and srcDir + path are joined without a separator. Returns
     * one for each file and one for each empty or unlistable directory. A directory "d" holding
     * files a and b gives 2, with no entry for d itself.
     */
    public static int addToZip(String srcDir, String path, ZipOutputStream zos)
            throws IOException {
        // A null stream returns 0 without touching the file system.
        if (zos == null)
            return 0;
        File f = new File(srcDir + path);
        if (f.isFile()) {
            ZipEntry z = new ZipEntry(path);
            try (FileInputStream in = new FileInputStream(f)) {
                zos.putNextEntry(z);
                byte[] buf = new byte[4 * 1024];
                int len;
                while ((len = in.read(buf)) != -1)
                    zos.write(buf, 0, len);
            }
            zos.closeEntry();
            return 1;
        } else {
            int count = 0;
            // list is null when f is not a listable directory, including when it does not exist.
            // In that case the path is stored as an empty directory entry.
            String[] list = f.list();
            if (list != null && list.length > 0)
                for (int i = 0; i < list.length; i++)
                    count += addToZip(srcDir, path + File.separator + list[i], zos);
            else {
                // The trailing separator is what makes ZipEntry treat the name as a directory.
                zos.putNextEntry(new ZipEntry(path + File.separator));
                zos.closeEntry();
                count = 1;
            }
            return count;
        }
    }

    public static int extractFromFile(
            String zipFileString, final String outPathString, boolean clobber) throws IOException {
        // This file stream is closed when extractFromStream closes the zip stream that wraps it.
        return extractFromStream(new FileInputStream(zipFileString), outPathString, clobber);
    }

    public static int extractFromStream(
            InputStream is, String strPath, boolean clobber) throws IOException {
        if (!strPath.endsWith("/") || !strPath.endsWith("\\"))
            strPath = strPath + "/";
        int count = 0;
        ZipInputStream inputStream = null;
        try {
            inputStream = new ZipInputStream(is);
            ZipEntry entry;
            // Entries that are skipped because they already exist and clobber is false are still
            // counted.
            while ((entry = inputStream.getNextEntry()) != null) {
                writeEntry(inputStream, entry, entryPath(strPath, entry), clobber);
                count++;
            }
        } finally {
            // Closing the zip stream also closes the caller's stream is.
            if (inputStream != null) inputStream.close();
        }
        return count;
    }

    public static int extractMatchingFromFile(
            String zipFileString, final String filterPrefix, final String outPathString, boolean clobber)
            throws IOException {
        return extractMatchingFromStream(new FileInputStream(zipFileString), filterPrefix, outPathString, clobber);
    }

    public static int extractMatchingFromStream(
            InputStream is, final String filterPrefix, String strPath, boolean clobber)
            throws IOException {
        if (!strPath.endsWith("/") || !strPath.endsWith("\\"))
            strPath = strPath + "/";
        int count = 0;
        ZipInputStream inputStream = null;
        try {
            inputStream = new ZipInputStream(is);
            ZipEntry entry;
            while ((entry = inputStream.getNextEntry()) != null) {
                // The match is case-sensitive on the raw entry name; an empty prefix matches every
                // entry.
                if (entry.getName().startsWith(filterPrefix)) {
                    writeEntry(inputStream, entry, entryPath(strPath, entry), clobber);
                    count++;
                }
            }
        } finally {
            if (inputStream != null) inputStream.close();
        }
        return count;
    }

    /**
     * Both paths are made canonical, and the entry must resolve to the base itself or to something
     * under base plus separator. With base "/out/", the entry "../x" resolves to "/x" and throws.
     * The separator is added so that "/outer/x" does not pass as being inside "/out". Throwing
     * here aborts the whole extraction.
     */
    private static String entryPath(String basePath, ZipEntry entry) throws IOException {
        String outPath = basePath + entry.getName();
        String baseCanonical = new File(basePath).getCanonicalPath();
        String outCanonical = new File(outPath).getCanonicalPath();
        String basePrefix = baseCanonical.endsWith(File.separator)
                ? baseCanonical : baseCanonical + File.separator;
        if (!outCanonical.equals(baseCanonical) && !outCanonical.startsWith(basePrefix))
            throw new IOException("Entry is outside of the target dir: " + entry.getName());
        return outPath;
    }

    private static void writeEntry(
            ZipInputStream inputStream, ZipEntry entry, String outPathString, boolean clobber)
            throws IOException { // an entry that cannot be written fails the extraction
        // Parent directories are made first; the mkdirs result is ignored.
        File outFile = new File(Objects.requireNonNull(new File(outPathString).getParent()));
        //noinspection ResultOfMethodCallIgnored
        outFile.mkdirs();
        outFile = new File(outPathString);

        // Without clobber, an existing path is left as it is and the entry's data is not read.
        if (outFile.exists()) {
            if (clobber) {
                //noinspection ResultOfMethodCallIgnored
                outFile.delete();
                try {
                    //noinspection ResultOfMethodCallIgnored
                    outFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else return;
        }
        FileOutputStream outputStream = null;
        try {
            // A directory entry is made as a directory (a clobbered one was made a file above);
            // no file is opened for it.
            if (!entry.isDirectory()) {
                outputStream = new FileOutputStream(outFile);
                int len;
                byte[] buf = new byte[4096];
                // ZipInputStream returns -1 at the end of the current entry, so only this entry's
                // bytes are copied.
                while ((len = inputStream.read(buf)) != -1)
                    outputStream.write(buf, 0, len);
            } else {
                //noinspection ResultOfMethodCallIgnored
                outFile.delete();
                //noinspection ResultOfMethodCallIgnored
                outFile.mkdirs();
            }
        } finally {
            if (outputStream != null)
                try {
                    // A failed close is printed rather than thrown, so the extraction goes on.
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
