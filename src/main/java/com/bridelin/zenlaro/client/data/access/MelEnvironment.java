/*
 * Serves the interpreter's host callbacks by routing each one to client services that the
 * constructor copies once from a ManagerFactory. The execution state comes either from a
 * DataaccessManager session or from a new DataAccessManager. Temporary variables sit in a stack of
 * Hashtables pushed and popped per call frame, and the execution state's pendingRequests table is
 * used when no frame exists. Local, global and namespaced variables, data containers and
 * masterdata queries are delegated to that execution state. Connection callbacks allocate an id in
 * the shared slot table, check scheme, params and access mode, send the request through the
 * TransportConfig and record a ServerAddress whose read limit and write flag later reads and
 * writes consult. Customization, images, versions, device details and the DEX driver are reached
 * through the storage context, and many failures are reported to the error handler or thrown as
 * ZenlaroException with a numeric code and the current muid.
 */
package com.bridelin.zenlaro.client.data.access;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.movelet.Converter;
import com.bridelin.movelet.MoveletInterpreter;
import com.bridelin.movelet.ValueNode;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.customization.CustomizationApplier;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.error.image.ImageConverter;
import com.bridelin.zenlaro.client.error.image.SignatureImage;
import com.bridelin.zenlaro.client.h.path.PathResolver;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.config.PropertyStore;
import com.bridelin.zenlaro.client.config.ServerAddress;
import com.bridelin.zenlaro.client.config.TransportConfig;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.platform.data.DeploymentTarget;
import com.bridelin.zenlaro.client.context.store.ItemStore;
import com.bridelin.zenlaro.client.context.store.ObjectStore;
import com.bridelin.zenlaro.client.model.MasterdataBucket;
import com.bridelin.zenlaro.client.model.MasterdataRecord;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.model.StoredVariable;
import com.bridelin.zenlaro.client.edi.DexDriver;
import com.bridelin.zenlaro.client.edi.DriverCallback;
import com.bridelin.zenlaro.client.storage.KeyValueStore;
import com.bridelin.zenlaro.client.info.VersionInfo;
import com.bridelin.util.DataUtils;
import com.bridelin.util.ImageHeaders;
import com.bridelin.util.ImageLimits;
import com.bridelin.util.NumberUtils;
import com.bridelin.util.StringUtils2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Binds the interpreter's callbacks to the client: variables, properties, connections, masterdata,
 * customization, images and the DEX driver. Most failures become ZenlaroException values tagged
 * with the current muid.
 */
public abstract class MelEnvironment extends MoveletInterpreter {

  /**
   * The execution state is the session's melAccess and the cipher is its replySetKey; a null
   * replySetKey makes the private constructor throw only when debugging is on.
   */
  public MelEnvironment(ManagerFactory manager, DataaccessManager melSession) {
    // the session is opened before its fields are read
    this(manager, openSession(melSession).melAccess, melSession.replySetKey);
  }

  /**
   * Copies every collaborator from the factory into fields once, so later callbacks use these
   * cached references except where a method reads context directly. The clock's config doubles as
   * the logger, and its presence alone switches debug mode on.
   */
  private MelEnvironment(ManagerFactory context, DataAccessManager accessManager, CipherMode cipher) {
    // Passes the same condition that sets debugEnabled below, together with the clock's simulated
    // flag, to the interpreter base.
    super(context.clock.config != null, context.clock.simulated);
    clientConfig = context.clock;
    logger = clientConfig.config;
    debugEnabled = logger != null;
    this.context = context;
    // connections and context.slots are one object, which lets onPause walk context.slots and
    // remove entries through connections.
    connections = this.context.slots;
    session = this.context.config;
    deviceInfo = this.context.customization;
    resourceManager = context.codec;
    driverRegistry = context.storage;
    // The store is fetched once here and the cached reference is used from then on.
    dataContainerAccess = driverRegistry.store();
    errorReporter = context.errorHandler;
    executionState = accessManager;
    // The cipher is required only in debug mode; otherwise a null cipher is stored and getCipher
    // later returns null without complaint.
    if (debugEnabled && cipher == null) {
      throw new NullPointerException("Cipher is null! MEL was executed but password was not set yet! (probably in syncDownload)");
    }
    this.cipher = cipher;
    syncTarget = context.keyIndex;
    dexDriverHolder = context.storage.getDexDriver();
  }

  /**
   * Builds a fresh DataAccessManager for the given movelet and flag instead of taking one from a
   * session, and takes the cipher directly from the caller.
   */
  public MelEnvironment(ManagerFactory manager, CipherMode cipher, Movelet movelet, boolean flag) {
    this(manager, new DataAccessManager(manager, movelet, flag), cipher);
  }

  /**
   * Static because it runs inside the this(...) argument list, where no instance method may be
   * called; returning its argument lets the caller chain straight into the field reads.
   */
  private static DataaccessManager openSession(DataaccessManager melSession) {
    melSession.openMel();
    return melSession;
  }

  @Override
  public CipherMode getCipher() {
    if (debugEnabled && cipher == null) {
      throw new NullPointerException();
    }
    return cipher;
  }

  @Override
  public final void pushFrame() {
    // Every frame gets its own fresh table, so temporaries created inside a call disappear at
    // popFrame. Calls must be balanced: popFrame on an empty Stack throws EmptyStackException, and
    // while no frame exists currentScope falls back to the execution state's pendingRequests.
    variableScopes.push(new Hashtable());
  }

  @Override
  public final void popFrame() {
    variableScopes.pop();
  }

  // temporary variables live in the innermost call scope, or in the execution state outside of calls
  private Hashtable currentScope() {
    return variableScopes.isEmpty() ? executionState.pendingRequests : (Hashtable) variableScopes.peek();
  }

  /**
   * Returns a ValueNode for the temporary variable in the current scope. A raw value or an absent
   * entry is wrapped and the wrapper stored back, so every later read and setVariable share one
   * node. For example a stored String "abc" becomes a node holding "abc", and the next call
   * returns that same node.
   */
  @Override
  public final ValueNode getFieldNode(short varNameId) {
    // Hashtable needs object keys; Short compares by value, so a fresh instance per call still
    // finds the entry stored by an earlier one.
    Short key = new Short(varNameId);
    Hashtable scope = currentScope();
    Object stored = scope.get(key);
    ValueNode node;
    // Both a missing entry and a value that is not a node take this branch; a missing entry
    // becomes a node wrapping null under the given id.
    if (stored == null || !(stored instanceof ValueNode)) {
      if (debugEnabled) {
        new StringBuilder("getTemporaryVariableValue(varNameId=").append((int) varNameId).append("): ").append(StringUtils2.toStringOrNull(stored));
      }
      node = new ValueNode(stored, varNameId);
      scope.put(key, node);
    } else {
      node = (ValueNode) stored;
      if (debugEnabled) {
        new StringBuilder("getTemporaryVariableValue(varNameId=").append((int) varNameId).append("): ").append(StringUtils2.toStringOrNull(node));
      }
      if (node == null) {
        node = new ValueNode(null, varNameId);
      }
    }
    return node;
  }

  /**
   * Writes a temporary variable into the current scope in one of three ways. A ValueNode replaces
   * the entry and is flagged modified only when it overwrites an existing one. A raw value for an
   * existing key is folded into the stored node through resolveFrom, keeping the node instance
   * that readers may already hold. A raw value for a new key is wrapped and flagged modified.
   */
  @Override
  public final void setVariable(short varNameId, Object value) {
    Short key = new Short(varNameId);
    if (debugEnabled) {
      new StringBuilder("setTemporaryVariableValue(varNameId=").append((int) varNameId).append(", value=").append(StringUtils2.toStringOrNull(ValueNode.unwrap(value))).append(")");
    }
    Hashtable scope = currentScope();
    if (value != null && value instanceof ValueNode) {
      // A node placed on an empty key keeps its own modified flag; only replacing an existing
      // entry forces it to true.
      if (scope.containsKey(key)) {
        ((ValueNode) value).setModified(true);
      }
      scope.put(key, value);
    } else if (scope.containsKey(key)) {
      // Requires the existing entry to be a ValueNode; any other stored object makes this cast
      // throw ClassCastException.
      ValueNode node = (ValueNode) scope.get(key);
      try {
        // Updates the stored node in place with this environment as context, so holders of the
        // node see the new value.
        node.resolveFrom(value, this, true);
      } catch (Exception ex) {
        // resolveFrom may throw checked exceptions, which this override cannot declare, so they
        // leave wrapped in an unchecked exception.
        throw new RuntimeException(ex);
      }
    } else {
      ValueNode node = new ValueNode(value, varNameId);
      node.setModified(true);
      scope.put(key, node);
    }
  }

  @Override
  public final void reset() {
    // Delegates to the local variable access; what flushAll discards or writes is decided there.
    executionState.getLocalVariableAccess().flushAll();
  }

  @Override
  public final void clearGlobals() {
    // Clears the execution-state table and then only the innermost frame; outer frames on the
    // stack keep their temporaries.
    executionState.pendingRequests.clear();
    if (variableScopes != null && !variableScopes.isEmpty()) {
      Object top = variableScopes.peek();
      if (top != null) {
        ((Hashtable) top).clear();
      }
    }
  }

  @Override
  public final ValueNode getLocalNode(short varNameId) {
    // Local variables are keyed by the decimal text of the id, so id 12 becomes "12";
    // setSlotObject uses the same form, which keeps reads and writes on the same entry.
    ValueNode node = executionState.getLocalVariableAccess().getVariable(String.valueOf(varNameId));
    if (debugEnabled) {
      new StringBuilder("getLocalVariableValue(varNameId=").append((int) varNameId).append("): ").append(StringUtils2.toStringOrNull(node));
    }
    return node;
  }

  @Override
  public final void setSlotObject(short varNameId, Object value) {
    if (debugEnabled) {
      new StringBuilder("setLocalVariableValue(varNameId=").append((int) varNameId).append(", value=").append(StringUtils2.toStringOrNull(value)).append(")");
    }
    executionState.getLocalVariableAccess().setVariable(String.valueOf(varNameId), value);
  }

  @Override
  public final void endSession() {
    // Flushes the global variable access, the counterpart of reset for locals.
    executionState.getGlobalVariableAccess().flushAll();
  }

  @Override
  public final ValueNode getNamedNode(String varName) {
    ValueNode node = executionState.getGlobalVariableAccess().getVariable(varName);
    if (debugEnabled) {
      new StringBuilder("getGlobalVariableValue(varNameId=").append(varName).append("): ").append(StringUtils2.toStringOrNull(node));
    }
    return node;
  }

  @Override
  public final ValueNode lookupNode(String varName, String namespace) {
    // The namespace gets a "#" prefix, so namespace "orders" selects "#orders"; setPathValue
    // builds the same key, so reads and writes meet on one access object.
    ValueNode node = executionState.getNamespaceAccess("#" + namespace).getVariable(varName);
    if (debugEnabled) {
      new StringBuilder("getGlobalVariableValueWithNamespace(varNameId=").append(varName).append("namespace=").append(namespace).append("): ").append(StringUtils2.toStringOrNull(node));
    }
    return node;
  }

  @Override
  public final void putValue(String varName, Object value) {
    if (debugEnabled) {
      new StringBuilder("setGlobalVariableValue(varNameId=").append(varName).append(", value=").append(StringUtils2.toStringOrNull(value)).append(")");
    }
    executionState.getGlobalVariableAccess().setVariable(varName, value);
  }

  @Override
  public final void setPathValue(String varName, Object value, String namespace) {
    if (debugEnabled) {
      new StringBuilder("setGlobalVariableValue(varNameId=").append(varName).append(", value=").append(StringUtils2.toStringOrNull(value)).append(", namespace=").append(namespace).append(")");
    }
    executionState.getNamespaceAccess("#" + namespace).setVariable(varName, value);
  }

  /**
   * Without a PropertyStore in the storage context the write is silently dropped; an IOException
   * from the store reaches the caller.
   */
  @Override
  public final void writeText(String file, String key, String value) throws IOException {
    if (debugEnabled) {
      new StringBuilder("writeProperty(").append(file).append(",").append(key).append(",").append(value).append(")");
    }
    PropertyStore store = driverRegistry.getPropertyStore();
    if (store != null) {
      store.setProperty(file, key, value);
    }
  }

  /**
   * Saves a whole table under the file name; like writeText it does nothing when no PropertyStore
   * exists.
   */
  @Override
  public final void writeTable(String file, Hashtable properties) throws IOException {
    if (debugEnabled) {
      new StringBuilder("writeProperties(").append(file).append(",").append(properties).append(")");
    }
    PropertyStore store = driverRegistry.getPropertyStore();
    if (store != null) {
      store.saveProperties(file, properties);
    }
  }

  /**
   * Reads one property of a file, or returns null when no PropertyStore exists.
   */
  @Override
  public final String combineStrings(String file, String key) {
    if (debugEnabled) {
      new StringBuilder("readProperty(").append(file).append(",").append(key).append(")");
    }
    PropertyStore store = driverRegistry.getPropertyStore();
    return store != null ? store.getProperty(file, key) : null;
  }

