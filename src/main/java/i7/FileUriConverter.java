/*
 * Declares conversion between a File and a Uri in both directions.
 */
package i7;

import android.net.Uri;

import java.io.File;

interface FileUriConverter {
	File toFile(Uri uri);
	Uri toUri(File file);
}
