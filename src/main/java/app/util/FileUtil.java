package app.util;

import android.content.Context;
import android.content.Intent;
import i7.AppInfo;
import i7.util.IntentUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FileUtil {

    /** The folder i/app under the storage root, beside the downloads. */
    public static String baseDirectory(Context ctx) {
        // The result has no trailing slash, so callers add "/" before a name.
        return StorageUtils.getRootPath(ctx) + "/i/app";
    }

    public static void initDirectory(Context ctx) {
        new File(baseDirectory(ctx)).mkdirs();
    }

    /**
     * "%name" is name under the base directory; an absolute path stays; any other path lies under
     * the app's folder, or under the base directory when the app has none.
     */
    public static String resolvePath(AppInfo info, String path) {
        // "%docs/a.txt" gives "<base>/docs/a.txt", even when the app has its own folder.
        if (path.startsWith("%")) return baseDirectory(info.context) + "/" + path.substring(1);
        if (new File(path).isAbsolute()) return path;
        return (info.pDir != null ? info.pDir : baseDirectory(info.context)) + "/" + path;
    }

    public static String resolveStoragePath(AppInfo info, String path) {
        return resolvePath(info, path);
    }

    /** 0 missing, 1 file, 2 folder. */
    public static int fileType(AppInfo info, String path) {
        File file = new File(resolvePath(info, path));
        // The folder test comes first, because a folder also exists.
        return file.isDirectory() ? 2 : file.exists() ? 1 : 0;
    }

    /** The names in the folder that end in one of the suffixes (none given: all); null for no folder. */
    public static String[] listFiles(File dir, String[] suffixes) {
        String[] names = dir.list();
        if (names == null) return null;
        // Sorted, so the order does not depend on the file system.
        Arrays.sort(names);
        if (suffixes == null || suffixes.length == 0) return names;
        List<String> matching = new ArrayList<>();
        for (String name : names) {
            for (String suffix : suffixes) {
                if (name.endsWith(suffix)) {
                    matching.add(name);
                    // break, so a name that matches several suffixes is added only once.
                    break;
                }
            }
        }
        return matching.toArray(new String[0]);
    }

    /** The text of the file; null when it is missing or unreadable. */
    public static String readText(AppInfo info, String path, String encoding) {
        try (InputStream in = new FileInputStream(resolvePath(info, path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pipe(in, out);
            // An unknown encoding name throws UnsupportedEncodingException, which is an
            // IOException, so it also gives null.
            return out.toString(encoding);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeText(AppInfo info, String path, String text, String encoding) {
        try {
            // An unknown encoding name fails in getBytes and gives false, and nothing is written.
            return writeBytes(new File(resolvePath(info, path)), text.getBytes(encoding), false);
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the bytes, creating the parent folders; append adds them at the end. */
    public static boolean writeBytes(File file, byte[] bytes, boolean append) {
        // The parent folders come first, because FileOutputStream fails for a new file in a
        // missing folder.
        prepare(file.getPath(), false);
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes the file, or the folder (with its content when recursive); returns how many were deleted. */
    public static int delete(AppInfo info, String path, boolean recursive) {
        return delete(new File(resolvePath(info, path)), recursive);
    }

    private static int delete(File file, boolean recursive) {
        int count = 0;
        // listFiles is null for a plain file or an unreadable folder. Then only the file itself is
        // tried, and a non-empty folder is not deleted without recursive.
        File[] children = recursive ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) count += delete(child, true);
        }
        // The count includes the folder itself, so a folder holding three files gives 4.
        return file.delete() ? count + 1 : count;
    }

    /** Creates the folder, or the file's parent folder. */
    public static void prepare(String path, boolean isDir) {
        // getAbsoluteFile, so a bare name like "a.txt" still has a parent folder to create.
        File dir = isDir ? new File(path) : new File(path).getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
    }

    /** Copies the file, replacing the target when asked. */
    public static boolean move(String from, String to, boolean replace) {
        // true only when at least one file was copied. The source always stays, and an empty
        // folder gives false.
        return copy(new File(from), new File(to), replace, false) > 0;
    }

    /**
     * Copies, or moves, a file or a folder with its content; an existing target file is kept unless
     * replace. Returns how many files it copied or moved.
     */
    public static int copy(File from, File to, boolean replace, boolean move) {
        if (from.isDirectory()) {
            int count = 0;
            // The target folder is created first, so an empty source folder still appears at the
            // target.
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) count += copy(child, new File(to, child.getName()), replace, move);
            }
            // The source folder goes only if it ended up empty. A child that was skipped because
            // its target existed keeps it in place.
            if (move) from.delete();
            return count;
        }
        // A missing source, or an existing target without replace, counts 0 and touches nothing.
        if (!from.isFile() || (to.exists() && !replace)) return 0;
        prepare(to.getPath(), false);
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            pipe(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        // The source is deleted only after the copy finished and both streams closed without
        // error.
        if (move) from.delete();
        return 1;
    }

    /**
     * Closes neither stream; the caller owns both. Returns the number of bytes copied.
     */
    public static long pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
            total += len;
        }
        return total;
    }

    /** Starts the package installer on the file. */
    public static void installApk(Context ctx, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        IntentUtil.setFileData(ctx, intent, new File(path), "application/vnd.android.package-archive");
        // NEW_TASK because ctx need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
