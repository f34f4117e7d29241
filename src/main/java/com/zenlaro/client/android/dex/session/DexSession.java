/*
 * Drives DEX data exchange through a native DEX library object. Construction copies the bundled
 * asset files into the DEX working directory when that directory is missing or empty. init writes
 * config.ini from the caller's settings and initializes the library with that file and a serial or
 * BLE port. sendDex, receiveDex and readDex each start one background task that shares the library
 * object. The inherited busy flag lets one operation run at a time; it is set here and cleared by
 * the error builders or by the task's buildResult. finish terminates the library and returns the
 * audit file's contents. init must run before any transfer, because the library object is only
 * created there.
 */
package com.zenlaro.client.android.dex.session;

import android.content.Context;
import android.content.res.AssetManager;

import com.honeywell.dexjar.CDEX;
import com.honeywell.dexjar.CommunicationMethod;
import com.honeywell.dexjar.IDEX;
import com.bridelin.zenlaro.client.edi.DriverCallback;
import com.bridelin.zenlaro.client.edi.EdiConstants;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.dex.task.DexHandler;
import com.zenlaro.client.android.util.io.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

public final class DexSession extends DexHandler implements EdiConstants, DriverCallback {

  /**
   * Name of the asset folder whose files are copied into the DEX directory by ensureDirectory.
   */
  private final String assetFolder = "hwdex";

  /**
   * Set only by init and read by readAuditFile, so finish before init looks up a file named
   * "null".
   */
  private String auditFileName;
  private String dexDirectory = "/mnt/sdcard/Android/data/DSD12";
  private String configPath;

  /**
   * "P" unless init's config supplies a _testIndicator value.
   */
  public String testIndicator;

  private CommunicationMethod commMethod;
  private String commPort;

  /**
   * Only ever assigned false in this class.
   */
  boolean connected;

  /**
   * The DEX interface to use.
   */
  private IDEX dex;
  
  @Override
  public final int getVersion() {
    return 1;
  }

  /**
   * Any Throwable from preparing the directory is wrapped in a RuntimeException, so the session
   * cannot be built over a directory that could not be filled; configPath always points at
   * config.ini inside dexDirectory.
   */
  public DexSession(Context context) {
    super(context);
    try {
      configPath = dexDirectory + "/config.ini";
      ensureDirectory(dexDirectory);

    } catch (Throwable e) {
      throw new RuntimeException("Error starting dex conversation initilization - ", e);
    }
  }


  /**
   * Returns result "0" as soon as the SegmentSender task is started; the transfer outcome arrives
   * later through the task's progress events. A call made while busy gets result "-1" and
   * "Operation in process" without any state being changed.
   */
  @Override
  public final Hashtable sendDex(Hashtable input) {
    final Hashtable result = new Hashtable();

    if (busy) {
      result.put("result", "-1");
      result.put("error", "Operation in process");
    } else {
      busy = true;

      final String step = "connect";
      try {
        if (!parseExternalEventId(input, result))
          return result;

        // The library object is handed over as it stands and is still null if init has not run.
        currentTask = new SegmentSender(this, context, externalEventId, dex);
        currentTask.execute(new Hashtable[] {input});

      } catch (Throwable e) {
        logInfo("error occured: " + e.getMessage());
        // buildStepError clears busy, so a later request is accepted again.
        return buildStepError("serialize_dex", e, result);
      }

      setSuccessResult(result);
    }

    return result;
  }

  /**
   * Runs the current task's work again on the calling thread and marks the session busy; does
   * nothing if no task has been started yet.
   */
  @Override
  public final void flush() {
    if (currentTask != null) {
      busy = true;
      currentTask.performWork();
    }
  }

  /**
   * Same flow as sendDex but with no catch, starting a ReceiveDexRetryTask; readDex below differs
   * only in starting a ReceiveDexTask.
   */
  @Override
  public final Hashtable receiveDex(Hashtable input) {
    logInfo("receiveDEX");

    final Hashtable result = new Hashtable();

    if (busy) {
      result.put("result", "-1");
      result.put("error", "Operation in process");
    } else {
      busy = true;

      if (!parseExternalEventId(input, result))
        return result;

      currentTask = new ReceiveDexRetryTask(this, context, externalEventId, dex);
      currentTask.execute(new Hashtable[] {input});

      setSuccessResult(result);
    }

    return result;
  }

  @Override
  public final Hashtable readDex(Hashtable input) {
    logInfo("receiveDEX");

    final Hashtable result = new Hashtable();

    if (busy) {
      result.put("result", "-1");
      result.put("error", "Operation in process");
    } else {
      busy = true;

      if (!parseExternalEventId(input, result))
        return result;

      currentTask = new ReceiveDexTask(this, context, externalEventId, dex);
      currentTask.execute(new Hashtable[] {input});

      setSuccessResult(result);
    }

    return result;
  }

