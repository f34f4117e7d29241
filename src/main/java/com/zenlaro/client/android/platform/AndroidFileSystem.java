/*
 * Implements the key-value store on the device file system, where every key is a file path. Text
 * values are written and read as whole files through character streams. putValue unpacks a zip
 * archive into a directory, and when the archive path ends in .enc it first decrypts the archive
 * into a temporary file. The remaining getters report platform values: the path separator, the
 * external storage root, a matching directory on secondary storage and the app's package name. The
 * only state is the Android context given to the constructor, which is used for decryption, the
 * app's external directory and the package name.
 */
package com.zenlaro.client.android.platform;

import android.os.Environment;

import com.bridelin.zenlaro.client.storage.KeyValueStore;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.io.encrypted.EncryptedFileCopier;
import com.zenlaro.client.android.util.io.ExternalStorage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AndroidFileSystem implements KeyValueStore
{
    private final android.content.Context context;

    public AndroidFileSystem(android.content.Context context)
    {
        this.context = context;
    }

    @Override
    public final void putValue(String zipFilepath, String destDirPath) throws Exception {
        File existingFile;
        
        // The archive path must name an existing file or directory, and a blank destination is
        // rejected, both before any directory is created.
        boolean fileExists = hasValue(zipFilepath);
        if (!fileExists)
            throw new Exception("File at specified archive location (" + zipFilepath + ") does not exist.");

        if (StringUtils2.isBlank(destDirPath))
            throw new Exception("Destination filepath string is empty, must point to a valid directory.");

        boolean success = true;
        File destDir = new File(destDirPath);
        // mkdirs is tried only when the path is missing, so an existing path keeps success true.
        // The isDirectory test below then rejects a plain file at that path.
        if (!destDir.exists())
        {
            success = destDir.mkdirs();
        }

        if (!success)
            throw new Exception("Error on creating destination directory ("+destDirPath+")");

        destDir = new File(destDirPath);
        if (!destDir.isDirectory())
            throw new Exception("Destination directory (" + destDirPath + ") is not a valid directory.");

        File tempZip = null;
        byte[] buffer = new byte[1024];
        String inputFileToUnzip = zipFilepath;
        try {
            // Only names ending in .enc are decrypted. The temporary copy replaces the input path
            // and is deleted after a rejected entry or after the last entry.
            if (zipFilepath.endsWith(".enc")) {
                // encrypted archive: decrypt to a temporary file first
                File encryptedZipFile = new File(zipFilepath);
                tempZip = EncryptedFileCopier.decryptToTemp(context, encryptedZipFile);
                inputFileToUnzip = tempZip.getAbsolutePath();
            }
        } catch (Exception exc)
        {
            // Decryption failures are logged and rethrown unchanged, before any entry has been
            // written.
            android.util.Log.e("sdcardd", "(AndroidFileSPI) Exception in zip decryption = " + exc.toString());
            throw exc;
        }

        String destRoot = destDir.getCanonicalPath();
        // The separator is appended so that the prefix test matches whole directory names. With
        // destination /data/out the prefix is /data/out/, so /data/outside/a.txt is rejected even
        // though it starts with /data/out.
        String destPrefix = destRoot.endsWith(File.separator) ? destRoot : destRoot + File.separator;

        ZipInputStream zis = new ZipInputStream(new FileInputStream(inputFileToUnzip));
        ZipEntry ze = zis.getNextEntry();
        while (ze != null) 
        {
            String fileName = ze.getName();
            existingFile = new File(destDirPath + File.separator + fileName);            
            // The canonical path resolves .. segments. An entry named ../x.txt under /data/out
            // becomes /data/x.txt and fails the test, so the stream is closed, the temporary
            // archive is removed and an exception is thrown. Files already unpacked stay in place.
            String entryPath = existingFile.getCanonicalPath();
            if (!entryPath.startsWith(destPrefix) && !entryPath.equals(destRoot))
            {
                zis.close();
                if (tempZip != null)
                    tempZip.delete();
                throw new Exception("Archive entry (" + fileName + ") is outside of destination directory (" + destDirPath + ")");
            }

            // create all non exists folders
            // else you will hit FileNotFoundException for compressed folder
            new File(existingFile.getParent()).mkdirs();

            if (!ze.isDirectory()) 
            {
                FileOutputStream fos = new FileOutputStream(existingFile);
                
                int len;
                // Copies the current entry in 1024-byte chunks until read reports no more data for
                // it, overwriting any file already at that path.
                while ((len = zis.read(buffer)) > 0) 
                {
                    fos.write(buffer, 0, len);
                }
                fos.close();
            } 
            else
            {
                existingFile.mkdir();
            }
            ze = zis.getNextEntry();
        }
        zis.closeEntry();
        zis.close();

        if (tempZip != null)
            tempZip.delete();
    }

    @Override
    public final String getDeviceId()
    {
        // Returns the platform path separator rather than any identifier.
        return File.separator;
    }

    @Override
    public final String getAccountName() throws Exception {
        // Throws a bare exception unless the state is exactly MEDIA_MOUNTED, so read-only media
        // also fails.
        final String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            throw new Exception();
        } else {
            return ExternalStorage.getExternalRoot();
        }
    }

    @Override
    public final String getPassword() throws Exception
    {
        File rootDir = ExternalStorage.getAppExternalDir(context);
        // we use only path "Android/data/"
        String filePath = rootDir.getAbsolutePath();
        // Keeps the tail of the app's external directory from Android/data/ onward and appends it
        // to the secondary storage root. For example, .../Android/data/pkg/files becomes
        // <secondary>/Android/data/pkg/files. If the marker is absent, indexOf gives -1 and
        // substring throws.
        int idx = filePath.indexOf(("Android" + java.io.File.separator + "data" + java.io.File.separator));
        String extDir = filePath.substring(idx);

        File file = new File(ExternalStorage.findSecondaryStorage(context) + File.separator + extDir);
        new StringBuilder().append(file.getAbsolutePath()).append(" exists ").append(file.exists());
        // A path is returned only when it exists on the secondary storage; otherwise a bare
        // exception is thrown.
        if (!file.exists())
        {
            throw new Exception();
        }
        return file.getAbsolutePath();
    }

    @Override
    public final String getServerUrl()
    {
        String pckName = context.getPackageName();
        return pckName;
    }    

    @Override
    public final boolean hasValue(String key) throws Exception
    {
        File file = new File(key);
        // Returns true for files and directories alike; file is never null after the constructor.
        if (file != null && file.exists())
        {
            return true;
        }
        return false;
    }

    @Override
    public final boolean hasSecret(String key) throws Exception
    {
        File file = new File(key);
        // Deletes the file or empty directory at the key and returns whether the delete succeeded,
        // so a missing file yields false.
        return file.delete();
    }
    
    @Override
    public final void putSecret(String key, String value) throws Exception
    {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        // The value becomes the whole file content, replacing anything already there and encoded
        // with the default charset.
        File file = new File(key);
        try 
        {
            // Create file
            fileWriter = new FileWriter(file);
            bufferedWriter = new BufferedWriter(fileWriter);
            // Write in file
            bufferedWriter.write(value);
        } 
        catch(IOException e)
        {
            throw e;
        } 
        finally
        {
            // Closing the buffered writer flushes its buffer into the file, so the text is only
            // complete on disk once this close has run.
            if (bufferedWriter != null && fileWriter != null)
            {
                try 
                {
                    bufferedWriter.close();
                    fileWriter.close();
                } catch(IOException e) 
                {
                    throw e;
                }
            } 
        }
    }
    
    @Override
    public final String getValue(String key) throws Exception 
    {
    	FileReader fileReader = null;
    	BufferedReader bufferedReader = null;
        File file = new File(key);
        StringBuffer stringBuffer = new StringBuffer();
        
        // Create line separator string
        String line;
        // Every line, including the last, gets the separator appended. A file holding "a\nb" reads
        // back as "a\nb\n", and an empty file gives "".
        String ls = System.getProperty("line.separator");
        
        try 
        {
            // Open file
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            
            // Read String line by line
            while ((line = bufferedReader.readLine()) != null) 
            {
                stringBuffer.append(line);
                stringBuffer.append(ls);
            }

            // Response string
            String response = stringBuffer.toString();
            
            return response;
        } 
        catch(IOException e) 
        {
            throw e;
        } 
        finally
        {
            if (bufferedReader != null && fileReader != null)
            {
                try 
                {
                    bufferedReader.close();
                    fileReader.close();
                } catch(IOException e) 
                {
                    throw e;
                }
            } 
        }
    }
}