  /**
   * Returns the whole property table of a file, or null with no store.
   */
  @Override
  public final Hashtable getTableByName(String file) {
    if (debugEnabled) {
      new StringBuilder("readProperties(").append(file).append(")");
    }
    PropertyStore store = driverRegistry.getPropertyStore();
    return store != null ? store.getProperties(file) : null;
  }

  @Override
  public final String readCipherName() {
    // Casts the clock's version to int and turns it into decimal text, so version 7 gives "7";
    // onEnd and randomBoolean embed this text in their messages.
    return "" + (int) clientConfig.version;
  }

  @Override
  public final int getNumberOfTrials() {
    // The trial count and its maximum come straight from the execution state's size and capacity.
    return executionState.getSize();
  }

  @Override
  public final int getMaxTrials() {
    return executionState.getCapacity();
  }

  /**
   * Reports rather than throws, so script execution continues; the error carries code 380,
   * severity byte 2 and the current muid.
   */
  @Override
  public final void logError(String message, Exception cause) {
    if (debugEnabled) {
      new StringBuilder("write ErrorMessage(").append(message).append(")");
    }
    Integer muid = new Integer(executionState.muid);
    errorReporter.onError(new ZenlaroException((short) 380, message, cause, (byte) 2, muid));
  }

  /**
   * Opens a connection and returns its slot id, or -1 on any failure. Failures are reported
   * through errorReporter rather than thrown, including transport exceptions, which the outer
   * catch reports as code 382. Steps run in order: allocate a slot, check the scheme, validate
   * params, pull timeouts, check read-only access, pick a read limit, resolve the address, send
   * the request and finally register a ServerAddress under the id.
   */
  @Override
  public final short lookupShort(String url, String mode, Hashtable params) {
    if (debugEnabled) {
      new StringBuilder("connect(").append(url).append(")");
    }
    // A negative id from allocate means every slot is taken; the report asks the script to close
    // another connection first.
    short connectionId = this.connections.allocate();
    if (connectionId < 0) {
      Integer muid = new Integer(executionState.muid);
      errorReporter.onError(new ZenlaroException((short) 381, "Connection limit reached for your platform, please close or wipe other connection before opening an new one. " + url + "/" + mode + "/4", (byte) 2, muid));
      connectionId = -1;
    } else {
      // With no transport the method returns -1 silently, without a report.
      TransportConfig transport = driverRegistry.getTransportConfig();
      if (transport != null) {
        try {
          // A blank URL also returns -1 without a report.
          if (StringUtils2.isBlank(url)) {
            connectionId = -1;
          } else {
            // detectProtocol throws code 384 for unknown schemes; the catch below reports that
            // exception again under code 382.
            short protocol = detectProtocol(url);
            // The transport lists the protocol codes it handles; a known scheme outside that list
            // is reported as code 388.
            if (!containsShort(transport.getSupportedCodes(), protocol)) {
              errorReporter.onError(new ZenlaroException((short) 388, "The supplied protocol for the connect call to " + url + " uses an unsupported protocol by this client: ", (byte) 2, new Integer(executionState.muid)));
              connectionId = -1;
            } else {
              // Validation runs before the timeout keys are removed, so "connectTimeout" and
              // "readTimeout" pass only if the allowed list for the protocol accepts them. A
              // rejection is reported with all param names and returns -1 at once.
              if (params != null) {
                try {
                  validateParams(protocol, params);
                } catch (RuntimeException ex) {
                  errorReporter.onError(new ZenlaroException((short) 388, "The supplied params for the connect type contain invalid parameters: " + StringUtils2.enumerationToString(params.keys()), ex, (byte) 2, new Integer(executionState.muid)));
                  return -1;
                }
              }

              // Defaults in milliseconds: 15 s to connect and 90 s to read.
              int connectTimeout = 15000;
              int readTimeout = 90000;
              if (params != null) {
                // Only HTTP (0) and HTTPS (1) take timeout overrides; for other protocols any such
                // keys stay in params and go to the transport.
                switch (protocol) {
                  case 0:
                  case 1: {
                    // The key is removed so the transport does not see it as an ordinary
                    // parameter. A String is parsed, a Long narrowed and anything else ignored;
                    // "30000" yields 30000, while "abc" fails parsing and leaves 15000.
                    Object connectValue = params.remove("connectTimeout");
                    if (connectValue != null) {
                      if (connectValue instanceof String) {
                        try {
                          connectTimeout = Integer.valueOf((String) connectValue);
                        } catch (Exception ignored) {
                        }
                      } else if (connectValue instanceof Long) {
                        connectTimeout = ((Long) connectValue).intValue();
                      }
                    }
                    Object readValue = params.remove("readTimeout");
                    if (readValue != null) {
                      if (readValue instanceof String) {
                        try {
                          readTimeout = Integer.valueOf((String) readValue);
                        } catch (Exception ignored) {
                        }
                      } else if (readValue instanceof Long) {
                        readTimeout = ((Long) readValue).intValue();
                      }
                    }
                    break;
                  }
                  default:
                    break;
                }
              }

              // local files only allow the read-only "file" access mode
              boolean readOnly = protocol == 8 && isLocalFile(url);
              // parseAccessMode gives 2 only for "file"; any other mode for a local file,
              // including an unknown one that maps to -1, throws here and ends in the code 382
              // report.
              if (readOnly && parseAccessMode(mode) != 2) {
                throw new Exception("For the given url: " + url + " only read-only access is allowed.");
              }
              parseAccessMode(mode);

              // Per-connection read limit: 5242880 bytes (5 × 1024 × 1024) for protocols 0 to 8,
              // 2097152 bytes (2 × 1024 × 1024) for mmf (11), and Integer.MAX_VALUE for the rest.
              // getStringAtKey and getBytesAt read it back from the stored ServerAddress.
              int maxReadBytes;
              switch (protocol) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                  maxReadBytes = 5242880;
                  break;
                case 11:
                  maxReadBytes = 2097152;
                  break;
                default:
                  maxReadBytes = Integer.MAX_VALUE;
                  break;
              }

              // File and exec addresses are rewritten to device paths; other schemes pass through
              // unchanged.
              String address = resolveAddress(protocol, url);
              // The client name sent with the request joins the session's client id and the
              // getRegion text with "/".
              String clientName = session.clientId + "/" + getRegion();
              // The mode is parsed again here; an unrecognised mode on a non-local URL reaches the
              // transport as -1.
              transport.sendRequest(protocol, parseAccessMode(mode), address, connectionId, session.serverEndpoint, params, maxReadBytes, clientName, connectTimeout, readTimeout);
              SlotTable slots = this.connections;
              // The entry carries the resolved address, the read limit and the read-only flag;
              // getStringAtKey and getBytesAt read the limit back from its port field, and
              // checkWritable refuses writes when its secure flag is set.
              ServerAddress info = new ServerAddress(address, maxReadBytes, readOnly);
              Short key = new Short(connectionId);
              // An id already present in the table throws, which the catch below reports as code
              // 382 and turns into -1.
              if (slots.entries.containsKey(key)) {
                throw new RuntimeException("This connection key has already been set!");
              }
              slots.entries.put(key, info);
            }
          }
        } catch (Exception ex) {
          errorReporter.onError(new ZenlaroException((short) 382, url + "/" + mode, ex, (byte) 2, new Integer(executionState.muid)));
          connectionId = -1;
        }
      } else {
        connectionId = -1;
      }
    }
    return connectionId;
  }

  /**
   * Rewrites addresses for two protocols. For file (8) every "file:" is stripped; a local path is
   * normalized against the device id, and any other one is resolved against the transport's
   * getLastError() value and the session placeholders. For exec (9) the whole address, scheme
   * included, is joined onto the getLastError() value. Other protocols return the address
   * unchanged; "file:/a/b" becomes "/a/b" before either path step.
   */
  private String resolveAddress(short protocol, String address) throws Exception {
    switch (protocol) {
      case 8: {
        String path = StringUtils2.replaceAllOccurrences(address, "file:", "");
        String deviceId = context.storage.keyValueStore().getDeviceId();
        if (isLocalFile(address)) {
          address = PathResolver.normalizePath(path, deviceId);
          break;
        }
        address = PathResolver.resolvePath(path, context.storage.getTransportConfig().getLastError(), session.placeholders(), deviceId);
        break;
      }
      case 9:
        address = StringUtils2.joinPath(context.storage.getTransportConfig().getLastError(), address);
        break;
      default:
        break;
    }
    return address;
  }

  /**
   * A URL counts as local when it contains the key-value store's account name anywhere in it, not
   * only as a prefix.
   */
  private boolean isLocalFile(String url) throws Exception {
    return StringUtils2.containsSubstring(url, context.storage.keyValueStore().getAccountName());
  }

  /**
   * Throws code 383 for entries opened as read-only local files, whose secure flag lookupShort
   * set; each write method calls this before touching the transport.
   */
  private void checkWritable(short connectionId) {
    ServerAddress address = connections.get(connectionId);
    if (address.secure) {
      Integer muid = new Integer(executionState.muid);
      throw new ZenlaroException((short) 383, String.valueOf(connectionId), new Exception("It is not allowed to write to the given url: " + address.host), (byte) 2, muid);
    }
  }

  /**
   * Checks each param name case-insensitively against the list for the protocol; null or empty
   * params pass. HTTP (0) falls through into HTTPS (1) to share the header list, and the null
   * check keeps the name "HTTP" for protocol 0. Exec (9) accepts any params, protocols without a
   * case reject all, and keys that are not Strings fail the cast with ClassCastException, which is
   * also a RuntimeException for the caller's catch.
   */
  private static void validateParams(short protocol, Hashtable params) throws RuntimeException {
    if (params != null && !params.isEmpty()) {
      String protocolName = null;
      String[] allowed;
      switch (protocol) {
        case 0:
          protocolName = "HTTP";
        case 1:
          allowed = TransportConfig.HTTP_HEADER_NAMES;
          if (protocolName == null) {
            protocolName = "HTTPS";
          }
          break;
        case 2:
          allowed = TransportConfig.SETTING_KEYS;
          protocolName = "BTSPP";
          break;
        case 3:
          allowed = TransportConfig.SOCKET_OPTIONS;
          protocolName = "SOCKET";
          break;
        case 6:
          allowed = TransportConfig.SERIAL_PORT_OPTIONS;
          protocolName = "SOCKET";
          break;
        case 9:
          return;
        default:
          throw new RuntimeException("The specified protocol does not support connection startup parameters");
      }

      Enumeration keys = params.keys();
      while (keys.hasMoreElements()) {
        String name = (String) keys.nextElement();
        boolean found = false;
        for (int index = 0; index < allowed.length; ++index) {
          if (name.equalsIgnoreCase(allowed[index])) {
            found = true;
            break;
          }
        }
        if (!found) {
          throw new RuntimeException("Parameter \"" + name + "\" is not valid for the protocol " + protocolName);
        }
      }
    }
  }

  /**
   * Linear scan over the transport's supported codes; the first match ends the loop.
   */
  private static boolean containsShort(short[] values, short value) {
    boolean found = false;
    for (int index = 0; index < values.length; ++index) {
      if (values[index] == value) {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * Maps access mode names case-insensitively: get 0, post 1, file 2, dir 3, delete 4, append 5,
   * name 6, location 7. Null and unknown names give -1, since equalsIgnoreCase(null) is false.
   */
  private static short parseAccessMode(String mode) {
    return "get".equalsIgnoreCase(mode) ? (short) 0
        : "post".equalsIgnoreCase(mode) ? (short) 1
        : "file".equalsIgnoreCase(mode) ? (short) 2
        : "dir".equalsIgnoreCase(mode) ? (short) 3
        : "append".equalsIgnoreCase(mode) ? (short) 5
        : "delete".equalsIgnoreCase(mode) ? (short) 4
        : "name".equalsIgnoreCase(mode) ? (short) 6 : "location".equalsIgnoreCase(mode) ? (short) 7 : (short) -1;
  }

  // maps the URL scheme to the transport protocol code
  private short detectProtocol(String url) throws ZenlaroException {
    // Every branch below either assigns or throws, so this starting value is replaced on every
    // path.
    short protocol = 2;
    String lower = url.toLowerCase();
    if (lower.startsWith("https:")) {
      protocol = 1;
    } else if (lower.startsWith("http:")) {
      protocol = 0;
    } else if (lower.startsWith("btspp:")) {
      protocol = 2;
    } else if (lower.startsWith("socket:")) {
      protocol = 3;
    } else if (lower.startsWith("datagram:")) {
      protocol = 4;
    } else if (lower.startsWith("gps:")) {
      protocol = 5;
    } else if (lower.startsWith("comm:")) {
      protocol = 6;
    } else if (lower.startsWith("nokiacomm:")) {
      protocol = 7;
    } else if (lower.startsWith("file:")) {
      protocol = 8;
    } else if (lower.startsWith("exec:")) {
      protocol = 9;
    } else if (lower.startsWith("lib:")) {
      protocol = 10;
    } else if (lower.startsWith("crash")) {
      protocol = 12;
    } else {
      // Only "mmf:" remains; every other scheme throws code 384 with the current muid.
      if (!lower.startsWith("mmf:")) {
        throw new ZenlaroException((short) 384, "The provided protocol for URL: " + url + " is not supported by any Zenlaro Client", (byte) 2, new Integer(executionState.muid));
      }
      protocol = 11;
    }
    return protocol;
  }

  /**
   * Closes a registered connection through the transport and removes its slot. An unknown id is
   * reported as code 385 and not thrown, while a transport failure is rethrown as code 385. With
   * no transport the id stays registered.
   */
  @Override
  public final void clearSlot(short connectionId) {
    try {
      if (debugEnabled) {
        new StringBuilder("close(").append((int) connectionId).append(")");
      }
      if (connections.contains(connectionId)) {
        TransportConfig transport = driverRegistry.getTransportConfig();
        if (transport != null) {
          transport.sendCommand(connectionId);
          connections.remove(connectionId);
        }
      } else {
        ZenlaroException ex = new ZenlaroException((short) 385, "Closing connection on connectionID=" + (int) connectionId + " failed since no connection for this id exists.", (byte) 2, new Integer(executionState.muid));
        errorReporter.onError(ex);
      }
    } catch (Exception ex) {
      throw new ZenlaroException((short) 385, connectionId, ex, (byte) 2, new Integer(executionState.muid));
    }
  }

  @Override
  public final boolean isDefined(short connectionId) {
    if (debugEnabled) {
      new StringBuilder("isConnectionOpen(").append(connectionId).append(")");
    }
    return connections.contains(connectionId);
  }

  /**
   * Treats the path as a file URL: resolveAddress strips "file:" if present, and the resolved path
   * goes to the transport's isKnownOption. Returns false with no transport; a resolution failure
   * throws code 432.
   */
  @Override
  public final boolean isEmptyString(String path) {
    if (debugEnabled) {
      new StringBuilder("isDirectory(").append(path).append(")");
    }
    try {
      String resolved = resolveAddress((short) 8, path);
      TransportConfig transport = driverRegistry.getTransportConfig();
      return transport != null ? transport.isKnownOption(resolved) : false;
    } catch (Exception ex) {
      Integer muid = new Integer(executionState.muid);
      throw new ZenlaroException((short) 432, path, ex, (byte) 2, muid);
    }
  }

  /**
   * Closes connections 0 to 3 only; ids above 3 stay open. Removal goes through connections, which
   * is the same table as context.slots that the loop checks.
   */
  @Override
  public final void onPause() {
    TransportConfig transport = driverRegistry.getTransportConfig();
    transport.getVersion();
    SlotTable slots = context.slots;
    for (int index = 0; index < 4; index++) {
      if (slots.contains((short) index)) {
        transport.sendCommand((short) index);
        connections.remove((short) index);
      }
    }
  }

  /**
   * Only records the destination for a transactional backup on the factory; nothing is copied
   * here. A blank path is thrown inside the try so the catch rewraps it as code 433, with the
   * inner message folded into the text.
   */
  @Override
  public void setAlert(String path) {
    try {
      if (StringUtils2.isBlank(path)) {
        throw new Exception("The provided destination is not a valid file path.");
      }
      context.transactionalBackup = path;
    } catch (Exception ex) {
      Integer muid = new Integer(executionState.muid);
      throw new ZenlaroException((short) 433, "Error on setting backup flag for destination " + path + "(" + ex.getMessage() + ")", (byte) 2, muid);
    }
  }

  /**
   * Records the source for a pending transactional restore on the factory; a blank path ends as
   * code 434 with the inner message in the text.
   */
  @Override
  public void setImageText(String path) {
    try {
      if (StringUtils2.isBlank(path)) {
        throw new Exception("The provided source is not a valid file path.");
      }
      context.pendingTransactionalRestore = path;
    } catch (Exception ex) {
      Integer muid = new Integer(executionState.muid);
      throw new ZenlaroException((short) 434, "Error on setting restore flag for source " + path + "(" + ex.getMessage() + ")", (byte) 2, muid);
    }
  }

  /**
   * Records the masterdata backup destination; unlike the transactional variant, the code 433
   * exception keeps the inner exception as its cause.
   */
  @Override
  public void setName(String path) {
    try {
      if (StringUtils2.isBlank(path)) {
        throw new Exception("The provided destination is not a valid file path.");
      }
      context.masterdataBackup = path;
    } catch (Exception ex) {
      Integer muid = new Integer(executionState.muid);
      throw new ZenlaroException((short) 433, "Error on setting backup flag for destination (" + path + ")", ex, (byte) 2, muid);
    }
  }

  /**
   * Records the source for a pending masterdata restore; a blank path ends as code 436.
   */
  @Override
  public void setMarker(String path) {
    try {
      if (StringUtils2.isBlank(path)) {
        throw new Exception("The provided source is not a valid file path.");
      }
      context.pendingMasterdataRestore = path;
    } catch (Exception ex) {
      Integer muid = new Integer(executionState.muid);
      throw new ZenlaroException((short) 436, "Error on setting restore flag for source " + path + "(" + ex.getMessage() + ")", (byte) 2, muid);
    }
  }

  /**
   * Writes text to an open connection. checkWritable runs first, so read-only connections fail
   * even for blank text, which is otherwise skipped. The encoding falls back to the session's
   * moduleCodePage and then to the platform default; an unsupported encoding is logged through
   * logError and the text is written again with default bytes. Other failures become code 383.
   */
  @Override
  public final void setStringValueAt(short connectionId, String text, String encoding) {
    if (debugEnabled) {
      new StringBuilder("writeTextToStream(").append(connectionId).append(", ").append(text).
          append(")");
    }
    checkWritable(connectionId);
    if (!StringUtils2.isBlank(text)) {
      // A null argument with moduleCodePage "UTF-8" encodes with UTF-8; with both null, getBytes()
      // uses the platform default charset.
      if (encoding == null) {
        encoding = session.moduleCodePage;
      }
      TransportConfig transport = driverRegistry.getTransportConfig();
      if (transport != null) {
        try {
          if (encoding == null) {
            try {
              transport.writeData(connectionId, text.getBytes());
            } catch (UnsupportedEncodingException unsupportedEncoding) {
              logError("The specified encoding: " + encoding + " is not supported on your device. The write call was executed using the device's default encoding instead", unsupportedEncoding);
              if (transport != null) {
                transport.writeData(connectionId, text.getBytes());
              }
            }
          } else {
            try {
              transport.writeData(connectionId, text.getBytes(encoding));
            } catch (UnsupportedEncodingException unsupportedEncoding) {
              logError("The specified encoding: " + encoding + " is not supported on your device. The write call was executed using the device's default encoding instead", unsupportedEncoding);
              if (transport != null) {
                transport.writeData(connectionId, text.getBytes());
              }
            }
          }
        } catch (Exception ex) {
          throw new ZenlaroException((short) 383, (int) connectionId + "/" + text, ex, (byte) 2);
        }
      }
    }
  }

  /**
   * Writes raw bytes after the same write check; null or empty arrays write nothing, and a
   * transport failure becomes code 383 with the current muid.
   */
  @Override
  public final void setBytesValue(short connectionId, byte[] data) {
    if (debugEnabled) {
      new StringBuilder("writeTextToStream(").append(connectionId).append(", ").append(data).
          append(")");
    }
    checkWritable(connectionId);
    if (!DataUtils.isEmpty(data)) {
      TransportConfig transport = driverRegistry.getTransportConfig();
      if (transport != null) {
        try {
          transport.writeData(connectionId, data);
        } catch (Exception ex) {
          Integer muid = new Integer(executionState.muid);
          throw new ZenlaroException((short) 383, (int) connectionId + "/" + data, ex, (byte) 2, muid);
        }
      }
    }
  }

  /**
   * Asks the transport for properties of a URL without opening a slot: the scheme picks the
   * protocol, resolveAddress rewrites file and exec paths, and the result is null with no
   * transport. An unknown scheme, raised by detectProtocol as code 384, surfaces wrapped in code
   * 386.
   */
  @Override
  public final Hashtable getTableByKey(String url) {
    if (debugEnabled) {
      new StringBuilder("discover(").append(url).append(")");
    }
    try {
      TransportConfig transport = driverRegistry.getTransportConfig();
      Hashtable found;
      if (transport != null) {
        short protocol = detectProtocol(url);
        found = transport.readProperties(protocol, resolveAddress(protocol, url));
      } else {
        found = null;
      }
      return found;
    } catch (Exception ex) {
      Integer muid = new Integer(executionState.muid);
      throw new ZenlaroException((short) 386, url, ex, (byte) 2, muid);
    }
  }

  /**
   * Reads one line of text from a connection. The encoding falls back to moduleCodePage, the
   * result is null with no transport, and transport failures become code 387.
   */
  @Override
  public final String getStringAt(short connectionId, String encoding) {
    if (debugEnabled) {
      new StringBuilder("readTextLine(").append((int) connectionId).append(")");
    }
    try {
      if (encoding == null) {
        encoding = session.moduleCodePage;
      }
      // Encoding "a" probes whether the platform knows the charset; an
      // UnsupportedEncodingException is only logged and the method goes on to the read.
      if (encoding != null) {
        "a".getBytes(encoding);
      }
    } catch (UnsupportedEncodingException unsupportedEncoding) {
      logError("The specified encoding: " + encoding + " is not supported on your device. readTextLine was executed using the device's default encoding instead", unsupportedEncoding);
    }

    try {
      TransportConfig transport = driverRegistry.getTransportConfig();
      return transport != null ? transport.readString(connectionId, encoding) : null;
    } catch (Exception ex) {
      Integer muid = new Integer(executionState.muid);
      throw new ZenlaroException((short) 387, ex.getMessage(), ex, (byte) 2, muid);
    }
  }

  /**
   * Reads all remaining text, capped by the read limit stored for the connection. A missing entry
   * throws before any read. Bytes are decoded with the given encoding, then moduleCodePage, then
   * the platform default; an unsupported encoding is logged and decoding repeats with the default.
   * All failures become code 387.
   */
  @Override
  public final String getStringAtKey(short connectionId, String encoding) {
    if (debugEnabled) {
      new StringBuilder("readTextAll(").append((int) connectionId).append(")");
    }
    try {
      TransportConfig transport = driverRegistry.getTransportConfig();
      String text;
      if (transport != null) {
        ServerAddress address = connections.get(connectionId);
        if (address == null) {
          throw new Exception("Cannot read from connectionID= " + (int) connectionId + " since connection does not exist anymore.");
        }
        byte[] data = transport.readBytes(connectionId, address.port);
        if (encoding == null) {
          encoding = session.moduleCodePage;
        }
        if (encoding == null) {
          text = new String(data);
        } else {
          try {
            text = new String(data, encoding);
          } catch (UnsupportedEncodingException unsupportedEncoding) {
            logError("The specified encoding: " + encoding + " is not supported on your device. readTextAll was executed using the device's default encoding instead", unsupportedEncoding);
            text = new String(data);
          }
        }
      } else {
        text = null;
      }
      return text;
    } catch (Exception ex) {
      throw new ZenlaroException((short) 387, ex.getMessage(), ex, (byte) 2, new Integer(executionState.muid));
    }
  }

  /**
   * Reads bytes from a connection. A length of zero or less asks the transport for everything up
   * to the connection's stored limit with no buffer; a positive length gets a buffer of exactly
   * that size and must not exceed the limit. The connection must exist even when no transport is
   * present, in which case null is returned.
   */
  @Override
  public final byte[] getBytesAt(short connectionId, int length) {
    byte[] bytes = null;
    if (debugEnabled) {
      new StringBuilder("readBinaryAll(").append((int) connectionId).append(")");
    }
    try {
      TransportConfig transport = driverRegistry.getTransportConfig();
      ServerAddress address = connections.get(connectionId);
      if (address == null) {
        throw new Exception("Cannot read from connectionID= " + (int) connectionId + " since connection does not exist anymore.");
      }
      if (transport != null) {
        if (length <= 0) {
          bytes = transport.exchangeBytes(connectionId, null, address.port);
        } else {
          // On an HTTP connection with the 5242880-byte limit, a request for 6000000 bytes throws
          // here and ends as code 387.
          if (length > address.port) {
            throw new Exception("Cannot read " + length + " bytes from connectionID=" + (int) connectionId + " since the max read limit of 5242880 bytes is exceeded.");
          }
          bytes = transport.exchangeBytes(connectionId, new byte[length], address.port);
        }
      }
      return bytes;
    } catch (Exception ex) {
      throw new ZenlaroException((short) 387, ex.getMessage(), ex, (byte) 2, new Integer(executionState.muid));
    }
  }

  /**
   * Returns the transport's status count for the connection, or -1 with no transport; failures
   * become code 387.
   */
  @Override
  public final int getSlotCount(short connectionId) {
    if (debugEnabled) {
      new StringBuilder("available(").append(connectionId).append(")");
    }
    try {
      TransportConfig transport = driverRegistry.getTransportConfig();
      return transport != null ? transport.readStatus(connectionId) : -1;
    } catch (Exception ex) {
      throw new ZenlaroException((short) 387, ex.getMessage(), ex, (byte) 2, new Integer(executionState.muid));
    }
  }

  /**
   * Reports code 380 naming the readCipherName text and then returns normally.
   */
  @Override
  public final void onEnd() {
    ZenlaroException ex = new ZenlaroException((short) 380, "The MEL procedure connectNetwork() is not supported by platform " + readCipherName(), (byte) 2);
    errorReporter.onError(ex);
  }

  /**
   * Returns VersionInfo.isEnabled; with no VersionInfo it reports code 380 and answers true.
   */
  @Override
  public final boolean randomBoolean() {
    VersionInfo versionInfo = driverRegistry.getVersionInfo();
    boolean result;
    if (versionInfo != null) {
      result = versionInfo.isEnabled();
    } else {
      ZenlaroException ex = new ZenlaroException((short) 380, "The MEL function isNetworkConnected is not supported by platform " + readCipherName(), (byte) 2);
      errorReporter.onError(ex);
      result = true;
    }
    return result;
  }

  /**
   * Stores or deletes a named data container entry. A non-null value is wrapped in a
   * StoredVariable with the muid, type registry, a cipher derived for the definition and a fresh
   * salt, the priority, the definition's encryption type and the next date from settings. A null
   * value deletes: an existing entry is announced with code 316 at severity byte 1, then
   * acknowledge is called for the name. Any failure becomes code 311.
   */
  @Override
  public final void setIndexedValue(String name, Object value, short priority) {
    if (debugEnabled) {
      new StringBuilder("writeDataContainer(varNameId=").append(name).append(", value=").append(StringUtils2.toStringOrNull(value)).append(")");
    }
    DataAccessManager access = executionState;
    try {
      ObjectStore store = access.getDataAccess();
      // The guard applies only when preferences is set; otherwise a null store is first touched
      // below, and the resulting exception is wrapped as code 311 as well.
      if (access.preferences != null && store == null) {
        throw new IllegalStateException("Container access not initialized!");
      }
      byte encryptionType = access.definition.getEncryptionType();
      // The salt taken from the current time feeds cipherFor and is stored in the StoredVariable
      // next to the value.
      byte[] salt = access.context.currentTimeBytes();
      CipherMode mode = access.context.cipherFor(access.definition, salt);
      if (value != null) {
        store.store(new StoredVariable(access.muid, name, value, access.typeRegistry, mode, priority, encryptionType, salt, access.settings.nextDate()));
      } else {
        StoredVariable existing = store.find(name);
        if (existing != null) {
          access.errorHandler.onError(new ZenlaroException((short) 316, "Deleted container: " + existing, (byte) 1, new Integer(access.muid)));
        }
        store.acknowledge(name);
      }
    } catch (Exception ex) {
      throw new ZenlaroException((short) 311, name + "/" + value, ex, (byte) 2, new Integer(access.muid));
    }
  }

  @Override
  public final Object getLocalValue(String name) {
    if (debugEnabled) {
      new StringBuilder("readDataContainer(varNameId=").append(name).append(")");
    }
    return executionState.getVariable(name);
  }

  @Override
  public final Hashtable getTableValue(String name) {
    return executionState.listPrefixed(name);
  }

  @Override
  public final Object loadObject(long uid, String poolGroup) {
    // The pool group is lowercased, so "Orders" and "orders" reach the same entry; a null group
    // throws NullPointerException here.
    return executionState.readValue(uid, poolGroup.toLowerCase());
  }

  @Override
  public final boolean hasEntry(long uid, String poolGroup) {
    // Uses the same lowercasing as loadObject, so both agree on which group they look at.
    return executionState.hasValue(uid, poolGroup.toLowerCase());
  }

  @Override
  public final Hashtable loadTable(long uid, boolean flag) {
    return executionState.listKeys(uid, flag);
  }

  @Override
  public final Hashtable getTableAt(long uid, String key) {
    return executionState.getEntryFields(uid, key);
  }

  /**
   * Applies a masterdata update and records it as a change bucket. The current record for the key
   * is read from the index store and decrypted, the caller's params are compared with it field by
   * field, and any pending bucket is merged. A new bucket holding the new and the replaced values
   * is encrypted and added, the older bucket is removed, and the record itself takes the params
   * and is written back. Failures inside the try become code 340.
   */
  @Override
  public final void setTableFlags(long uid, Hashtable params, boolean flag, boolean flag2,
      boolean flag3) {
    DataAccessManager access = executionState;
    // A missing index store throws IllegalStateException outside the try, so it reaches the caller
    // without the code 340 wrapper.
    ItemStore itemStore = access.dataStore.index();
    if (itemStore == null) {
      throw new IllegalStateException();
    }

    try {
      // The "key" param is mandatory; a blank key aborts the update through the catch below.
      String paramKey = Converter.toText(params.get("key"));
      if (StringUtils2.isBlank(paramKey)) {
        throw new IllegalStateException("Missing key");
      }

      MasterdataRecord lookupRecord = itemStore.readRecord(uid, paramKey);
      if (lookupRecord == null) {
        throw new IllegalStateException("Missing entry");
      }

      // Without a cipher for the record, code 323 is reported with the record's pool id before the
      // update is aborted.
      CipherMode keyCipher = access.context.cipherFor(lookupRecord);
      if (keyCipher == null) {
        access.errorHandler.onError(new ZenlaroException((short) 323, lookupRecord.toString(), null, (byte) 2, new Integer(access.muid), new Long(lookupRecord.getPoolId()), null));
        throw new IllegalStateException("Missing password");
      }

      // Decrypting in place lets the comparisons below work on plain values.
      lookupRecord.decryptContent(access.typeRegistry, keyCipher);
      String paramGroup = Converter.toText(params.get("group"));
      String paramDesc = Converter.toText(params.get("description"));
      String paramF1 = Converter.toText(params.get("filter1"));
      String paramF2 = Converter.toText(params.get("filter2"));
      String paramF3 = Converter.toText(params.get("filter3"));
      Long paramF4 = Converter.asLong(params.get("filter4"));
      Long paramF5 = Converter.asLong(params.get("filter5"));
      Long paramF6 = Converter.asLong(params.get("filter6"));
      Object paramData = params.get("data");

      // an already pending change bucket of this entry is merged into the new one
      MasterdataBucket bucket;
      // Merging happens only when flag is true; with flag false any pending bucket is left
      // untouched and the new one is added beside it.
      if (flag) {
        bucket = access.dataStore.entries().findBucket(uid, paramKey);
      } else {
        bucket = null;
      }
      if (bucket != null) {
        bucket.decrypt(access.typeRegistry, keyCipher);
      }

      MasterdataRecord secondaryRecord;
      if (bucket != null) {
        secondaryRecord = bucket.secondary;
      } else {
        secondaryRecord = new MasterdataRecord(uid, paramKey);
      }
      MasterdataRecord primaryRecord = bucket != null ? bucket.primary : new MasterdataRecord(uid, paramKey);

      // unchanged values keep the value of the pending change
      String newGroup;
      // With no pending bucket and a stored group "A": param "B" differs, so the new group is "B";
      // param "A" matches, so the group falls back to the secondary record, which is a fresh one
      // here.
      if (StringUtils2.equalsNullSafe(paramGroup, lookupRecord.getPoolGroup())) {
        newGroup = secondaryRecord.getPoolGroup();
      } else {
        newGroup = paramGroup;
      }
      String newDesc;
      if (StringUtils2.equalsNullSafe(paramDesc, lookupRecord.getDescription())) {
        newDesc = secondaryRecord.getDescription();
      } else {
        newDesc = paramDesc;
      }
      String newF1;
      if (StringUtils2.equalsNullSafe(paramF1, lookupRecord.getFilter1())) {
        newF1 = secondaryRecord.getFilter1();
      } else {
        newF1 = paramF1;
      }
      String newF2;
      if (StringUtils2.equalsNullSafe(paramF2, lookupRecord.getFilter2())) {
        newF2 = secondaryRecord.getFilter2();
      } else {
        newF2 = paramF2;
      }
      String newF3;
      if (StringUtils2.equalsNullSafe(paramF3, lookupRecord.getFilter3())) {
        newF3 = secondaryRecord.getFilter3();
      } else {
        newF3 = paramF3;
      }
      Long newF4;
      if (NumberUtils.longsEqual(paramF4, lookupRecord.getFilter4())) {
        newF4 = secondaryRecord.getFilter4();
      } else {
        newF4 = paramF4;
      }
      Long newF5;
      if (NumberUtils.longsEqual(paramF5, lookupRecord.getFilter5())) {
        newF5 = secondaryRecord.getFilter5();
      } else {
        newF5 = paramF5;
      }
      Long newF6;
      if (NumberUtils.longsEqual(paramF6, lookupRecord.getFilter6())) {
        newF6 = secondaryRecord.getFilter6();
      } else {
        newF6 = paramF6;
      }
      // Content is merged by DataUtils.mergeValues from the stored content, the new data and, only
      // when a bucket exists, the pending new content.
      Object newData = DataUtils.mergeValues(lookupRecord.getContent(), paramData, bucket != null ? secondaryRecord.getContent() : null);

      MasterdataRecord newSecondaryRecord = new MasterdataRecord(uid, paramKey);
      newSecondaryRecord.updateFields(newGroup, newF1, newF2, newF3, newF4, newF5, newF6, newDesc, newData, access.typeRegistry, keyCipher);

      // Old values for the bucket: a value the pending secondary record already holds wins;
      // otherwise the stored value is kept only for fields that get a new value. If the secondary
      // record holds no group, a new group "B" over stored "A" records "A" here.
      String oldGroup = secondaryRecord.getPoolGroup() != null ? secondaryRecord.getPoolGroup() : newGroup != null ? lookupRecord.getPoolGroup() : null;
      String oldDesc = secondaryRecord.getDescription() != null ? secondaryRecord.getDescription() : newDesc != null ? lookupRecord.getDescription() : null;
      String oldF1 = secondaryRecord.getFilter1() != null ? secondaryRecord.getFilter1() : newF1 != null ? lookupRecord.getFilter1() : null;
      String oldF2 = secondaryRecord.getFilter2() != null ? secondaryRecord.getFilter2() : newF2 != null ? lookupRecord.getFilter2() : null;
      String oldF3 = secondaryRecord.getFilter3() != null ? secondaryRecord.getFilter3() : newF3 != null ? lookupRecord.getFilter3() : null;
      Long oldF4 = secondaryRecord.getFilter4() != null ? secondaryRecord.getFilter4() : newF4 != null ? lookupRecord.getFilter4() : null;
      Long oldF5 = secondaryRecord.getFilter5() != null ? secondaryRecord.getFilter5() : newF5 != null ? lookupRecord.getFilter5() : null;
      Long oldF6 = secondaryRecord.getFilter6() != null ? secondaryRecord.getFilter6() : newF6 != null ? lookupRecord.getFilter6() : null;
      // The same merge with the first two arguments swapped and the pending bucket's old content
      // as the third.
      Object primaryContent = DataUtils.mergeValues(paramData, lookupRecord.getContent(), bucket != null ? primaryRecord.getContent() : null);

      MasterdataRecord primaryMerged = new MasterdataRecord(uid, paramKey);
      primaryMerged.updateFields(oldGroup, oldF1, oldF2, oldF3, oldF4, oldF5, oldF6, oldDesc, primaryContent, access.typeRegistry, keyCipher);

      // the new bucket needs a timestamp different from the replaced one
      long now = access.settings.tick();
      // removeBucket below selects the old bucket by uid, key and timestamp, so the new bucket
      // must not share its timestamp; one 10 ms pause and a second tick are used.
      if (bucket != null && bucket.timestamp == now) {
        Thread.sleep(10L);
        now = access.settings.tick();
      }

      // The definition's muid and flag2 and flag3 are stored with the bucket as given.
      MasterdataBucket newBucket = new MasterdataBucket(uid, paramKey, now, primaryMerged, newSecondaryRecord, access.definition.muid, flag2, flag3);
      newBucket.encrypt(access.typeRegistry, keyCipher);
      // The new bucket is added before the old one is removed, so a failure between the two leaves
      // both in place rather than neither.
      access.dataStore.entries().addBucket(newBucket);
      if (bucket != null) {
        access.dataStore.entries().removeBucket(uid, paramKey, bucket.timestamp);
      }

      // The stored record takes the caller's raw params, not the merged values, and is then
      // written back to the index store.
      lookupRecord.updateFields(paramGroup, paramF1, paramF2, paramF3, paramF4, paramF5, paramF6, paramDesc, paramData, access.typeRegistry, keyCipher);
      itemStore.putMasterdata(lookupRecord);
    } catch (Exception ex) {
      throw new ZenlaroException((short) 340, "UpdateMasterdata failure for entry with key=" + Converter.toText(params.get("key")) + ", poolId=" + uid + ", group=" + Converter.toText(params.get("group")), ex, (byte) 2, new Integer(access.muid));
    }
  }

  /**
   * Fills the six extra query options of the wide variant with 0, so this call equals
   * buildLargeRecordTable with those options zero.
   */
  @Override
  public final Hashtable buildRecordTable(long uid, String poolId, String group, String key,
      String filter1, String filter2, int skip, int limit, int hasContent, int historicFlag,
      int activeBox, int readonlyMode, int fetchAll) {
    return executionState.queryEntries(uid, poolId, group, key, filter1, filter2, skip, limit, hasContent, historicFlag, activeBox, readonlyMode, fetchAll, 0, 0, 0, 0, 0, 0);
  }

  @Override
  public final Object loadObjectWithMaps(long uid, String filter, Hashtable params, Hashtable options) {
    return executionState.executeQuery(uid, filter, params, options);
  }

  /**
   * The same narrowing for counts: the six extra options of checksumWide are passed as 0.
   */
  @Override
  public final long checksum(long uid, String poolId, String group, String filter1,
      String filter2, String filter3, int contentFilter, int historicFlag, int boxType) {
    return executionState.countEntries(uid, poolId, group, filter1, filter2, filter3, contentFilter, historicFlag, boxType, 0, 0, 0, 0, 0, 0);
  }

  @Override
  public final Hashtable buildLargeRecordTable(long uid, String poolId, String group, String key,
      String filter1, String filter2, int skip, int limit, int hasContent, int historicFlag,
      int activeBox, int readonlyMode, int fetchAll, int expiryMode, int lastModMode, int flagMode,
      int counterMode, int privateMode, int timestampMode) {
    return executionState.queryEntries(uid, poolId, group, key, filter1, filter2, skip, limit,
        hasContent, historicFlag, activeBox, readonlyMode, fetchAll, expiryMode, lastModMode,
        flagMode, counterMode, privateMode, timestampMode);
  }

  @Override
  public final long checksumWide(long uid, String poolId, String group, String filter1,
      String filter2, String filter3, int contentFilter, int historicFlag, int boxType,
      int exactMatch, int categoryFilter, int readonlyFlag, int fetchMode, int deepCopy,
      int timestampFlag) {
    return executionState.countEntries(uid, poolId, group, filter1, filter2, filter3, contentFilter, historicFlag, boxType, exactMatch, categoryFilter, readonlyFlag, fetchMode, deepCopy, timestampFlag);
  }

  /**
   * Clears one bit of the menu mask and refreshes the config; index 3 computes 1 << 3 = 8, so the
   * mask is ANDed with ~8, turning bit 3 off while the other bits keep their values.
   */
  @Override
  public final void pushByte(byte index) {
    if (debugEnabled) {
      new StringBuilder("disableMenuOption(").append((int) index).append(")");
    }
    EngineConfig config = this.session;
    config.menuItemMask &= (long) ~(1 << index);
    config.refresh();
  }

  @Override
  public final long getTime() {
    return session.lastSyncTime;
  }

  /**
   * Sets the bit that pushByte clears, so index 3 ORs in 8; the refresh runs after every change.
   */
  @Override
  public final void pushIndex(byte index) {
    if (debugEnabled) {
      new StringBuilder("enableMenuOption(").append((int) index).append(")");
    }
    EngineConfig config = this.session;
    config.menuItemMask |= (long) (1 << index);
    config.refresh();
  }

  /**
   * Stores the UTF-8 bytes of the password on the config, keeping an empty result as null, marks
   * data as pending and writes the bytes, possibly null, to store slot 29. An empty password is
   * thus stored as null.
   */
  @Override
  public final void setOutput(String password) {
    EngineConfig config = this.session;
    byte[] payload = StringUtils2.utf8Bytes(password);
    config.dataPending = true;

    if (DataUtils.isEmpty(payload)) {
      config.rawBytes = null;
    } else {
      config.rawBytes = payload;
    }

    config.store.writeBytes(29, config.rawBytes);
  }

  /**
   * Records on the factory the namespace as user, the duration in milliseconds, an absolute
   * deadline, the payload as seed and the muid in retryCount, and clears paused. For 60 seconds
   * the expiry is 60000 and the deadline is now plus 60000; isOnline then checks the same
   * namespace and remainingMillis.
   */
  @Override
  public final void setBytes(long seconds, byte[] payload) {
    DataAccessManager dataAccess = executionState;
    ManagerFactory factory = dataAccess.context;
    String namespace = dataAccess.namespace;
    int muid = dataAccess.muid;
    factory.user = namespace;
    factory.expiry = 1000L * seconds;
    factory.deadline = System.currentTimeMillis() + factory.expiry;
    factory.seed = payload;
    factory.retryCount = muid;
    factory.paused = false;
  }

  /**
   * True only while the factory's user matches this execution's namespace and remainingMillis is
   * positive, the state that setBytes sets up.
   */
  @Override
  public final boolean isOnline() {
    DataAccessManager dataAccess = executionState;
    return dataAccess.context.matchesUser(dataAccess.namespace) && dataAccess.context.remainingMillis() > 0L;
  }

  @Override
  public final long getElapsedTime() {
    return session.clientId;
  }

  @Override
  public final long getUptime() {
    // Packs the client id into the high 32 bits and the install id into the low bits; client id 5
    // and install id 9 give 5 × 4294967296 + 9 = 21474836489. The cast comes before the shift
    // because shifting a 32-bit int by 32 leaves it unchanged in Java.
    return (long) session.clientId << 32 | session.installId;
  }

  @Override
  public final String defaultEncoding() {
    return session.moduleCodePage;
  }

  /**
   * Closes the execution state, and does nothing when none exists.
   */
  public final void release() {
    if (executionState != null) {
      executionState.close();
    }
  }

  /**
   * Forwards to the customization; failures are reported as code 414 and do not stop the script.
   */
  @Override
  public void setObjectAt(short id, String key, Object value) {
    try {
      deviceInfo.setProperty(id, key, value);
    } catch (Exception ex) {
      int muid = executionState.muid;
      errorReporter.onError(new ZenlaroException((short) 414, "Exception occured upon setting custom property: " + (int) id, ex, (byte) 2, new Integer(muid)));
    }
  }

  /**
   * Reads one customization property by numeric id. Id 32767 gives null, ids 501 to 799 and from
   * 1000 up go through the switch, and the rest go to getCustomIconData. Unmatched switch ids give
   * null, primitive settings are boxed, colours come back as hex text, and any exception is
   * reported as code 423 with null as the result.
   */
  @Override
  public final Object getObjectByName(short id, String key) {
    boolean defaultFlag = false;
    Object result;
    try {
      CustomizationApplier applier = deviceInfo;
      if (id == 32767) {
        result = null;
      } else if (id >= 501 && (id < 800 || id >= 1000)) {
        switch (id) {
          case 501:
            result = applier.settings.mainMenuTitle;
            break;
          case 502:
            // Ids 502 to 513 read four colour groups in triples of start colour, end colour and
            // depth for items 0 to 3, so 505 is the start colour of item 1.
            result = CustomizationApplier.colorToHex(applier.options.items[0].getStart());
            break;
          case 503:
            result = CustomizationApplier.colorToHex(applier.options.items[0].getEnd());
            break;
          case 504:
            result = new Byte(applier.options.items[0].depth);
            break;
          case 505:
            result = CustomizationApplier.colorToHex(applier.options.items[1].getStart());
            break;
          case 506:
            result = CustomizationApplier.colorToHex(applier.options.items[1].getEnd());
            break;
          case 507:
            result = new Byte(applier.options.items[1].depth);
            break;
          case 508:
            result = CustomizationApplier.colorToHex(applier.options.items[2].getStart());
            break;
          case 509:
            result = CustomizationApplier.colorToHex(applier.options.items[2].getEnd());
            break;
          case 510:
            result = new Byte(applier.options.items[2].depth);
            break;
          case 511:
            result = CustomizationApplier.colorToHex(applier.options.items[3].getStart());
            break;
          case 512:
            result = CustomizationApplier.colorToHex(applier.options.items[3].getEnd());
            break;
          case 513:
            result = new Byte(applier.options.items[3].depth);
            break;
          case 514:
            // Ids 514 to 531 map in order to getItem(id − 514), so 520 reads item 6.
            result = CustomizationApplier.colorToHex(applier.options.getItem(0));
            break;
          case 515:
            result = CustomizationApplier.colorToHex(applier.options.getItem(1));
            break;
          case 516:
            result = CustomizationApplier.colorToHex(applier.options.getItem(2));
            break;
          case 517:
            result = CustomizationApplier.colorToHex(applier.options.getItem(3));
            break;
          case 518:
            result = CustomizationApplier.colorToHex(applier.options.getItem(4));
            break;
          case 519:
            result = CustomizationApplier.colorToHex(applier.options.getItem(5));
            break;
          case 520:
            result = CustomizationApplier.colorToHex(applier.options.getItem(6));
            break;
          case 521:
            result = CustomizationApplier.colorToHex(applier.options.getItem(7));
            break;
          case 522:
            result = CustomizationApplier.colorToHex(applier.options.getItem(8));
            break;
          case 523:
            result = CustomizationApplier.colorToHex(applier.options.getItem(9));
            break;
          case 524:
            result = CustomizationApplier.colorToHex(applier.options.getItem(10));
            break;
          case 525:
            result = CustomizationApplier.colorToHex(applier.options.getItem(11));
            break;
          case 526:
            result = CustomizationApplier.colorToHex(applier.options.getItem(12));
            break;
          case 527:
            result = CustomizationApplier.colorToHex(applier.options.getItem(13));
            break;
          case 528:
            result = CustomizationApplier.colorToHex(applier.options.getItem(14));
            break;
          case 529:
            result = CustomizationApplier.colorToHex(applier.options.getItem(15));
            break;
          case 530:
            result = CustomizationApplier.colorToHex(applier.options.getItem(16));
            break;
          case 531:
            result = CustomizationApplier.colorToHex(applier.options.getItem(17));
            break;
          case 532:
            // Ids 532 to 534 follow the same triple pattern for item 4.
            result = CustomizationApplier.colorToHex(applier.options.items[4].getStart());
            break;
          case 533:
            result = CustomizationApplier.colorToHex(applier.options.items[4].getEnd());
            break;
          case 534:
            result = new Byte(applier.options.items[4].depth);
            break;
          case 535:
            result = applier.settings.okLabel;
            break;
          case 536:
            result = applier.settings.backLabel;
            break;
          case 537:
            // Ids 537 and 538 read items 19 and 18, in that reversed order.
            result = CustomizationApplier.colorToHex(applier.options.getItem(19));
            break;
          case 538:
            result = CustomizationApplier.colorToHex(applier.options.getItem(18));
            break;
          case 539:
            result = new Boolean(applier.settings.moveletTableZebraStriping);
            break;
          case 540:
            result = CustomizationApplier.colorToHex(applier.options.getItem(20));
            break;
          case 541:
            result = applier.settings.headerTextAlignment;
            break;
          case 542:
            result = applier.settings.headerTextFontStyle;
            break;
          case 543:
            result = applier.settings.headerTextFontSize;
            break;
          case 544:
            result = applier.settings.questionTextAlignment;
            break;
          case 545:
            result = applier.settings.questionTextFontStyle;
            break;
          case 546:
            result = applier.settings.questionTextFontSize;
            break;
          case 547:
            result = applier.settings.backTextFontStyle;
            break;
          case 548:
            result = applier.settings.backTextFontSize;
            break;
          case 549:
            result = applier.settings.okTextFontStyle;
            break;
          case 550:
            result = applier.settings.okTextFontSize;
            break;
          case 551:
            result = new Boolean(applier.settings.headerVisible);
            break;
          case 552:
            result = CustomizationApplier.colorToHex(applier.options.getItem(21));
            break;
          case 553:
            result = CustomizationApplier.colorToHex(applier.options.getItem(22));
            break;
          case 554:
            result = new Byte(applier.settings.headerSeparatorLineweight);
            break;
          case 555:
            result = new Byte(applier.settings.headerSeparatorLinestyle);
            break;
          case 556:
            result = CustomizationApplier.colorToHex(applier.options.getItem(23));
            break;
          case 557:
            result = new Byte(applier.settings.footerSeparatorLineweight);
            break;
          case 558:
            result = new Byte(applier.settings.footerSeparatorLinestyle);
            break;
          case 559:
            result = CustomizationApplier.colorToHex(applier.options.getItem(24));
            break;
          case 560:
            result = CustomizationApplier.colorToHex(applier.options.getItem(25));
            break;
          case 561:
            result = new Boolean(applier.settings.imageSelectSelectionInfo);
            break;
          case 562:
            result = new Byte(applier.settings.imageSelectIndicatorStyle);
            break;
          case 563:
            result = new Byte(applier.settings.imageSelectIndicatorLineweight);
            break;
          case 564:
            result = CustomizationApplier.colorToHex(applier.options.getItem(26));
            break;
          case 565:
            result = new Boolean(applier.settings.calendarToggleButton);
            break;
          case 566:
            result = new Boolean(applier.settings.calendarMonthViewNoAppointmentsMode);
            break;
          case 567:
            result = applier.settings.syncCycleLabel;
            break;
          case 568:
            result = applier.settings.moveletDownloadsLabel;
            break;
          case 569:
            result = applier.settings.moveletDeletesLabel;
            break;
          case 570:
            result = applier.settings.replyUploadsLabel;
            break;
          case 571:
            result = applier.settings.dataContainerUploadsLabel;
            break;
          case 572:
            result = applier.settings.messageUploadsLabel;
            break;
          case 573:
            result = applier.settings.masterdataDownloadsLabel;
            break;
          case 574:
            result = applier.settings.documentDownloadsLabel;
            break;
          case 575:
            result = applier.settings.downloadsLabel;
            break;
          case 576:
            result = applier.settings.uploadsLabel;
            break;
          case 577:
            result = new Boolean(applier.settings.calendarMonthViewEnabled);
            break;
          case 578:
            result = new Boolean(applier.settings.calendarWeekViewEnabled);
            break;
          case 579:
            result = new Boolean(applier.settings.calendarDayViewEnabled);
            break;
          case 580:
            // Ids 580 to 589 map to getItem(id − 553), so 585 reads item 32; 591 to 593 continue
            // with items 37 to 39.
            result = CustomizationApplier.colorToHex(applier.options.getItem(27));
            break;
          case 581:
            result = CustomizationApplier.colorToHex(applier.options.getItem(28));
            break;
          case 582:
            result = CustomizationApplier.colorToHex(applier.options.getItem(29));
            break;
          case 583:
            result = CustomizationApplier.colorToHex(applier.options.getItem(30));
            break;
          case 584:
            result = CustomizationApplier.colorToHex(applier.options.getItem(31));
            break;
          case 585:
            result = CustomizationApplier.colorToHex(applier.options.getItem(32));
            break;
          case 586:
            result = CustomizationApplier.colorToHex(applier.options.getItem(33));
            break;
          case 587:
            result = CustomizationApplier.colorToHex(applier.options.getItem(34));
            break;
          case 588:
            result = CustomizationApplier.colorToHex(applier.options.getItem(35));
            break;
          case 589:
            result = CustomizationApplier.colorToHex(applier.options.getItem(36));
            break;
          case 591:
            result = CustomizationApplier.colorToHex(applier.options.getItem(37));
            break;
          case 592:
            result = CustomizationApplier.colorToHex(applier.options.getItem(38));
            break;
          case 593:
            result = CustomizationApplier.colorToHex(applier.options.getItem(39));
            break;
          case 594:
            result = applier.settings.moveletCategoryNameFontStyle;
            break;
          case 595:
            result = applier.settings.moveletCategoryNameFontSize;
            break;
          case 596:
            result = CustomizationApplier.colorToHex(applier.options.getItem(40));
            break;
          case 597:
            result = applier.settings.moveletCategorySubTextFontStyle;
            break;
          case 598:
            result = applier.settings.moveletCategorySubTextFontSize;
            break;
          case 599:
            result = new Integer((int) applier.settings.autosyncInterval);
            break;
          case 601:
            result = applier.settings.getMinimizeMillis();
            break;
          case 602:
            result = new Long(applier.settings.buttonStackThreshold);
            break;
          case 603:
            result = new Boolean(applier.settings.ringtoneEnabled);
            break;
          case 604:
            result = new Boolean(applier.settings.pushEnabled);
            break;
          case 605:
            result = new Long(applier.settings.getSearchItemsLimit());
            break;
          case 606:
            result = applier.settings.moduleCodePage;
            break;
          case 607:
            result = new Boolean(applier.settings.moveletCount);
            break;
          case 609:
            result = applier.settings.serverEndpoint.host;
            break;
          case 610:
            result = new Integer(applier.settings.serverEndpoint.port);
            break;
          case 611:
            result = applier.settings.serverEndpoint.path;
            break;
          case 612:
            result = applier.settings.serverEndpoint.query;
            break;
          case 613:
            result = new Boolean(applier.settings.serverEndpoint.blocked);
            break;
          case 614:
            result = new Boolean(applier.settings.showSideNav);
            break;
          case 615:
            // Ids 615 and 616 report 0 when the default flag is set, otherwise the configured
            // communication mode.
            result = applier.settings.lowBatteryModeDefault ? new Integer(0) : new Integer(applier.settings.lowBatteryCommunicationMode);
            break;
          case 616:
            result = applier.settings.lowConnectivityModeDefault ? new Integer(0) : new Integer(applier.settings.lowConnectivityCommunicationMode);
            break;
          case 617:
            result = applier.settings.language;
            break;
          case 618:
            result = new Boolean(applier.settings.mainStyleVariable);
            break;
          case 619:
            result = new Boolean(applier.settings.categoryStyleVariable);
            break;
          case 620:
            result = new Integer(applier.settings.signatureStrokeWidth);
            break;
          case 621:
            result = new Integer(applier.settings.downloadLimit);
            break;
          case 622:
            result = new Integer(applier.settings.uploadLimit);
            break;
          case 623:
            result = new Byte(applier.settings.uploadMode);
            break;
          case 624:
            result = new Integer(applier.settings.minSignalLevel);
            break;
          case 625:
            result = new Boolean(applier.settings.syncCounter);
            break;
          case 626:
            result = new Short(applier.settings.fontSizeMultiplier);
            break;
          case 627:
            result = new Boolean(applier.settings.syncCounterCycles);
            break;
          case 628:
            result = new Boolean(applier.settings.downloadsAccumulated);
            break;
          case 629:
            result = new Boolean(applier.settings.uploadsAccumulated);
            break;
          case 630:
            result = new String(applier.settings.fontType);
            break;
          case 640: {
            EngineConfig engineConfig = applier.settings;
            // The key is looked up in the listener's index; an unknown key gives -1 and a null
            // result.
            int index = engineConfig.listener.indexOf(key);
            result = index != -1 ? engineConfig.getCachedValue(index) : null;
            break;
          }
          case 641:
            result = new Boolean(applier.settings.backgroundInternetTransfersDisabled);
            break;
          case 642:
            result = new Boolean(applier.settings.backgroundDatabaseAccessDisabled);
            break;
          case 643:
            result = new Boolean(applier.settings.enforceCsvLicense);
            break;
          case 644:
            result = new Boolean(applier.settings.clientRequestInfoDuringFgTransfer);
            break;
          case 645:
            result = new Boolean(applier.settings.lowConnectivityInputMode);
            break;
          case 646:
            result = new Boolean(applier.settings.selectMoveletAfterError);
            break;
          case 647:
            result = new Boolean(applier.settings.deleteMoveletAfterError);
            break;
          case 648:
            result = new Boolean(applier.settings.storeDataVolume);
            break;
          case 649:
            result = new Boolean(applier.settings.serverProtocolTls);
            break;
          case 650:
            result = new Boolean(applier.settings.enforceTlsCertVerification);
            break;
          case 651:
            result = new Boolean(applier.settings.connectionKeepAlive);
            break;
          case 652:
            result = new Boolean(applier.settings.compressedCommunication);
            break;
          case 653:
            result = new Boolean(applier.settings.cachedCommunication);
            break;
          case 654:
            result = new Boolean(applier.settings.touchEnabled);
            break;
          case 655:
            result = new Boolean(applier.settings.locationEnabled);
            break;
          case 656:
            result = new Boolean(applier.settings.cameraEnabled);
            break;
          case 657:
            result = new Boolean(applier.settings.audioEnabled);
            break;
          case 658:
            result = new Boolean(applier.settings.barcodeEnabled);
            break;
          case 659:
            result = new Boolean(applier.settings.dateTimeEnabled);
            break;
          case 660:
            result = new Boolean(applier.settings.keyboardInputEnabled);
            break;
          case 661:
            result = new Boolean(applier.settings.deviceAccountsEnabled);
            break;
          case 662:
            result = new Boolean(applier.settings.serverSignalEnabled);
            break;
          case 663:
            result = new Boolean(applier.settings.loggingEnabled);
            break;
          case 664:
            result = new Boolean(applier.settings.nfcEnabled);
            break;
          case 665:
            result = new Boolean(applier.settings.zoomableEnabled);
            break;
          case 666:
            result = new Boolean(applier.settings.stackTileEnabled);
            break;
          case 667:
            result = new Boolean(applier.settings.barcodeZoomEnabled);
            break;
          case 668:
            result = new Boolean(applier.settings.uploadProgressEnabled);
            break;
          case 669:
            result = new Boolean(applier.settings.downloadProgressEnabled);
            break;
          case 670:
            result = new Boolean(applier.settings.preventForcedLogout);
            break;
          case 671:
            result = new Boolean(applier.settings.jailbreakRootDetectionDisabled);
            break;
          case 672:
            result = new Boolean(applier.settings.cleanupTransferPartialFilesOnLsoError);
            break;
          case 673:
            result = new Boolean(applier.settings.disableEchoCancellationForAudioMovelet);
            break;
          case 674:
            result = new Boolean(applier.settings.detectGlassOrPlasticBarcodesDisabled);
            break;
          case 675:
            result = new Boolean(applier.settings.globalLocationForegroundLock);
            break;
          case 676:
            result = new Boolean(applier.settings.volumeDataSampling);
            break;
          case 677:
            result = new Boolean(applier.settings.customBranded);
            break;
          case 680: {
            EngineConfig engineConfig = applier.settings;
            // An unknown key yields false from defaultFlag, otherwise the stored default flag at
            // that index.
            int index = engineConfig.listener.indexOf(key);
            result = new Boolean(index != -1 ? engineConfig.isDefaultFlag(index) : defaultFlag);
            break;
          }
          case 1001:
            result = new Byte(applier.settings.screenQuestionMargin);
            break;
          case 1002:
            result = new Byte(applier.settings.complexLinearQuestionMargin);
            break;
          case 1003:
            result = new Byte(applier.settings.screenSpacerStyle);
            break;
          case 1004:
            result = new Byte(applier.settings.screenButtonStyle);
            break;
          case 1005:
            result = CustomizationApplier.colorToHex(applier.options.getItem(41));
            break;
          case 1006:
            result = CustomizationApplier.colorToHex(applier.options.getItem(42));
            break;
          case 1007:
            result = CustomizationApplier.colorToHex(applier.options.getItem(43));
            break;
          case 1008:
            result = applier.settings.secondaryBackLabel;
            break;
          case 1009:
            result = applier.settings.categoryJumpLabel;
            break;
          case 1010:
            result = applier.settings.tertiaryBackLabel;
            break;
          case 1011:
            result = applier.settings.secondaryOkLabel;
            break;
          case 1012:
            result = applier.settings.cancelLabel;
            break;
          case 1013:
            result = applier.settings.cancelHardLabel;
            break;
          case 1014:
            result = new Byte(applier.settings.screenIconButtonStyle);
            break;
          case 1015:
            result = applier.settings.moveletUpdatesLabel;
            break;
          case 1016:
            result = applier.settings.masterdataUploadsLabel;
            break;
          case 1017:
            result = new Byte(applier.settings.complexGridQuestionMargin);
            break;
          case 1018:
            result = applier.settings.questionTextBackgroundColor;
            break;
          case 1019:
            result = CustomizationApplier.colorToHex(applier.options.getItem(44));
            break;
          case 1020:
            result = new Integer(applier.settings.headerActionMaxDirectButtons);
            break;
          case 1021:
            result = new Integer(applier.settings.footerActionMaxDirectButtons);
            break;
          case 1022:
            result = new Byte(applier.settings.tableCellAlignment);
            break;
          case 1023:
            // Ids 1023 to 1029 map to getItem(id − 978), so 1025 reads item 47.
            result = CustomizationApplier.colorToHex(applier.options.getItem(45));
            break;
          case 1024:
            result = CustomizationApplier.colorToHex(applier.options.getItem(46));
            break;
          case 1025:
            result = CustomizationApplier.colorToHex(applier.options.getItem(47));
            break;
          case 1026:
            result = CustomizationApplier.colorToHex(applier.options.getItem(48));
            break;
          case 1027:
            result = CustomizationApplier.colorToHex(applier.options.getItem(49));
            break;
          case 1028:
            result = CustomizationApplier.colorToHex(applier.options.getItem(50));
            break;
          case 1029:
            result = CustomizationApplier.colorToHex(applier.options.getItem(51));
            break;
          case 1030:
            result = new Byte(applier.settings.captureSignatureWatermarkFontStyle);
            break;
          case 1031:
            result = new Byte(applier.settings.captureSignatureWatermarkFontSize);
            break;
          case 1032:
            result = new Byte(applier.settings.calendarMonthViewStyle);
            break;
          case 1033:
            result = new Byte(applier.settings.tableRowPaddingVertical);
            break;
          case 1034:
            result = new Byte(applier.settings.horGroupRowAlignmentVertical);
            break;
          case 1035:
            result = new Byte(applier.settings.dialogPopupFontStyle);
            break;
          case 1036:
            result = new Byte(applier.settings.dialogPopupFontSize);
            break;
          case 1037:
            result = new Boolean(applier.settings.captureBarcodeTextInputEnabled);
            break;
          case 1038:
            result = new Boolean(applier.settings.screentypeIconsVisible);
            break;
          case 1039:
            result = new Boolean(applier.settings.webViewProgressDialogEnabled);
            break;
          case 1040:
            result = new Boolean(applier.settings.cordovaProgressDialogEnabled);
            break;
          case 1041:
            result = new Boolean(applier.settings.screenTitleTextCapitalized);
            break;
          case 1042:
            result = new Boolean(applier.settings.screenMainButtonsTextCapitalized);
            break;
          case 1043:
            result = new Short(applier.settings.screenTablePreloadedMaxRows);
            break;
          case 1044:
            result = new Boolean(applier.settings.tablePreloadedMaxRowsEnabled);
            break;
          default:
            result = null;
            break;
        }
      } else {
        // the remaining ids are served by the customization itself
        result = id == 98 ? null : id == 590 ? null : id == 99 ? null : applier.getCustomIconData(id);
      }
    } catch (Exception ex) {
      int muid = executionState.muid;
      errorReporter.onError(new ZenlaroException((short) 423, "Exception occured upon getting custom property: " + (int) id, ex, (byte) 2, new Integer(muid)));
      result = null;
    }
    return result;
  }

  /**
   * Icon ids are offset by 228 before the lookup, so icon 5 asks for 233 and a negative byte such
   * as -1 asks for 227. Failures are reported as code 416 and give an empty array, not null.
   */
  @Override
  public final byte[] encodeByte(byte iconId) {
    byte[] data;
    try {
      data = deviceInfo.getCustomIconData((short) (iconId + 228));
    } catch (Exception ex) {
      int muid = executionState.muid;
      errorReporter.onError(new ZenlaroException((short) 416, "Exception occured upon loading icon data for icon ID: " + (int) iconId, ex, (byte) 2, new Integer(muid)));
      data = new byte[0];
    }
    return data;
  }

  @Override
  public final ImageLimits getImageLimits(short id) {
    return deviceInfo.getDimensionLimit(id);
  }

  @Override
  public final void clearText(String message) {
    context.showMessage(message);
  }

  /**
   * Derives the key for the password and returns the first of the three stored key slots whose
   * bytes match, or -1 when none does.
   */
  @Override
  public final short getHashOf(String password) {
    byte[] key = ManagerFactory.deriveKey(password);
    for (int index = 0; index < 3; index++) {
      if (DataUtils.contentEquals(context.keys[index], key)) {
        return (short) index;
      }
    }
    return -1;
  }

  /**
   * With index -1 the password goes into the first slot whose key is null or empty, and a
   * RuntimeException is thrown when all three are taken; any other index is passed straight to
   * setPayload.
   */
  @Override
  public final void setShortValue(String password, short passwordIndex) {
    boolean stored = false;
    if (passwordIndex == -1) {
      // the password takes the first free slot
      for (int index = 0; index < 3; index++) {
        byte[] existing = context.keys[index];
        if (existing == null || existing.length == 0) {
          context.setPayload(index, password);
          stored = true;
          break;
        }
      }
      if (!stored) {
        throw new RuntimeException("All encryption passwords have been already set. Your MEL call of setEncryptionPassword() was ignored");
      }
      return;
    }
    context.setPayload(passwordIndex, password);
  }

  @Override
  public final ImageLimits getTimeSource() {
    return driverRegistry.getValueAccessor().getMaxImageLimits();
  }

  @Override
  public final Byte getSecureByte() {
    // nextInt(256) gives 0 to 255, which the byte cast maps to -128 to 127, so 200 becomes -56.
    return new Byte((byte) new SecureRandom().nextInt(256));
  }

  @Override
  public final void clearKey(String name) {
    syncTarget.collectByName(name);
  }

  @Override
  public final void restoreCache(Hashtable table, int id) {
    syncTarget.indexId(table, id);
  }

  /**
   * Decodes the image to raw pixels and reads width and height from its header, then re-encodes as
   * PCX; failures become code 417.
   */
  @Override
  public final byte[] compressBytes(byte[] image) {
    try {
      byte[] rawPixels = driverRegistry.getImageCodec().compress(image);
      int[] dimensions = driverRegistry.getImageCodec().parseHeader(image);
      return ImageConverter.toPcx(rawPixels, dimensions[0], dimensions[1]);
    } catch (Exception ex) {
      throw new ZenlaroException((short) 417, "Error transforming image to PCX - " + ex.getMessage(), ex);
    }
  }

  /**
   * Places up to two signature images side by side on one white RGB canvas of the given width and
   * encodes it in the requested format. Each non-empty image with a readable size is decoded and
   * analyzed, and one without a detected signature is dropped; at least one must remain. Images
   * are scaled to maxHeight, shrunk together to fit the available width, copied bottom-aligned to
   * the left and right inside the margin, and encoded. Any failure becomes code 420.
   */
  @Override
  public final byte[] mixBytes(byte[] firstSignature, byte[] secondSignature, int width, int maxHeight, String format) {
    try {
      if (width <= 0) {
        throw new Exception("TargetWidth must be > 0.");
      }
      if (maxHeight <= 0) {
        throw new Exception("MaxHeight must be > 0.");
      }
      if (DataUtils.isEmpty(firstSignature) && DataUtils.isEmpty(secondSignature)) {
        throw new Exception("Both provided signature images are empty or null.");
      }
      // typeFromExtension returns -1 for a format it does not know, which ends the merge.
      byte imageType = ImageHeaders.typeFromExtension(format);
      if (imageType == -1) {
        throw new Exception("The provided target format (" + format + ") is not valid.");
      }

      ImageLimits firstSize;
      SignatureImage firstImage;
      boolean firstValid;
      if (!DataUtils.isEmpty(firstSignature) && (firstSize = ImageHeaders.readImageSize(firstSignature)) != null) {
        byte[] pixels = driverRegistry.getImageCodec().compress(firstSignature);
        firstImage = new SignatureImage(firstSize, pixels);
        firstImage.analyze();
        firstValid = firstImage.hasSignature();
      } else {
        firstImage = null;
        firstValid = false;
      }

      ImageLimits secondSize;
      SignatureImage secondImage;
      boolean secondValid;
      if (!DataUtils.isEmpty(secondSignature) && (secondSize = ImageHeaders.readImageSize(secondSignature)) != null) {
        byte[] pixels = driverRegistry.getImageCodec().compress(secondSignature);
        secondImage = new SignatureImage(secondSize, pixels);
        secondImage.analyze();
        secondValid = secondImage.hasSignature();
      } else {
        secondValid = false;
        secondImage = null;
      }

      if (!firstValid && !secondValid) {
        throw new Exception("None of the provided signature images contains a valid signature.");
      }

      boolean firstScaled = false;
      boolean secondScaled = false;
      double firstWidth = 0.0;
      double firstHeight = 0.0;
      double secondWidth = 0.0;
      double secondHeight = 0.0;
      if (firstValid) {
        firstWidth = firstImage.width;
        firstHeight = firstImage.height;
      }
      if (secondValid) {
        secondWidth = secondImage.width;
        secondHeight = secondImage.height;
      }

      // signatures higher than maxHeight are scaled down
      if (firstHeight > maxHeight) {
        // Scaling keeps the aspect ratio: a 400 × 200 signature with maxHeight 100 gets factor 0.5
        // and becomes 200 × 100.
        double factor = maxHeight / firstHeight;
        firstWidth *= factor;
        firstHeight *= factor;
        firstScaled = true;
      }
      if (secondHeight > maxHeight) {
        double factor = maxHeight / secondHeight;
        secondWidth *= factor;
        secondHeight *= factor;
        secondScaled = true;
      }

      // 5% margin per side; a single signature uses at most 70% of the remaining width
      int margin = (int) (width * 0.05);
      // Four margins are subtracted from the width. For width 1000 the margin is 50 and 800 pixels
      // remain with two signatures, while a single signature gets 0.7 × 800 = 560.
      double availableWidth = (firstValid && secondValid ? 1.0 : 0.7) * (width - margin * 2 * 2.0);
      if (firstWidth + secondWidth > availableWidth) {
        // Both factors equal availableWidth divided by the combined width, so the two keep their
        // relative size; with a single signature its share is 1. Widths 600 and 400 with 800
        // available give shares 0.6 and 0.4 and factor 0.8, ending at 480 and 320.
        double firstShare = firstWidth / (firstWidth + secondWidth);
        double secondShare = 1.0 - firstShare;
        if (firstValid) {
          double factor = firstShare * availableWidth / firstWidth;
          firstWidth *= factor;
          firstHeight *= factor;
          firstScaled = true;
        }
        if (secondValid) {
          double factor = availableWidth * secondShare / secondWidth;
          secondWidth *= factor;
          secondHeight *= factor;
          secondScaled = true;
        }
      }

      // Truncation to int can shrink a tiny result to zero, which the checks below reject for
      // scaled images.
      int firstPixelWidth = (int) firstWidth;
      int firstPixelHeight = (int) firstHeight;
      int secondPixelWidth = (int) secondWidth;
      int secondPixelHeight = (int) secondHeight;

      byte[] firstPixels;
      if (firstValid) {
        if (firstScaled) {
          if (firstPixelWidth <= 0 || firstPixelHeight <= 0) {
            throw new Exception("Cannot scale signatures as targetWidth, targetHeight values are too small for further processing.");
          }
          // Only scaled images are resampled; unscaled ones keep their decoded pixels.
          firstPixels = driverRegistry.getImageCodec().transform(firstImage.pixels, firstImage.width, firstImage.height, firstPixelWidth, firstPixelHeight);
        } else {
          firstPixels = firstImage.pixels;
        }
      } else {
        firstPixels = null;
      }

      byte[] secondPixels;
      if (secondValid) {
        if (secondScaled) {
          if (secondPixelWidth <= 0 || secondPixelHeight <= 0) {
            throw new Exception("Cannot scale signatures as targetWidth, targetHeight values are too small for further processing.");
          }
          secondPixels = driverRegistry.getImageCodec().transform(secondImage.pixels, secondImage.width, secondImage.height, secondPixelWidth, secondPixelHeight);
        } else {
          secondPixels = secondImage.pixels;
        }
      } else {
        secondPixels = null;
      }

      int height;
      // The canvas is as tall as the taller signature.
      if (firstPixelHeight > secondPixelHeight) {
        height = firstPixelHeight;
      } else {
        height = secondPixelHeight;
      }

      // Three bytes per pixel, row by row, so a 1000 × 100 canvas takes 300000 bytes.
      byte[] canvas = new byte[width * height * 3];
      int firstOffset = 0;
      int secondOffset = 0;
      int canvasOffset = 0;
      // Each signature starts this many rows below the top, which aligns both on the bottom edge.
      int firstTop = height - firstPixelHeight;
      int secondTop = height - secondPixelHeight;
      // Bytes of -1 are 0xFF, so each white pixel is 255, 255, 255.
      byte[] white = {-1, -1, -1};

      // bottom-aligned: first signature on the left, second on the right, white elsewhere
      for (int row = 0; row < height; row++) {
        for (int column = 0; column < width; column++) {
          if (column >= margin && column < width - margin) {
            // A column belongs to the first signature from the margin up to margin plus its width,
            // and to the second from width minus its width minus margin up to the inner margin;
            // the first wins where both match. Source offsets advance three bytes per copied
            // pixel, so the pixel arrays are read as packed RGB rows of exactly that width.
            if (column < firstPixelWidth + margin && row <= firstPixelHeight + firstTop && row >= firstTop) {
              if (firstPixels != null) {
                System.arraycopy(firstPixels, firstOffset, canvas, canvasOffset, 3);
                firstOffset += 3;
              }
            } else if (column >= width - secondPixelWidth - margin && row <= secondPixelHeight + secondTop && row >= secondTop) {
              if (secondPixels != null) {
                System.arraycopy(secondPixels, secondOffset, canvas, canvasOffset, 3);
                secondOffset += 3;
              }
            } else {
              System.arraycopy(white, 0, canvas, canvasOffset, 3);
            }
          } else {
            System.arraycopy(white, 0, canvas, canvasOffset, 3);
          }
          canvasOffset += 3;
        }
      }

      // The finished canvas is encoded to the image type chosen from format.
      return driverRegistry.getImageCodec().encodeRange(canvas, width, height, imageType);
    } catch (Exception ex) {
      throw new ZenlaroException((short) 420, "Failure in imageMergeSignatures(): " + ex.getMessage(), ex);
    }
  }

  @Override
  public final byte[] sliceBytes(byte[] image, int width, int maxHeight, boolean keepAspectRatio) {
    try {
      // Resizing is delegated to applyMask with the target width, maxHeight and aspect flag;
      // failures become code 421.
      return driverRegistry.getImageCodec().applyMask(image, width, maxHeight, keepAspectRatio);
    } catch (Exception ex) {
      throw new ZenlaroException((short) 421, "Error resizing image - " + ex.getMessage(), ex);
    }
  }

  @Override
  public final byte[] buildBytes(String text, String font, String format, double width, double height, String encoderSpec) {
    // Forwards to the renderer with text moved behind font and format; errors are not wrapped
    // here.
    return driverRegistry.getRenderer().createBarcodeImage(font, format, text, width, height, encoderSpec);
  }

  @Override
  public final byte[] transformBytes(byte[] image, boolean flag) {
    try {
      byte[] rawPixels = driverRegistry.getImageCodec().compress(image);
      int[] dimensions = driverRegistry.getImageCodec().parseHeader(image);
      // Same decode steps as compressBytes, then bit encoding with the flag; failures become code
      // 417.
      return ImageConverter.toBitEncoded(rawPixels, dimensions[0], dimensions[1], flag);
    } catch (Exception ex) {
      throw new ZenlaroException((short) 417, "Error transforming image to BitEncoded byte array - " + ex.getMessage(), ex);
    }
  }

  /**
   * Commits global then local variables; a failing global commit throws code 338 at severity 3
   * before the local commit runs.
   */
  @Override
  public final void finish() {
    DataAccessManager access = executionState;
    if (access.globalVariableAccess != null) {
      try {
        access.globalVariableAccess.commit();
      } catch (Exception ex) {
        throw new ZenlaroException((short) 338, access, ex, (byte) 3, new Integer(access.muid));
      }
    }
    if (access.localVariableAccess != null) {
      try {
        access.localVariableAccess.commit();
      } catch (Exception ex) {
        throw new ZenlaroException((short) 338, access, ex, (byte) 3, new Integer(access.muid));
      }
    }
  }

  /**
   * Registers a web archive for deployment: the source path, joined to the transport's
   * getLastError() value and normalized, is mapped in the key-value store to a target path, which
   * also becomes the deployment target's new path. Failures become code 431 with only the message
   * kept.
   */
  @Override
  public final void setStringEntry(String source, String destination) {
    try {
      KeyValueStore store = context.storage.keyValueStore();
      String deviceId = store.getDeviceId();
      DeploymentTarget target = context.deploymentTarget;
      if (StringUtils2.isBlank(source)) {
        throw new Exception("Archive filepath string is empty, must point to a valid file.");
      }
      String targetPath = target.getPath();
      // With a destination, its normalized form is appended to the target's current path, with the
      // device id inserted when the normalized form does not already begin with it; for base B,
      // device id D and normalized form N the result is B + D + N. Without a destination the
      // current path is reused.
      if (!StringUtils2.isBlank(destination)) {
        String normalized = PathResolver.normalizePath(destination, deviceId);
        if (!normalized.startsWith(deviceId)) {
          targetPath = targetPath + deviceId + normalized;
        } else {
          targetPath = targetPath + normalized;
        }
      }
      if (StringUtils2.isBlank(targetPath)) {
        throw new Exception("Cannot deploy to destination filepath (" + destination + "), is not a valid directory path.");
      }
      // The store mapping is written before setPath, so a failure here leaves the deployment
      // target unchanged.
      store.putValue(PathResolver.normalizePath(StringUtils2.joinPath(context.storage.getTransportConfig().getLastError(), source), deviceId), targetPath);
      target.setPath(targetPath);
    } catch (Exception ex) {
      throw new ZenlaroException((short) 431, "error in deployWebapp: " + ex.getMessage(), (byte) 2);
    }
  }

  /**
   * Registers an archive for unpacking: both paths are joined to the transport's getLastError()
   * value, the archive must already be a key in the store, and the normalized pair is stored.
   * Failures become code 430 with only the message.
   */
  @Override
  public final void assignString(String archive, String target) {
    try {
      KeyValueStore store = context.storage.keyValueStore();
      String deviceId = store.getDeviceId();
      if (StringUtils2.isBlank(archive)) {
        throw new Exception("archive filepath string is empty, must point to a valid file.");
      }
      String archivePath = StringUtils2.joinPath(context.storage.getTransportConfig().getLastError(), archive);
      String targetPath = StringUtils2.joinPath(context.storage.getTransportConfig().getLastError(), target);
      // Existence is checked on the joined path before it is normalized.
      if (!store.hasValue(archivePath)) {
        throw new Exception("archive " + archivePath + " does not exist.");
      }
      store.putValue(PathResolver.normalizePath(archivePath, deviceId), PathResolver.normalizePath(targetPath, deviceId));
    } catch (Exception ex) {
      throw new ZenlaroException((short) 430, "Error in unzipArchive (" + ex.getMessage() + ")", (byte) 2);
    }
  }

  @Override
  public final Hashtable getAllValues() {
    // Without a location provider, this and getSettings return an empty table and compareRange
    // returns false.
    return driverRegistry.getLocationProvider() != null
        ? driverRegistry.getLocationProvider().getCounters()
        : new Hashtable();
  }

  @Override
  public final Hashtable getSettings() {
    return driverRegistry.getLocationProvider() != null
        ? driverRegistry.getLocationProvider().getSummary()
        : new Hashtable();
  }

  @Override
  public final boolean compareRange(long id, int type, long value) {
    return driverRegistry.getLocationProvider() != null
        ? driverRegistry.getLocationProvider().checkCounter(id, type, value)
        : false;
  }

  @Override
  public final void setAutoMode(boolean flag) {
    executionState.getGlobalVariableAccess().flush(flag);
  }

  @Override
  public final void setFlag(boolean flag) {
    executionState.getLocalVariableAccess().flush(flag);
  }

  @Override
  public final String getRegion() {
    return context.session.resolve("Version", "2.5.33 20190104-0202 2.5");
  }

  @Override
  public final byte readByte() {
    // Returns the platform's major version only when it lies in 0 to 3, otherwise -1, as also
    // without VersionInfo; 5 gives -1. The minor and patch readers below accept 0 to 2 and 0 to 4.
    VersionInfo versionInfo = context.storage.getVersionInfo();
    if (versionInfo != null) {
      byte version = versionInfo.getMajorVersion();
      if (version >= 0 && version <= 3) {
        return version;
      }
    }
    return -1;
  }

  @Override
  public final byte readSecondByte() {
    VersionInfo versionInfo = context.storage.getVersionInfo();
    if (versionInfo != null) {
      byte version = versionInfo.getMinorVersion();
      if (version >= 0 && version <= 2) {
        return version;
      }
    }
    return -1;
  }

  @Override
  public final byte readThirdByte() {
    VersionInfo versionInfo = context.storage.getVersionInfo();
    if (versionInfo != null) {
      byte patch = versionInfo.getPatchVersion();
      if (patch >= 0 && patch <= 4) {
        return patch;
      }
    }
    return -1;
  }

  @Override
  public final String getPlatformName() {
    VersionInfo versionInfo = context.storage.getVersionInfo();
    return versionInfo != null ? versionInfo.getName() : null;
  }

  /**
   * Selects one device property by field number 0 to 8; any other number returns null.
   */
  @Override
  public final String getByteName(byte field) {
    String result = null;
    switch (field) {
      case 0:
        result = context.storage.getDeviceInfo().getLanguage();
        break;
      case 1:
        result = context.storage.getDeviceInfo().getArchitecture();
        break;
      case 2:
        result = context.storage.getDeviceInfo().getOsName();
        break;
      case 3:
        result = context.storage.getDeviceInfo().getOsVersion();
        break;
      case 4:
        result = context.storage.getDeviceInfo().getBuild();
        break;
      case 5:
        result = context.storage.getDeviceInfo().getSerial();
        break;
      case 6:
        result = context.storage.getDeviceInfo().getModel();
        break;
      case 7:
        result = context.storage.getDeviceInfo().getImei();
        break;
      case 8:
        result = context.storage.getDeviceInfo().getAndroidId();
        break;
      default:
        break;
    }
    return result;
  }

  @Override
  public final String getLocale() {
    return session.language;
  }

  @Override
  public final String getModel() {
    return session.language;
  }

  @Override
  public final String getVersion() {
    return "2.5.33";
  }

  /**
   * Starts a DEX driver for the type. Results: 1 when a driver is already active, 0 when a new one
   * was created and initialized, -1 when the type is unsupported, and -2 when creation failed,
   * with the failure reported wrapped in an Exception.
   */
  @Override
  public final Integer lookupIndex(short driverType, Hashtable hashtable) {
    Integer result;
    if (this.dexDriverHolder.isActive()) {
      result = new Integer(1);
    } else if (this.dexDriverHolder.supports(driverType)) {
      try {
        DexDriver holder = this.dexDriverHolder;
        // a previously created driver is shut down first
        if (holder.driver != null) {
          // Errors from finishing the previous driver are swallowed so the new one can still
          // start; the holder is marked closed and cleared either way.
          try {
            DriverCallback previous = holder.driver;
            new Hashtable();
            previous.finish();
          } catch (Throwable ignored) {
          }
          holder.closed = true;
          holder.driver = null;
        }
        if (!holder.supports(driverType)) {
          throw new IllegalArgumentException("Unsupported driver type " + (int) driverType);
        }
        holder.driver = holder.segmentFor(driverType);
        holder.driver.init(hashtable);
        // closed is cleared only after init returns, so a driver whose init throws is not marked
        // open.
        holder.closed = false;
        result = new Integer(0);
      } catch (Throwable ex) {
        errorReporter.onError(new Exception(ex));
        result = new Integer(-2);
      }
    } else {
      result = new Integer(-1);
    }
    return result;
  }

  /**
   * Sends data through the active DEX driver. An active holder without a driver, or with a closed
   * one, throws IllegalStateException directly; an inactive holder yields a table with error_code
   * -1 and an error_msg text.
   */
  @Override
  public final Hashtable transformTable(Hashtable hashtable) {
    Hashtable result;
    if (this.dexDriverHolder.isActive()) {
      DexDriver holder = this.dexDriverHolder;
      if (holder.driver == null || holder.closed) {
        throw new IllegalStateException("Dex driver is not initilized.");
      }
      // the screen takes the task's events from the source the table names
      context.eventHandler.addEventSource(Converter.toLong(hashtable.get("callbackExternalEvent")));
      result = holder.driver.sendDex(hashtable);
    } else {
      result = new Hashtable();
      result.put("error_code", new Integer(-1));
      result.put("error_msg", "DEX is not initialized");
    }
    return result;
  }

  /**
   * Same checks and error table as transformTable, but the call goes to receiveDex.
   */
  @Override
  public final Hashtable filterTable(Hashtable hashtable) {
    Hashtable result;
    if (this.dexDriverHolder.isActive()) {
      DexDriver holder = this.dexDriverHolder;
      if (holder.driver == null || holder.closed) {
        throw new IllegalStateException("Dex driver is not initilized.");
      }
      context.eventHandler.addEventSource(Converter.toLong(hashtable.get("callbackExternalEvent")));
      result = holder.driver.receiveDex(hashtable);
    } else {
      result = new Hashtable();
      result.put("error_code", new Integer(-1));
      result.put("error_msg", "DEX is not initialized");
    }
    return result;
  }

  /**
   * Same checks and error table as transformTable, but the call goes to readDex.
   */
  @Override
  public final Hashtable copyTable(Hashtable hashtable) {
    Hashtable result;
    if (this.dexDriverHolder.isActive()) {
      DexDriver holder = this.dexDriverHolder;
      if (holder.driver == null || holder.closed) {
        throw new IllegalStateException("Dex driver is not initilized.");
      }
      context.eventHandler.addEventSource(Converter.toLong(hashtable.get("callbackExternalEvent")));
      result = holder.driver.readDex(hashtable);
    } else {
      result = new Hashtable();
      result.put("error_code", new Integer(-1));
      result.put("error_msg", "DEX is not initialized");
    }
    return result;
  }

  /**
   * Calls finish on the holder when active, otherwise returns the error table with code -1.
   */
  @Override
  public final Hashtable getAllTables() {
    Hashtable result;
    if (this.dexDriverHolder.isActive()) {
      result = this.dexDriverHolder.finish();
    } else {
      result = new Hashtable();
      result.put("error_code", new Integer(-1));
      result.put("error_msg", "DEX is not initialized");
    }
    return result;
  }

  /**
   * Calls flush on the holder when active, otherwise returns the error table with code -1.
   */
  @Override
  public final Hashtable getAllSlots() {
    Hashtable result;
    if (this.dexDriverHolder.isActive()) {
      result = this.dexDriverHolder.flush();
    } else {
      result = new Hashtable();
      result.put("error_code", new Integer(-1));
      result.put("error_msg", "DEX is not initialized");
    }
    return result;
  }

  /**
   * One Hashtable per call frame, keyed by Short variable id with ValueNode entries; empty outside
   * calls.
   */
  private final Stack variableScopes = new Stack();
  protected final Clock clientConfig;
  protected final AbstractHandler logger;
  /**
   * True when the clock carries a config; gates the null-cipher checks.
   */
  protected final boolean debugEnabled;
  protected final ManagerFactory context;
  /**
   * Maps Short connection ids to ServerAddress entries; the same object as context.slots.
   */
  private final SlotTable connections;
  protected final EngineConfig session;
  protected final CustomizationApplier deviceInfo;
  protected final ValueCodec resourceManager;
  protected final StorageContext driverRegistry;
  protected final AbstractStore dataContainerAccess;
  protected ErrorHandler errorReporter;
  /**
   * Source of the muid, the variable accesses, data containers and masterdata; closed by release.
   */
  protected final DataAccessManager executionState;
  /**
   * May be null when the instance was built with debugging off.
   */
  protected final CipherMode cipher;
  private final KeyIndex syncTarget;
  private final DexDriver dexDriverHolder;
}
