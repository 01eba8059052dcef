/*
 * Gives the external storage root that the bridge's base folder is built under.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

public final class StorageUtils {
    /** The external storage root. */
    public static String getRootPath(Context ctx) {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
