/*
 * Adapts the bridge's loosely typed arguments to FileUtil and ZipUtils. Each path goes through
 * String.valueOf and FileUtil.resolvePath, and each flag counts as true only when its text is
 * "true" in any case. The short methods pass defaults to their WithOption forms. Copy, move and
 * delete report counts from FileUtil's recursive walks, while zip and unzip return -1 when an I/O
 * step fails.
 */
package app.util;

import i7.AppInfo;
import i7.iWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipOutputStream;

/**
 * The file and zip work of the IAPP bridge, on paths under the bridge's path rule.
 */
public final class ValueStore {

    public static String resolvePath(AppInfo info, String path) {
        return FileUtil.resolvePath(info, path);
    }

    private static File file(AppInfo info, Object path) {
        // String.valueOf lets any object serve as a path; a null path becomes the relative name
        // "null".
        return new File(resolvePath(info, String.valueOf(path)));
    }

    private static boolean isTrue(Object flag) {
        // Boolean.parseBoolean accepts only "true" in any case, so the Boolean true and the text
        // "TRUE" qualify, while "1" or "yes" do not.
        return flag != null && Boolean.parseBoolean(flag.toString());
    }

    public static boolean copyFile(AppInfo info, Object from, Object to) {
        return copyFileWithOption(info, from, to, false);
    }

    public static boolean copyFileWithOption(AppInfo info, Object from, Object to, Object replace) {
        // Copying a folder gives true only when at least one file inside was copied; an empty
        // folder, or one whose targets all exist without replace, gives false although the folders
        // were created.
        return FileUtil.copy(file(info, from), file(info, to), isTrue(replace), false) > 0;
    }

    public static int moveFile(AppInfo info, Object from, Object to) {
        return moveFileWithOption(info, from, to, false);
    }

    public static int moveFileWithOption(AppInfo info, Object from, Object to, Object replace) {
        // With move, each copied source file is deleted, and each source folder is deleted after
        // its content; that folder delete fails while a skipped file remains in it.
        return FileUtil.copy(file(info, from), file(info, to), isTrue(replace), true);
    }

    public static int deleteFile(AppInfo info, Object path) {
        // Always recursive: a folder goes with all its content, and the count includes folders, so
        // a folder with three files gives 4.
        return FileUtil.delete(info, String.valueOf(path), true);
    }

    public static String directoryPath(AppInfo info, Object path) {
        return file(info, path).getAbsolutePath();
    }

    public static boolean exists(AppInfo info, Object path) {
        return file(info, path).exists();
    }

    public static long fileSize(AppInfo info, Object path) {
        // File.length gives 0 for a missing file, the same as for an empty one.
        return file(info, path).length();
    }

    public static String[] listFiles(AppInfo info, Object path) {
        return listFilesWithOption(info, path, false);
    }

    /** The names in the folder, or with fullPath their full paths. */
    public static String[] listFilesWithOption(AppInfo info, Object path, Object fullPath) {
        File dir = file(info, path);
        // FileUtil.listFiles sorts the names and returns null for a missing path or a plain file;
        // that null passes through.
        String[] names = FileUtil.listFiles(dir, null);
        if (names != null && isTrue(fullPath)) {
            // Each full path joins the resolved folder and a name in place, so the sorted order is
            // kept.
            for (int i = 0; i < names.length; i++) names[i] = new File(dir, names[i]).getPath();
        }
        return names;
    }

    public static void openFile(AppInfo info, Object path) {
        iWeb.openFile(info.context, file(info, path));
    }

    public static String readFile(AppInfo info, Object path) {
        return readFileWithOption(info, path, null);
    }

    public static String readFileWithOption(AppInfo info, Object path, Object encoding) {
        // A null encoding reads as UTF-8; a read failure or an unknown encoding name gives null.
        return FileUtil.readText(info, String.valueOf(path), encoding == null ? "UTF-8" : encoding.toString());
    }

    /** Writes text in UTF-8 when the flag is true, else in the encoding that the flag names. */
    public static boolean writeTextWithFlag(AppInfo info, Object path, Object content, Object flag) {
        // Only null or the Boolean true picks UTF-8; any other flag, even the text "true", is used
        // as an encoding name, and an unknown name makes writeText return false.
        String encoding = flag == null || Boolean.TRUE.equals(flag) ? "UTF-8" : flag.toString();
        return FileUtil.writeText(info, String.valueOf(path), String.valueOf(content), encoding);
    }

    public static boolean writeFile(AppInfo info, Object path, Object content) {
        return writeFileWithOption(info, path, content, false);
    }

    /** Writes text, or the bytes of a byte[]; append adds them at the end. */
    public static boolean writeFileWithOption(AppInfo info, Object path, Object content, Object append) {
        // A byte[] is written as it is and anything else as its text in UTF-8, so a null content
        // writes the four letters of "null".
        byte[] bytes = content instanceof byte[] ? (byte[]) content
                : String.valueOf(content).getBytes(StandardCharsets.UTF_8);
        return FileUtil.writeBytes(file(info, path), bytes, isTrue(append));
    }

    public static int unzip(AppInfo info, Object zip, Object prefix, Object outDir) {
        return unzipWithOption(info, zip, prefix, outDir, false);
    }

    /** Extracts the entries whose names start with prefix (empty: all); -1 when it fails. */
    public static int unzipWithOption(AppInfo info, Object zip, Object prefix, Object outDir, Object replace) {
        try {
            // A null prefix becomes the empty prefix, which every entry name starts with, so all
            // entries are extracted.
            return ZipUtils.extractMatchingFromFile(resolvePath(info, String.valueOf(zip)),
                    prefix == null ? "" : prefix.toString(), resolvePath(info, String.valueOf(outDir)), isTrue(replace));
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int zip(AppInfo info, Object dir, Object zipFile) {
        return zipWithOption(info, dir, null, zipFile);
    }

    /** Zips the folder's content, or only sub within it; -1 when it fails. */
    public static int zipWithOption(AppInfo info, Object dir, Object sub, Object zipFile) {
        String base = resolvePath(info, String.valueOf(dir)) + File.separator;
        // Without sub, every top-level name in the folder is added; a missing folder gives null
        // and so -1 before the target is touched.
        String[] names = sub == null ? new File(base).list() : new String[]{sub.toString()};
        if (names == null) return -1;
        File target = file(info, zipFile);
        // The zip's parent folders are made first, because FileOutputStream does not create them.
        FileUtil.prepare(target.getPath(), false);
        int count = 0;
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(target))) {
            // The result sums what addToZip reports for each name.
            for (String name : names) count += ZipUtils.addToZip(base, name, zos);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return count;
    }
}
