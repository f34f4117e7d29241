/*
 * Writes timestamped job log lines to logs/test.log, under the app's external directory when
 * external storage is in use and otherwise under the internal files directory. Each line holds the
 * timestamp, " [JOB]", a tab, the text and a newline. Any failure while writing is swallowed, so
 * logging never throws into the job.
 */
package com.zenlaro.client.android.job;

import android.content.Context;

import com.zenlaro.client.android.connect.modules.file.FileConnection;
import com.zenlaro.client.android.util.io.ExternalStorage;

import java.io.File;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class JobLogger {

    private final static DateFormat DATE_FILE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'.log'");
    private final static DateFormat LOG_LINE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

    /**
     * Formats in the default time zone, and the Z pattern adds the numeric offset, such as +0100.
     */
    public static String formatTimestamp(final long timestamp) {
        final GregorianCalendar calendar = new GregorianCalendar(TimeZone.getDefault());
        calendar.setTimeInMillis(timestamp);
        return LOG_LINE_FORMAT.format(calendar.getTime());
    }

    public static void writeLog(final Context context, final String line) {
        try {
            final StringBuffer logLine = new StringBuffer().append(formatTimestamp(System.currentTimeMillis())).append(
                    " [").append("JOB").append("]").append(
                    "\t").append(line).append("\n");

            File rootDir = null;
            if (ExternalStorage.isUsingExternal(context)) {
                rootDir = ExternalStorage.getAppExternalDir(context);
            } else {
                // getFileStreamPath("") names the internal files directory itself.
                rootDir = context.getFileStreamPath("");
            }

            File logsDir = new File(rootDir, "logs");
            if (!logsDir.exists()) {
                // mkdir creates only the last level, so rootDir must already exist; otherwise the
                // write fails and the exception is swallowed.
                logsDir.mkdir();
            }
            File logFile = new File(logsDir, "test.log");

            FileConnection fileConnection = new FileConnection(logFile.getAbsolutePath(), (short) 5);
            OutputStream connection = fileConnection.getOutputStream();
            // The text is encoded with the platform default charset.
            connection.write(logLine.toString().getBytes());
            fileConnection.close();
        } catch (Exception ignored) {
        }
    }
}
