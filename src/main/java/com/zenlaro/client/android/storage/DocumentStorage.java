/*
 * Stores document chunks as files under a "docdata" directory, grouped into pool subdirectories,
 * with each entry file named as its id plus an extension. The constructor validates the base
 * directory, seeds docdata from bundled assets on first creation, and registers a media receiver
 * that updates externalAvailable. A platform option chooses internal or external storage:
 * onPlatformOptionValueChanged moves the contents between the two, and updateDocDir then repoints
 * docDir. Writes use openEntry to get a RandomAccessFile, writeChunk to write at an offset, and
 * putRecord to close it; a serialized CacheIndex header is kept in infoFile.
 */
package com.zenlaro.client.android.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.util.Log;

import com.bridelin.zenlaro.client.context.config.Listener;
import com.bridelin.zenlaro.client.context.store.StoreSession;
import com.bridelin.zenlaro.client.d.d.a.records.TaggedLong;
import com.bridelin.zenlaro.client.model.CacheIndex;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.PropertyStore;
import com.zenlaro.client.android.app.Refreshable;
import com.zenlaro.client.android.io.encrypted.EncryptedFileCopier;
import com.zenlaro.client.android.util.io.ConcealFileCrypto;
import com.zenlaro.client.android.util.io.ExternalStorage;
import com.zenlaro.client.android.util.io.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class DocumentStorage implements Listener, StoreSession {

    private final int bufferSize = 512 * 1024;
    /*package*/ final Context context;
    /*package*/ boolean externalAvailable;
    /*package*/ BroadcastReceiver mediaReceiver;

    private File baseDir = null;
    /**
     * True while the platform option selects external storage; checkExternalAvailable uses it to
     * fail pool operations when external is selected but no card is present.
     */
    private boolean externalEnabled;
    private Refreshable platformOptions;
    private Intent receiverRegistration;
    /**
     * Current document root; it starts as the internal docdata directory and is reassigned only by
     * updateDocDir.
     */
    private File docDir;
    private File internalDocDir = null;
    private File externalDocDir = null;
    /**
     * Stays null until updateExternalPath resolves it; once set, it is reused and only checked for
     * existence.
     */
    private File externalBaseDir = null;
    /**
     * Starts as internal docdata/I.dat; it is repointed only when external use is turned off.
     */
    private File infoFile;

    /**
     * Throws FileNotFoundException for a missing or non-directory base before any other field is
     * assigned.
     */
    public DocumentStorage(Context context, File baseDir, Refreshable platformOptions) throws Exception {
        externalAvailable = false;
        if (!baseDir.exists()) {
            throw new FileNotFoundException("Base directory missing: " + baseDir.getPath());
        }
        if (!baseDir.isDirectory()) {
            throw new FileNotFoundException("Base directory not a directory: " + baseDir.getPath());
        }

        this.context = context;
        this.baseDir = baseDir;
        this.platformOptions = platformOptions;
        docDir = new File(this.baseDir, "docdata");
        infoFile = new File(docDir, "I.dat");

        // keep internal dir because it is necessary if we change the data location on runtime.
        internalDocDir = docDir;



        //listen for external storage events
        mediaReceiver = new MediaStateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addDataScheme("file");

        // The receiver is registered only when platformOptions is non-null, so without options no
        // media broadcast changes externalAvailable.
        if (platformOptions != null) {
            receiverRegistration = context.registerReceiver(mediaReceiver, intentFilter);
        }

        // On first creation, docdata is filled from the "docdata" asset directory; a copy
        // IOException is printed and construction continues.
        if (!docDir.exists()) {
            docDir.mkdir();
            AssetManager assetManager = DocumentStorage.this.context.getAssets();
            try {
                FileUtils.copyAssetDir(assetManager, "docdata", docDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (docDir.isFile()){
            throw new IllegalStateException("Zenlaro documents location "+docDir.getAbsolutePath()+" is a file");
        }
    }

    @Override
    public final String loadChunk(long poolId, String docName) throws Exception {
        File doc = findDocument(poolId, docName);
        String path = null;
        if (doc != null) {
            path = doc.getCanonicalPath();
            System.out.println(path);
        }
        return path;
    }

    /**
     * Matches files by name without extension, so key "a" matches both "a.pdf" and "a.txt"; when
     * several match, the last one in listFiles order wins, and that order is not defined.
     */
    private File findDocument(long poolId, String docName) throws Exception {
        File pooldir = getPoolDir(poolId);
        File[] files = pooldir.listFiles(new KeyFilenameFilter(docName));
        File doc = null;
        for (File i : files) {
            if (i.exists() && i.isFile())
                doc = i;
        }
        return doc;
    }

    private void checkExternalAvailable() throws Exception {
        if (externalEnabled && !externalAvailable) {
            throw new Exception("DocumentStorage configured for use with external SDCard. " +
                    "No external SDCard is available.");
        }
    }

    @Override
    public final TaggedLong[] listChunks(long poolId) throws Exception {
        File pooldir = getPoolDir(poolId);
        File filelist[] = pooldir.listFiles();
        TaggedLong[] result = new TaggedLong[filelist.length];
        for (int i = 0, n = filelist.length; i < n; i++) {
            File f = filelist[i];
            if (f.isFile()) {
                String fileName = f.getName();
                String idStr = FileUtils.removeExtension(fileName);
                long length = f.length();
                result[i] = new TaggedLong(idStr, length);
            }
        }
        return result;
    }

    @Override
    public final long getEntrySize(long poolId, String docId) throws Exception {
        File doc = findDocument(poolId, docId);
        // A missing document reports size 0, which is the same result as an empty file.
        return doc != null ? doc.length() : 0;
    }

    @Override
    public final Object openEntry(long poolId, String id, String extension) throws Exception {

        File dir = getPoolDir(poolId);
        String fname = id + '.' + extension;
        new StringBuilder("openEntry: key=").append(id).append(" suffix=").append(extension);
        File file = new File(dir, fname);
        if (file.exists()) {
            if (file.isDirectory())
                throw new IllegalStateException();
        } else {
            file.createNewFile();
        }
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        return raf;
    }

    @Override
    public void putRecord(Object fos0) throws Exception {
        checkExternalAvailable();
        RandomAccessFile fos = (RandomAccessFile) fos0;
        if (fos != null) {
            fos.close();
        }
    }

    @Override
    public void writeChunk(Object af, long offset, byte[] c) throws Exception {
        checkExternalAvailable();
        RandomAccessFile raf = (RandomAccessFile) af;
        if (raf.getFilePointer() != offset) {
            raf.seek(offset);
        }

        raf.write(c);
    }

    @Override
    public final void deleteEntry(long poolId, String docId) throws Exception {
        File dir = getPoolDir(poolId);

        new StringBuilder("deleteDocumentEntry: ").append(dir);
        // Deletes the key's file for every extension; the first failed delete throws, and files
        // already removed stay deleted.
        for (File f : dir.listFiles(new KeyFilenameFilter(docId))) {
            if (f.exists() && f.isFile()) {
                new StringBuilder("deleteDocumentEntry: ").append(f.getAbsolutePath());
                if (f.delete() == false) {
                    throw new IllegalStateException("Could not delete: " + f.getCanonicalPath());
                }
            }
        }
    }

    @Override
    public final void deleteAll(long poolId) throws Exception {
        File dir = getPoolDir(poolId);
        new StringBuilder("deleteDocumentPool: ").append(dir);
        if (dir.exists() && dir.isDirectory()) {
            FileUtils.deleteDirectory(dir);
        }
    }

    @Override
    public final boolean renameEntry(long poolId, String oldDocId, String newDocId) throws Exception {
        File doc = findDocument(poolId, oldDocId);
        if (doc == null) {
            return false;
        } else {
            String name = doc.getName();
            final int suffixStart = name.lastIndexOf('.') + 1;
            String suffix = name.substring(suffixStart);

            File oldFile = doc;
            File newFile = new File(oldFile.getParentFile(), newDocId + '.' + suffix);
            boolean renamed = oldFile.renameTo(newFile);

            // With external storage enabled, a successfully renamed supported document is also
            // encrypted to the same path with ".enc" appended.
            if (renamed && externalEnabled
                    && EncryptedFileCopier.isSupportedDocument(newFile)) {
                File newEncFile = new File(newFile.getAbsolutePath() + ".enc");
                ConcealFileCrypto.encryptFile(
                        context,
                        newFile,
                        newEncFile
                );
            }

            return renamed;
        }
    }

    @Override
    public final CacheIndex getHeader() throws Exception {
        CacheIndex info = null;
        new StringBuilder("getDocumentInfo extSDCardAvailable= ").append(externalAvailable);
        if (infoFile.exists()) {
            byte[] infoData = FileUtils.readBytes(infoFile);
            if (infoData != null && !DataUtils.isEmpty(infoData)) {
                info = new CacheIndex(new DataInputStream(new ByteArrayInputStream(infoData)));
            }
        }
        return info;
    }

    @Override
    public final void updateHeader(CacheIndex info) throws Exception {
        new StringBuilder("updateDocumentInfo ").append(info);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(buf);
        info.writeTo(dout);
        FileUtils.writeBytes(infoFile, buf.toByteArray());
    }

    @Override
    public final void clear() throws Exception {
        if (docDir.exists()) {
            FileUtils.deleteContents(docDir);
        }
        if (externalEnabled) {
            FileUtils.deleteContents(internalDocDir);
        }
    }

    /**
     * The pool directory is "P" followed by StringUtils2.longToHex(poolId) under docDir, created
     * on demand; the availability check here guards every pool-level operation.
     */
    private File getPoolDir(long poolId) throws Exception {
        checkexist:
        {
            checkExternalAvailable();
            String tmp = "P" + StringUtils2.longToHex(poolId);
            File dir = new File(docDir, tmp);

            if (dir.exists() == false) {
                if (dir.mkdir() == false) {
                    throw new IllegalStateException("Could not create dir: " + dir.getPath());
                }
            }
            return dir;
        }
    }

    @Override
    public final String getPath() {

        try {
            return docDir.getCanonicalPath();
        } catch (Exception e) {
            return docDir.getAbsolutePath();
        }
    }

    @Override
    public final void onPlatformOptionValueChanged(int optionId, Object evalue) throws Exception {
        boolean enable = (Boolean) evalue;
        Log.i("sdcardd", "(DocumentDataaccessFileIO)  onPlatformOptionValueChanged: " + enable);
        try {
            updateExternalPath();
            // Enabling requires a present card; the external docdata is emptied, the internal tree
            // is copied there, and only then is the flag set and the internal directory cleaned.
            if (enable) {
                if (!externalAvailable) {
                    throw new Exception("Cannot move documents to external SDCard. No external SDCard available!");
                }
                FileUtils.deleteContents(externalDocDir);
                EncryptedFileCopier.copyRecursive(context, this.internalDocDir, externalDocDir, true);
                externalEnabled = true;
                FileUtils.cleanDirectory(this.internalDocDir);
            } else {
                // The internal directory is cleaned first so the copy back lands in an empty
                // directory.
                FileUtils.cleanDirectory(this.internalDocDir);
                // If there is no card or the external docdata has no pool subdirectories, nothing
                // is copied back: the header file is deleted, infoFile is repointed to internal
                // I.dat and options are refreshed.
                if (!externalAvailable || FileUtils.countSubdirectories(externalDocDir) == 0) {
                    infoFile.delete();
                    infoFile = new File(internalDocDir, "I.dat");
                    platformOptions.refresh();
                    externalEnabled = false;
                } else {
                    EncryptedFileCopier.copyRecursive(context, externalDocDir, this.internalDocDir, false);
                    externalEnabled = false;
                    FileUtils.deleteContents(externalDocDir);
                }

            }
            // The setting is persisted only after the move succeeded.
            PropertyStore.setSetting("prop.DocumentStorageExtSD",
                    String.valueOf(enable));
        } catch (Exception e) {
            // Flush partially written data
            try {
                // The failed target is wiped (the external directory when enabling, the internal
                // one when disabling), and cleanup errors are ignored so the original exception is
                // rethrown.
                if (enable) {
                    FileUtils.deleteContents(externalDocDir);
                } else {
                    FileUtils.cleanDirectory(this.internalDocDir);
                }
            } catch (Exception e1) {
            }
            // The flag is set to the opposite of the requested value, which is the state before
            // the request.
            externalEnabled = !(Boolean) evalue;
            // Then rethrow exception
            throw e;
        } finally {
            updateDocDir();
        }
    }

    @Override
    public final void onPlatformOptionValueInitialized(int optionId, Object evalue) {
        new StringBuilder("onPlatformOptionValueInitialized id=").append(optionId).append(" value:").append(evalue);
        externalEnabled = (Boolean) evalue;
        updateExternalPath();
        updateDocDir();
        PropertyStore.setSetting("prop.DocumentStorageExtSD", String.valueOf(externalEnabled));
    }

    /*package*/ final void updateExternalPath() {
        // Builds the external path from the tail of the app external directory starting at
        // "Android/data/", so "<root>/Android/data/pkg/files" becomes
        // "<secondary>/Android/data/pkg/files". Any exception, such as a path without that
        // segment, sets externalAvailable to false.
        try {
            if (externalBaseDir == null) {
                File precomputedStorageDir = ExternalStorage.getAppExternalDir(context);
                String path = precomputedStorageDir.getAbsolutePath();
                String firstAndroidDirPath = path.substring(path.indexOf("Android"+File.separator+"data"+File.separator));
                String secondarySDCardPath = ExternalStorage.findSecondaryStorage(context);
                // With no secondary storage, the method returns early and externalBaseDir stays
                // unresolved; a blank path also leaves it null, so the existence check below
                // throws and the catch sets availability false.
                if (secondarySDCardPath==null){
                    externalAvailable = false;
                    return;
                }
                if (!StringUtils2.isBlank(secondarySDCardPath)) {
                    externalBaseDir = new File(
                            ExternalStorage.findSecondaryStorage(context) + File.separator + firstAndroidDirPath);

                    if (externalBaseDir != null && !externalBaseDir.exists()) {
                        externalBaseDir.mkdirs();
                    }
                    externalDocDir = new File(externalBaseDir, "docdata");
                    if (externalDocDir != null && !externalDocDir.exists()) {
                        externalDocDir.mkdir();
                    }
                }
            }
            // Availability is taken from the base directory's existence, even after a mount
            // broadcast set it to true.
            externalAvailable = externalBaseDir.exists();
            new StringBuilder("InternalSDCardDir: ").append(internalDocDir);
            new StringBuilder("ExternalSDCardBaseDir: ").append(externalBaseDir);
            new StringBuilder("ExternalSDCardDir: ").append(externalDocDir);
        } catch (Exception e) {
            externalAvailable = false;
        }
    }

    /* package */ final void updateDocDir() {
        // docDir switches while external storage is available, or to the internal directory when
        // external use is off. Otherwise it keeps its current value.
        if (externalAvailable || !externalEnabled) {
            // Chooses external or internal by the flag and creates the directory if needed.
            docDir = (externalEnabled) ? externalDocDir : internalDocDir;
            if (!docDir.exists()) {
                docDir.mkdirs();
            }
            new StringBuilder("DocDir: ").append(docDir.getAbsolutePath());
            new StringBuilder("InfoDir: ").append(infoFile.getAbsolutePath());
        }
    }
}
