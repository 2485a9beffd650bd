/*
 * Handles are built in two steps. pathToFile or pathToDirectory joins the segments into one
 * relative path, and an in... call on the returned PathBuilder resolves that path against a root
 * to give a FileOperator, which reads, writes, appends, creates or deletes. The file-or-directory
 * flag chosen in the first step travels with the path and only changes what createIfNotExists
 * makes. The internal and private roots come from the context stored by getInstance, else from the
 * running Application, so that Application must already be created. Any IOException is rethrown
 * unchecked as a RuntimeException.
 */
package pk.gov.rendanix.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Files by path segments, in one of three places: internal (the app's files dir), private (the
 * app's own dir on external storage) or public (the root of external storage).
 */
public class FileManager {

    /**
     * Both storage permissions are checked and requested together; hasAllPermissions is true only
     * when each one is granted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code handed to requestPermissions; the grant results come back with it to the
     * activity's permission callback.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1001;

    private static Context sContext;

    /**
     * Sets the context the files are resolved with; without it the application is used.
     */
    public static void getInstance(Context context) {
        // The application context is kept instead of the given one, so this static field does not
        // hold on to a passed activity.
        sContext = context.getApplicationContext();
    }

    private static Context context() {
        // Read on every resolve, so a context set later applies to handles built after it.
        return sContext != null ? sContext : Application.getInstance();
    }

    public static boolean hasAllPermissions(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static void requestAllPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
    }

    public static PathBuilder pathToFile(String... pathSegments) {
        return new PathBuilder(pathSegments, false);
    }

    public static PathBuilder pathToDirectory(String... pathSegments) {
        return new PathBuilder(pathSegments, true);
    }

    public static class PathBuilder {

        private final String mPath;
        private final boolean mDirectory;

        PathBuilder(String[] pathSegments, boolean directory) {
            // Segments are joined with the platform separator, e.g. ("a", "b.txt") gives a/b.txt
            // relative to whichever root is picked next.
            mPath = TextUtils.join(File.separator, pathSegments);
            mDirectory = directory;
        }

        public FileOperator inInternal() {
            return new FileOperator(new File(context().getFilesDir(), mPath), mDirectory);
        }

        public FileOperator inPrivate() {
            // getExternalFilesDir(null) is the app's own top-level directory on external storage.
            return new FileOperator(new File(context().getExternalFilesDir(null), mPath), mDirectory);
        }

        public FileOperator inPublic() {
            return new FileOperator(new File(Environment.getExternalStorageDirectory(), mPath), mDirectory);
        }
    }

    public static class FileOperator {

        private final File mFile;
        private final boolean mDirectory;

        FileOperator(File file, boolean directory) {
            mFile = file;
            mDirectory = directory;
        }

        public boolean exists() {
            return mFile.exists();
        }

        public boolean delete() {
            return mFile.delete();
        }

        public void createIfNotExists() {
            try {
                if (mDirectory) {
                    // For a directory the whole chain is made; mkdirs returns false rather than
                    // failing when it already exists.
                    mFile.mkdirs();
                } else if (!mFile.exists()) {
                    // For a file the parent folders come first, since createNewFile throws an
                    // IOException when they are missing; an existing file is left as it is.
                    mFile.getParentFile().mkdirs();
                    mFile.createNewFile();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The whole content as UTF-8 text.
         */
        public String read() {
            // The buffer is sized from the file length at this moment, and readFully fills it
            // exactly, so the whole file is read in one pass.
            byte[] data = new byte[(int) mFile.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(mFile))) {
                in.readFully(data);
                return new String(data, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Replaces the content, creating the file and its folders as needed.
         */
        public void write(String content) {
            save(content, false);
        }

        public void append(String content) {
            save(content, true);
        }

        private void save(String content, boolean append) {
            // Folders are made before the stream opens, because FileOutputStream creates a missing
            // file but not missing folders.
            mFile.getParentFile().mkdirs();
            // append=false truncates the old content and append=true adds at the end;
            // try-with-resources closes the stream on both the normal and the failing path.
            try (FileOutputStream out = new FileOutputStream(mFile, append)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
