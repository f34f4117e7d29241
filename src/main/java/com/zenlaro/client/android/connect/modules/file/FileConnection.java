/*
 * Opens a local path in a numbered mode, and the constructor does that mode's filesystem work.
 * Modes 2 and 5 create missing parent directories and an empty file, mode 3 creates a directory,
 * mode 4 deletes a file or a whole directory tree, and any other mode throws. Streams open lazily
 * on first request and are reused until close() releases them.
 */
package com.zenlaro.client.android.connect.modules.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.zenlaro.client.android.connect.modules.StreamConnection;

public class FileConnection implements StreamConnection {
    private static final String TAG = FileConnection.class.getSimpleName();

    public final String path;
    private FileInputStream inputStream = null;
    private FileOutputStream outputStream = null;

    /**
     * -1 from the path-only constructor, which also leaves file null; getOutputStream returns a
     * stream only for modes 2 and 5, otherwise null.
     */
    private short mode;
    private File file;

    public FileConnection(String path) throws Exception {
        File file = new File(path);
        this.path = file.getAbsolutePath();
        this.mode = -1;
    }

    public FileConnection(String path, short mode) throws Exception {
        this(path);
        this.mode = mode;

        this.file = new File(this.path);
        switch (this.mode) {
            case 2: // read/write
            case 5: // append
                // Null only when the path has no parent, such as a filesystem root, since the path
                // is already absolute.
                if (this.file.getParentFile() != null) {
                    if (!this.file.getParentFile().exists()) {
                        FileConnection.createDirectory(this.file.getParentFile());
                    }
                }
                if (!this.file.exists()) {
                    // Creates an empty file, so a later input stream opens instead of failing on a
                    // missing file.
                    this.file.createNewFile();
                }
                break;
            case 3: // create directory
                if (!this.file.exists()) {
                    FileConnection.createDirectory(this.file);
                }
                break;
            case 4: // delete
                boolean returnValue = false;
                if (file.exists()) {
                    File f = file;
                    if (f.isFile())
                        returnValue = f.delete();
                    else if (f.isDirectory())
                        returnValue = deleteRecursively(f);
                } else {
                    throw new Exception("File " + file.getAbsolutePath() + " does not exist!");
                }
                // Also reached when the target exists but is neither a regular file nor a
                // directory, since returnValue stays false.
                if (!returnValue) {
                    throw new Exception("Could not delete file/directory: " + file.getAbsolutePath());
                }
                break;
            default:
                throw new Exception("unspecified request type - file protocol requires request method parameter");
        }
    }

    @Override
    public final void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
        if (outputStream != null) {
            outputStream.close();
            outputStream = null;
        }
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        if (inputStream == null) {
            // Uses file, which only the two-argument constructor sets.
            inputStream = new FileInputStream(this.file);
        }
        return inputStream;
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        if (outputStream == null) {
            switch (mode) {
                case 2: // read/write
                    // Mode 2 truncates the file to zero length when the stream opens; mode 5
                    // writes at the end of the existing content.
                    outputStream = new FileOutputStream(this.file);
                    break;
                case 5: // append
                    outputStream = new FileOutputStream(this.file, true);
                    break;
            }
        }
        return outputStream;
    }

    private static void createDirectory(File f) throws Exception {
        // mkdirs also returns false when the directory already exists, so callers check for
        // existence first.
        if (!f.mkdirs()) {
            throw new Exception("Could not create directory!");
        }
    }

    public final boolean isDirectory() {
        boolean res = false;
        try {
            File file = new File(path);
            res = file.isDirectory();
        } catch (Exception e) {
        }
        return res;
    }

    private boolean deleteRecursively(File f) throws Exception {
        try {
            if (f.exists() && f.isDirectory()) {
                String[] fileList = f.list();
                if (fileList != null)
                    for (int i = 0; i < fileList.length; i++) {
                        // Depth first: children are deleted before their parent, since File.delete
                        // fails on a non-empty directory; any child that stays makes the parent's
                        // delete return false.
                        deleteRecursively(new File(f, fileList[i]));
                    }
            }
            return f.delete();
        } catch (Exception ex) {
            throw ex;
        }
    }
}
