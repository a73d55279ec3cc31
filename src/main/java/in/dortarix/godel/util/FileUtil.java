package in.dortarix.godel.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole files: from the assets, or from the browser's private folder "dortarix" (where the
 * downloaded images are saved). A file that is not there gives null.
 */
public class FileUtil {

    public static byte[] getAssetFileAsByte(String fileName, Context context) throws IOException {
        return readAll(context.getAssets().open(fileName));
    }

    public static byte[] getInternalStorageFileAsByte(String fileName, Context context) throws IOException {
        File file = new File(context.getDir("dortarix", Context.MODE_PRIVATE), fileName);
        return file.exists() ? readAll(new FileInputStream(file)) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