  /**
   * Missing or blank config values fall back to defaults through getStringOrDefault; for example,
   * with no AUDIT_FILE_NAME the audit file becomes AUDIT-<current millis>.txt, and finish later
   * reads that same name.
   */
  @Override
  public final void init(Hashtable config) {
    // Initialize DEX connection

    // First make sure the directory exists
    try {
      // An IOException here is ignored; the write of config.ini below then fails silently as well.
      ensureDirectory(dexDirectory);
    } catch (IOException e) {
    }

    final String dexDir = dexDirectory;
    final String AUDIT_MODE = getStringOrDefault(config, "AUDIT_MODE", "2");
    final String LOG_LEVEL = getStringOrDefault(config, "LOG_LEVEL", "DISABLED");
    auditFileName = getStringOrDefault(config, "AUDIT_FILE_NAME", "AUDIT-" + String.valueOf(System.currentTimeMillis()) + ".txt");
    final String CULTURE = getStringOrDefault(config, "CULTURE", "0");
    final String APPLICATION_NAME = getStringOrDefault(config, "APPLICATION_NAME", "DEX");
    String LOG_FILE_PATH = getStringOrDefault(config, "LOG_FILE_PATH", dexDir);
    // The library gets a path ending in "/", so a value of "logs" is written as "logs/".
    if (!LOG_FILE_PATH.endsWith("/"))
      LOG_FILE_PATH = LOG_FILE_PATH + "/";
    final String LOG_FILE_NAME = getStringOrDefault(config, "LOG_FILE_NAME", "log.txt");
    final String LOG_FILE_SIZE = getStringOrDefault(config, "LOG_FILE_SIZE", "102400");
    final String FORCE_REINIT = getStringOrDefault(config, "FORCE_REINIT", "0");
    final String AUDIT_EOL = getStringOrDefault(config, "AUDIT_EOL", "");
    final String CONTEXT_CACHE = getStringOrDefault(config, "CONTEXT_CACHE", "0");

    // Override config
    BufferedWriter out = null;
    // config.ini is rewritten on every call, replacing the copy taken from the assets; write
    // errors are ignored and the library then reads whatever the file holds.
    try {
      out = new BufferedWriter(new FileWriter(dexDir + "/config.ini"));
      out.write("DEX_TABLE_PATH_PREFIX=DEX\n");
      out.write("DEX_DIRECTORY=" + dexDir + "/\n");
      out.write("AUDIT_MODE=" + AUDIT_MODE + "\n");
      out.write("LOG_LEVEL=" + LOG_LEVEL + "\n");
      out.write("AUDIT_FILE_NAME=" + auditFileName + "\n");
      out.write("CULTURE=" + CULTURE + "\n");
      out.write("APPLICATION_NAME=" + APPLICATION_NAME + "\n");
      out.write("LOG_FILE_PATH=" + LOG_FILE_PATH + "\n");
      out.write("LOG_FILE_NAME=" + LOG_FILE_NAME + "\n");
      out.write("LOG_FILE_SIZE=" + LOG_FILE_SIZE + "\n");
      out.write("FORCE_REINIT=" + FORCE_REINIT + "\n");
      out.write("AUDIT_EOL=" + AUDIT_EOL + "\n");
      out.write("CONTEXT_CACHE=" + CONTEXT_CACHE + "\n");

    } catch (IOException e) {
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
        }
      }
    }

    // The library object is created once and reused by later init calls.
    if (dex == null)
      dex = new CDEX();

    testIndicator = config.containsKey("_testIndicator") ? (String) config.get("_testIndicator") : "P";

    // Only the exact value "BTLE" selects BTLE; any other value or a missing key selects RS232.
    commMethod = config.containsKey("comm") && config.get("comm").equals("BTLE") ? CommunicationMethod.BTLE : CommunicationMethod.RS232;

    commPort = config.containsKey("commStr") && !StringUtils2.isBlank((String) config.get("commStr")) ? ((String) config.get("commStr")) : "/dev/rs232_dex0";

    connected = false;

    // Each non-zero return code aborts init with the library's own error message, and the
    // communication method is set only after initialization returned 0.
    long connectionResult = dex.DexInitialization("DEX", configPath);
    if (connectionResult != 0) {
      throw new RuntimeException("Error initializing DEX lib proxy: " + connectionResult + " : " + dex.GetErrorMessage());
    }

    connectionResult = dex.SetCommunicationMethod(commMethod, commPort);
    if (connectionResult != 0) {
      throw new RuntimeException("Error setting communication method: " + connectionResult + " : " + dex.GetErrorMessage());
    }
  }
  
  /**
   * Copies the asset folder into path when path does not exist or lists no files; a plain file at
   * path is deleted and replaced by a directory. A non-empty directory is left as it is, so files
   * the library wrote there survive.
   */
  private void ensureDirectory(String path) throws IOException {
    final File directory = new File(path);
    if (!directory.exists() || directory.listFiles().length <= 0) {
      final AssetManager am = context.getAssets();
      try {
        final File targetDirectory = new File(path);
        if (!targetDirectory.exists()) {
          targetDirectory.mkdirs();
        } else if (!targetDirectory.isDirectory()) {
          targetDirectory.delete();

          final File dir = new File(path);
          dir.mkdirs();
        }

        FileUtils.copyAssetDir(am, assetFolder, targetDirectory);
      } catch (IOException e) {
        throw e;
      }
    }

  }
  
  /**
   * A non-zero DexTerminate code yields an error built from the library's message; otherwise the
   * result is "0" with audit_trail. Any Throwable, including one from reading the audit file,
   * becomes a closeCommunication error.
   */
  @Override
  public final Hashtable finish() {

    Hashtable result = null;
    try {
      this.connected = false;

      long terminationCode = dex.DexTerminate();

      if (terminationCode != 0) {
        result = buildReturnCodeError("DexTerminate", terminationCode, new Hashtable());
      } else {
        result = new Hashtable();

        final String auditTrailContent = readAuditFile();

        result.put("audit_trail", auditTrailContent);

        setSuccessResult(result);
      }
    } catch (Throwable ex) {
      result = buildCloseError("closeCommunication", ex);
    }

    return result;
  }

  /**
   * Builds a new table whose error_msg is the full stack trace, and clears busy.
   */
  protected final Hashtable buildCloseError(String step, Throwable e) {
    Hashtable result = new Hashtable();

    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));

    String error = "Error on step " + step + " - Return code: -1  - " + e.getMessage();
    String code = "-1";
    String errorStep = step;
    String errorMessage = sw.toString();

    putError(result, error, code, errorStep, errorMessage);

    busy = false;

    return result;
  }

  /**
   * Same as buildCloseError, but it fills the caller's table when one is given.
   */
  protected final Hashtable buildStepError(String step, Throwable e, Hashtable result) {
    if (result == null)
      result = new Hashtable();

    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));

    String error = "Error on step " + step + " - Return code: -1  - " + e.getMessage();
    String code = "-1";
    String errorStep = step;
    String errorMessage = sw.toString();

    putError(result, error, code, errorStep, errorMessage);

    busy = false;

    return result;
  }

  /**
   * error_code is the library's return code as text; step "DexTerminate" with code 5 gives "Error
   * on step DexTerminate - Return code:5 - " followed by the library's message.
   */
  final Hashtable buildReturnCodeError(String step, long returnCode, Hashtable result) {
    if (result == null)
      result = new Hashtable();

    String errorMessage = dex.GetErrorMessage();

    String error = "Error on step " + step + " - Return code:" + returnCode + " - " + errorMessage;
    String code = String.valueOf(returnCode);
    String errorStep = step;
    String eMessage = errorMessage;

    putError(result, error, code, errorStep, eMessage);

    busy = false;

    return result;
  }

  /**
   * Every error result shares these keys and carries result "-1".
   */
  private static void putError(Hashtable result, String error, String code, String errorStep, String errorMessage) {
    result.put("error", error);
    result.put("error_code", code);
    result.put("error_step", errorStep);
    result.put("error_msg", errorMessage);
    result.put("result", "-1");
  }

  /**
   * A missing key or a blank value gives the default; a non-String value makes the cast throw
   * ClassCastException.
   */
  private static final String getStringOrDefault(Hashtable map, String key, String defaultValue) {
    final String value = (String) map.get(key);

    if (!StringUtils2.isBlank(value)) {
      return value;
    } else {
      return defaultValue;
    }
  }

  /**
   * Each line is prefixed with "\n", so lines A and B give "\nA\nB". Path and existence problems
   * return a message string instead of throwing, and finish then passes that text on as
   * audit_trail.
   */
  public final String readAuditFile() throws IOException {
    File f = new File(dexDirectory, auditFileName);

    if (!isWithinDirectory(new File(dexDirectory), f)) {
      return "Audit file : " + f.getAbsolutePath() + " is not located in the DEX directory.";
    } else if (!(f.exists() && f.isFile())) {
      return "Audit file : " + f.getAbsolutePath() + " does not exist or is not a proper file.";
    } else {
      FileInputStream is = new FileInputStream(f);

      InputStreamReader fReader = new InputStreamReader(is);
      StringBuilder contentBuilder = new StringBuilder();

      BufferedReader buffReader = new BufferedReader(fReader);
      try {
        String line = buffReader.readLine();

        final String separator = "\n";
        while (line != null) {
          contentBuilder.append(separator + line);
          line = buffReader.readLine();
        }

        return contentBuilder.toString();
      } finally {
        buffReader.close();
      }
    }
  }

  /**
   * Walks up the canonical parents of file, which resolves ".." and symbolic links, so a name such
   * as "../x" resolves outside the base and returns false.
   */
  private static boolean isWithinDirectory(File directory, File file) throws IOException {
    final File base = directory.getCanonicalFile();
    File current = file.getCanonicalFile().getParentFile();
    while (current != null) {
      if (current.equals(base)) {
        return true;
      }
      current = current.getParentFile();
    }
    return false;
  }
}
