/*
 * Turns a configured file path into a concrete one: separators are normalized, placeholders such
 * as %SDCARD% are replaced from a table, and a prefix is added when nothing was replaced.
 * buildPlaceholders produces that table from several stores, so the usual order is to build it
 * first and pass it to resolvePath. A PLACEHOLDERS entry still present after replacement makes
 * resolution fail, which is how a missing or blank source value surfaces.
 */
package com.bridelin.zenlaro.client.h.path;

import com.bridelin.zenlaro.client.event.Session;
import com.bridelin.zenlaro.client.storage.KeyValueStore;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.NameStore;
import com.bridelin.zenlaro.client.context.store.TokenStore;
import com.bridelin.util.StringUtils2;

import java.util.Hashtable;

public final class PathResolver
{
    //~ Static Fields/Initializers -----------------------------------------------------

    public static String[] PLACEHOLDERS = {
            "%SANDBOX%", "%SDCARD%", "%EXT_SDCARD%", "%APP_PACKAGE_NAME%", "%EXT_PROPERTIES%",
            "%BACKUPS%", "%WEBAPPS%"
    };

    //~ Methods ------------------------------------------------------------------------

    // Public Methods //
    ////////////////////////////////////////////////////////////////////////////////

    public static String resolvePath(final String _filePath,
                                     final String _pathPrefix,
                                     final Hashtable _placeholders,
                                     final String _pathSeparator) throws Exception
    {
        // Only the path is normalized before replacement; inserted placeholder values are
        // normalized with the final result below.
        final String originalPath = normalizePath(_filePath, _pathSeparator);
        final String resolvedPath = StringUtils2.applyReplacements(_placeholders, originalPath);

        for (int i = 0; i < PLACEHOLDERS.length; i++)
        {
            // The check runs on the replaced text, so a key missing from the table or a blank
            // value left out by buildPlaceholders ends here with an exception naming the
            // placeholder and the original path.
            if (resolvedPath.contains(PLACEHOLDERS[i]))
            {
                throw new Exception("Cannot resolve filepath placeholder "
                        + PLACEHOLDERS[i] + " for path " +
                        _filePath + " (The associated media for the filepath " +
                        "placeholder is not available)");
            }
        }

        // The prefix applies only to paths the table left unchanged. Example with separator "/":
        // "docs\a.txt" normalizes to "docs/a.txt", and prefix "base\" gives "base\docs/a.txt",
        // normalized to "base/docs/a.txt".
        if (StringUtils2.equalsNullSafe(originalPath, resolvedPath) && !StringUtils2.isBlank(_pathPrefix))
        {
            return normalizePath(_pathPrefix + originalPath, _pathSeparator);
        }
        return normalizePath(resolvedPath, _pathSeparator);
    }

    /** Replaces path segments with different path separators by the preferred path separator and all duplicate slashes by single ones. */
    public static String normalizePath(String _filePath, String _pathSeparator)
    {
        // Blank input, including null, is returned unchanged. Doubled forms are replaced before
        // single ones, otherwise "//" would become two separators; with separator "/", "a//b\c"
        // becomes "a/b/c".
        if (!StringUtils2.isBlank(_filePath))
        {
            _filePath = StringUtils2.replaceAllOccurrences(_filePath, "//", _pathSeparator);
            _filePath = StringUtils2.replaceAllOccurrences(_filePath, "/", _pathSeparator);
            _filePath = StringUtils2.replaceAllOccurrences(_filePath, "\\\\", _pathSeparator);
            _filePath = StringUtils2.replaceAllOccurrences(_filePath, "\\", _pathSeparator);
        }
        return _filePath;
    }

    /**
     * Each placeholder is filled in its own try block, so a store that throws only leaves that key
     * out; blank values are left out too, and resolvePath then rejects paths still holding them.
     * Sources: %SDCARD% from getAccountName, %EXT_SDCARD% from getPassword, %APP_PACKAGE_NAME%
     * from getServerUrl, %SANDBOX% from the NameStore, %WEBAPPS% from the TokenStore, %BACKUPS%
     * from persMap.name and %EXT_PROPERTIES% from the session's refreshToken.
     */
    public static Hashtable buildPlaceholders(final AbstractStore persMap,
                                              final KeyValueStore configMap,
                                              final NameStore deviceInfoMap,
                                              final TokenStore deploymentInfoMap,
                                              final Session session)
    {
        final Hashtable placeholders = new Hashtable();
        try
        {
            String newSDCardPath = configMap.getAccountName();
            if (!StringUtils2.isBlank(newSDCardPath))
            {
                placeholders.put("%SDCARD%", newSDCardPath);
            }
            else
            {
                final String currentSDCardPath = null;
                if (!StringUtils2.isBlank(currentSDCardPath))
                {
                    placeholders.put("%SDCARD%", currentSDCardPath);
                }
            }
        }
        catch (final Exception e)
        {
            // ignore
        }
        try
        {
            String newExtSDCardPath = configMap.getPassword();
            if (!StringUtils2.isBlank(newExtSDCardPath))
            {
                placeholders.put("%EXT_SDCARD%", newExtSDCardPath);
            }
            else
            {
                final String currentExtSDCardPath = null;
                if (!StringUtils2.isBlank(currentExtSDCardPath))
                {
                    placeholders.put("%EXT_SDCARD%", currentExtSDCardPath);
                }
            }
        }
        catch (final Exception e)
        {
            // ignore
        }
        try
        {
            final String packageName = configMap.getServerUrl();
            if (!StringUtils2.isBlank(packageName))
            {
                placeholders.put("%APP_PACKAGE_NAME%", packageName);
            }
        }
        catch (final Exception e)
        {
            // ignore
        }
        try
        {
            final String sandbox = deviceInfoMap.getName();
            if (!StringUtils2.isBlank(sandbox))
            {
                placeholders.put("%SANDBOX%", sandbox);
            }
        }
        catch (final Exception e)
        {
            // ignore
        }
        try
        {
            final String bundleName = deploymentInfoMap.getToken();
            if (!StringUtils2.isBlank(bundleName))
            {
                placeholders.put("%WEBAPPS%", bundleName);
            }
        }
        catch (final Exception e)
        {
            // ignore
        }
        try
        {
            final String backupPath = persMap.name();
            if (!StringUtils2.isBlank(backupPath))
            {
                placeholders.put("%BACKUPS%", backupPath);
            }
        }
        catch (final Exception e)
        {
            // ignore
        }
        try
        {
            final String extPropertiesPath = session.refreshToken();
            if (!StringUtils2.isBlank(extPropertiesPath))
            {
                placeholders.put("%EXT_PROPERTIES%", extPropertiesPath);
            }
        }
        catch (final Exception e)
        {
            // ignore
        }
        return placeholders;
    }
}
