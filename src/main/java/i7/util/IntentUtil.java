package i7.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class IntentUtil {
    /** Sets the file's Uri and the type on the intent. */
    public static void setFileData(Context ctx, Intent intent, File file, String mime) {
        // setDataAndType is needed because setData and setType each clear the other.
        intent.setDataAndType(Uri.fromFile(file), mime);
    }
}
