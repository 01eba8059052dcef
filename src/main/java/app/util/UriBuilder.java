package app.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public final class UriBuilder {
    /** Text with a scheme parses as a Uri; a path gives a file Uri. */
    public static Uri toUri(Context ctx, String text) {
        Uri uri = Uri.parse(text);
        return uri.getScheme() != null ? uri : Uri.fromFile(new File(text));
    }
}
