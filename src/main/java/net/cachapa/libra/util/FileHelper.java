/*
 * Picks a cache directory and builds a shareable Uri for a file, depending on Android version:
 * from 8.0 (O) the internal cache and a FileProvider content Uri, before that the external cache
 * and a plain file Uri.
 */
package net.cachapa.libra.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class FileHelper {
    public static File getCacheDir(Context context) throws IOException {
        File cacheDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cacheDir = context.getCacheDir();
        } else {
            cacheDir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null when external storage is unavailable; callers get an
        // IOException instead.
        if (cacheDir == null) {
            throw new IOException("Couldn't get cache directory");
        }
        return cacheDir;
    }

    public static Uri getFileUri(Context context, String filePath) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath)) :
                Uri.parse("file://" + filePath);
    }
}
