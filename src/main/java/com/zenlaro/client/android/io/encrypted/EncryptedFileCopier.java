package com.zenlaro.client.android.io.encrypted;

import android.content.Context;

import com.zenlaro.client.android.util.io.ConcealFileCrypto;
import com.zenlaro.client.android.util.io.FileUtils;

import java.io.File;

/**
 * Provides util methods for encrypted file operations.
 *
 */
public final class EncryptedFileCopier {

    /**
     * All file extensions supported for crypting.
     */
    private static final String[] SUPPORTED_EXTENSIONS = { "pdf", "zip" };

    /**
     * Checks if the given file is a supported document.
     *
     * @param sourceFile
     *            source file
     * @return true, if the file is a document
     */
    public static boolean isSupportedDocument(final File sourceFile) throws Exception {
        // Only the file name is checked. Directory names in the path have no effect.
        final String sourcePath = sourceFile.getName();
        // names starting with $ are not encrypted
        if (sourcePath.startsWith("$")) {
            return false;
        }
        // searching for supported extension
        final String sourceFileExt =
                sourcePath.substring(sourcePath.lastIndexOf('.') + 1);
        // The comparison ignores case.
        for (int extensionCount = 0; extensionCount < SUPPORTED_EXTENSIONS.length; extensionCount++) {
            if (sourceFileExt.equalsIgnoreCase(SUPPORTED_EXTENSIONS[extensionCount])) {
                return true;
            }
        }
        // unsupported extension found
        return false;
    }

    /**
     * The decrypted file is written into the same directory as the encrypted one. Every ".enc" in
     * the absolute path is removed, not only the suffix.
     */
    public static File decryptToTemp(Context context, File encFile) throws Exception {
        String path = encFile.getAbsolutePath().replace(".enc", "");
        File destFile = new File(path);
        ConcealFileCrypto.decryptFile(context, encFile, destFile, false);
        return destFile;
    }

    /**
     * Copies the given source file or folder recursively to the given destination. Supported documents
     * are encrypted if requested, ".enc" files are decrypted and "I.dat" is skipped.
     * @param ctx
     *      context
     * @param sourceFileOrDir
     * 			source file or directory
     * @param destFileOrDir
     * 			destination file or directory
     * @param encryptFiles
     *          If true, supported documents are encrypted.
     * @throws Exception
     * 			Exception
     */
    public static void copyRecursive(final Context ctx, File sourceFileOrDir, File destFileOrDir, boolean encryptFiles)
            throws Exception {
        // Directories are mirrored and each entry goes through this same method, so nested files
        // get the same treatment.
        if (sourceFileOrDir.isDirectory()) {
            if (!destFileOrDir.exists() && !destFileOrDir.mkdirs()) {
                throw new Exception("Could not create folder " + destFileOrDir);
            }
            String[] directoryList = sourceFileOrDir.list();
            for (int i = 0; i < directoryList.length; i++) {
                File sourceFileEntry = new File(sourceFileOrDir, directoryList[i]);
                File destFileEntry = new File(destFileOrDir, directoryList[i]);
                // subdirectory, recursion
                copyRecursive(ctx, sourceFileEntry, destFileEntry, encryptFiles);
            }
        } else {
            File destDir = destFileOrDir.getParentFile();
            if (destDir != null && !destDir.exists() && !destDir.mkdirs()) {
                throw new Exception("Could not create directory " + destDir);
            }
            // A source that does not exist is skipped without an error.
            if (sourceFileOrDir != null && sourceFileOrDir.exists()) {
                // skipping the file "I.dat"
                if (!sourceFileOrDir.getName().equals("I.dat") ) {
                    // The encryption check comes first. With encryptFiles false, a supported
                    // document is copied as is. Files ending in ".enc" are always decrypted,
                    // whatever encryptFiles says.
                    if (isSupportedDocument(sourceFileOrDir) && encryptFiles) {
                        ConcealFileCrypto.encryptFile(ctx, sourceFileOrDir, new File(destFileOrDir.getAbsolutePath()
                                + ".enc"));

                    } else if (sourceFileOrDir.getName().endsWith(".enc")) {
                        ConcealFileCrypto.decryptFile(ctx, sourceFileOrDir,
                                new File(destFileOrDir.getAbsolutePath().replace(
                                        ".enc", "")), true);
                    } else {
                        FileUtils.copyFile(sourceFileOrDir, destFileOrDir);
                    }
                }
            }
        }
    }

}
