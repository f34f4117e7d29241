/*
 * Provides the app's settings as a Session. Properties load first from the bundled properties
 * resource and are then overlaid with a file of the same name in the app's external directory, so
 * external values replace bundled ones key by key. resolve reads from that merged set, logout
 * clears and reloads it, and login deletes the external override file. Separate static helpers
 * read and write single values in a settings.properties file in the same directory. They find that
 * directory through the ClientProxy instance, so before it exists they return null or an error
 * message.
 */
package com.zenlaro.client.android.app;

import android.content.Context;
import android.util.Log;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Session;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.util.io.ExternalStorage;
import com.zenlaro.client.android.util.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyStore implements Session
{
	private static final String logTag = PropertyStore.class.getSimpleName();

    private final Properties properties;
    private final Clock config;
    private final AbstractHandler serverConfig;
    private final Context context;

    /**
     * Static, so every instance shares it and it holds the path from the latest load. login
     * deletes whichever file it points to.
     */
    private static String propertiesFilePath;

    public PropertyStore(Clock config, Context context) {
        this.config = config;
        this.serverConfig = config.config;
        this.context = context;

        properties = new Properties();

        loadProperties();
    }

    /**
     * Get a custom setting value defined in the local file settings.properties
     * in the app's external directory.
     *
     * @param param The name of the custom setting
     * @return Returns the custom setting value as String. Returns null if an error occurred.
     */
    public static String getSetting(String param) {

        // A blank name, a missing file or any failure gives null. The file is read afresh on every
        // call, and its stream is closed in finally.
        if (StringUtils2.isBlank(param))
            return null;

        String settingValue = null;
        try {
            File settingsDir = ExternalStorage.getAppExternalDir(ClientProxy.getInstance().host);
            File settingsFile = new File(settingsDir, "settings.properties");

            if (settingsFile.exists()) {
                Properties settingsProperties = new Properties();
                FileInputStream settingsFileStream = new FileInputStream(settingsFile);
                try {
                    settingsProperties.load(settingsFileStream);
                    settingValue = settingsProperties.getProperty(param);
                } catch (Exception e) {
                    Log.e(logTag, "Exception: " + e.toString());
                } finally {
                    try {
                        settingsFileStream.close();
                    } catch (Exception e) {
                        Log.e(logTag, "Exception: " + e.toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Exception: " + e.toString());
        }
        return settingValue;
    }

    /**
     * Set a custom setting value into the local file settings.properties
     * in the app's external directory.
     *
     * @param param The name of the custom setting
     * @param value The value of custom setting
     * @return Returns errorMessge as String. Returns null if successfull.
     */
    public static String setSetting(String param, String value) {

        // A blank name returns null, the same value as success, without writing anything.
        if (StringUtils2.isBlank(param))
            return null;

        String errorMessage = null;
        try {
            File settingsDir = ExternalStorage.getAppExternalDir(ClientProxy.getInstance().host);
            File settingsFile = new File(settingsDir, "settings.properties");

            // The file is created empty if it is missing, so the read below has something to load.
            if (!settingsFile.exists())
                settingsFile.createNewFile();

            Properties settingsProperties = new Properties();
            FileInputStream settingsFileInStream = new FileInputStream(settingsFile);
            boolean loaded = false;
            try {
                settingsProperties.load(settingsFileInStream);
                loaded = true;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            } finally {
                try {
                    settingsFileInStream.close();
                } catch (Exception e) {
                    // A close failure returns its message at once, skipping the write.
                    return e.getMessage();
                }
            }

            // Do not overwrite the file if it could not be read
            if (!loaded)
                return errorMessage;

            // Opening the output stream truncates the file. Other keys survive only because they
            // were loaded above and are written back along with the new entry.
            FileOutputStream settingsFileOutStream = new FileOutputStream(settingsFile);
            try {
                settingsProperties.put(param, value);
                settingsProperties.store(settingsFileOutStream, "");
                settingsFileOutStream.flush();
            } catch (Exception e) {
                errorMessage = e.getMessage();
            } finally {
                try {
                    settingsFileOutStream.close();
                } catch (Exception e) {
                    return e.getMessage();
                }
            }
        } catch (Exception e) {
            errorMessage = e.getMessage();
        }
        return errorMessage;
    }

    /**
     * Closes the stream if it is non-null and swallows IOException, so finally blocks need no
     * nested try.
     */
    private static void closeStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ioex) {
                // Ignore
            }
        }
    }

    /**
     * The bundled resource must load first. If it is missing, the external overlay is not
     * attempted and the error is logged with its stack trace. Loading the overlay into the same
     * Properties object lets its keys override bundled ones. propertiesFilePath is set before the
     * file is opened, so it is recorded even when the file does not exist.
     */
    private void loadProperties() {
        InputStream localInputStream = null;
        FileInputStream customInputStream = null;
        try {
            String localPropertiesPath = "res/raw/" + "properties.properties";
            localInputStream = getClass().getClassLoader().getResourceAsStream(localPropertiesPath);
            if (localInputStream == null)
                throw new FileNotFoundException("properties.properties");

            properties.load(localInputStream);

            try {
                propertiesFilePath = ExternalStorage.getAppExternalDir(context) + File.separator + "properties.properties";
                customInputStream = new FileInputStream(new File(propertiesFilePath));
                properties.load(customInputStream);
            } catch (Exception e) {
                // A missing or unreadable custom properties file is ignored
            } finally {
                closeStream(customInputStream);
            }

        } catch (Exception e) {
            StackTraceElement[] trace = e.getStackTrace();
            Log.e("exampleco", e.toString());

            for (int i = 0; i < trace.length; i++)
                Log.e("exampleco", "" + trace[i]);

        } finally {
            closeStream(localInputStream);
        }
    }

    /**
     * A null key, or a key absent from the merged properties, gives the caller's default.
     */
    @Override
    public final String resolve(String key, String defavalue) {
        if (key != null) {
            String value = properties.getProperty(key);

            if (value != null)
                return value;
        }
        return defavalue;
    }

    /**
     * Only the file is deleted. Values already loaded stay in memory until logout reloads them.
     */
    @Override
    public final void login() throws Exception {
        // Delete custom property file
        if (propertiesFilePath != null)
            FileUtils.deleteFileOrDirectory(new File(propertiesFilePath));
    }

    /**
     * The reload reads the bundled resource and whatever external file exists now, so values from
     * a deleted override disappear.
     */
    @Override
    public final void logout() throws Exception {
        // Release all properties
        properties.clear();

        // Reload properties
        loadProperties();
    }

    /**
     * Returns the absolute path of the app's external directory, the same directory the override
     * and settings files use.
     */
    @Override
    public final String refreshToken() throws Exception {
        return ExternalStorage.getAppExternalDir(context).getAbsolutePath();
    }
}
