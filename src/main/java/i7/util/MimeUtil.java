package i7.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public final class MimeUtil {
    /** The type for the name's extension; the wildcard type when unknown. */
    public static String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        // A name without a dot has no extension, and a trailing dot looks up the empty extension.
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    public static String getMimeType(File file) {
        return getMimeType(file.getName());
    }
}
