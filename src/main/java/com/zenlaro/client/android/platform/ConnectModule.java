/*
 * Implements TransportConfig on Android by keeping up to four open StreamConnection objects in a
 * slot array indexed by connection ID. sendRequest picks a transport by protocol code and stores
 * the resulting connection in the caller's slot. The transports are HTTP(S), Bluetooth RFCOMM,
 * plain TCP socket, GPS location, file access, and an exec:/BLE path that starts activities,
 * services or device settings. readBytes, readString, writeData, exchangeBytes and readStatus then
 * work on that slot's streams, so a slot must be filled by sendRequest before any of them is used.
 * sendCommand and reset close and clear slots, while readProperties runs Bluetooth device
 * discovery or a directory listing without using a slot.
 */
package com.zenlaro.client.android.platform;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.net.bluetooth.BluetoothAddress;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.config.TransportConfig;
import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.placeholder.Placeholder;
import com.zenlaro.client.android.location.GpsModule;
import com.zenlaro.client.android.location.LocationFetcher;
import com.zenlaro.client.android.permission.BlockingPermissionCallback;
import com.zenlaro.client.android.permission.PermissionRequester;
import com.zenlaro.client.android.connect.modules.StreamConnection;
import com.zenlaro.client.android.connect.modules.bluetooth.BluetoothConnection;
import com.zenlaro.client.android.connect.modules.bluetooth.BluetoothDiscovery;
import com.zenlaro.client.android.connect.modules.bluetooth.BluetoothDiscoveryListener;
import com.zenlaro.client.android.connect.modules.bluetooth.BluetoothEnabler;
import com.zenlaro.client.android.connect.modules.file.FileConnection;
import com.zenlaro.client.android.connect.modules.http.HttpConnection;
import com.zenlaro.client.android.connect.modules.http.HttpException;
import com.zenlaro.client.android.connection.service.ServiceStreamConnection;
import com.zenlaro.client.android.connection.socket.SocketStreamConnection;
import com.zenlaro.client.android.util.Sleeper;
import com.zenlaro.client.android.util.io.ExternalStorage;
import com.zenlaro.client.android.util.io.FileUtils;
import com.zenlaro.client.android.util.system.ServiceIntentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.net.SocketFactory;

/**
 * Platform dependent implementation of the TransportConfig interface.
 * Implements generic communication methods for MEL.
 */
public final class ConnectModule implements TransportConfig {

    /**
     * Protocol codes compared in the sendRequest switch; code 1 falls through to the same HTTP(S)
     * branch as code 0.
     */
    private final static short PROTOCOL_HTTP_S = 0; //for HTTP/HTTPS communication
    private final static short PROTOCOL_HTTP_S_ALT = 1; //also handled as HTTP/HTTPS communication
    private final static short PROTOCOL_GPS = 5; //for GPS
    private final static short PROTOCOL_BLUETOOTH = 2; //for Bluetooth
    private final static short PROTOCOL_FILE = 8; //for file access
    private final static short PROTOCOL_DISCOVERY = 9; //for BLE and exec: intents
    private final static short PROTOCOL_SOCKET = 3;

    /**
     * Size of the connections array, so valid connection IDs are 0 to 3 and any larger ID fails
     * with an ArrayIndexOutOfBoundsException on the array access.
     */
    protected final static int MAX_CONNECTIONS = 4; //allow 4 concurrent connections

    /**
     * Returned unchanged by getSupportedCodes, so callers receive this exact array and order
     * rather than a copy.
     */
    private final static short[] protocols = {PROTOCOL_DISCOVERY, PROTOCOL_BLUETOOTH, PROTOCOL_FILE, PROTOCOL_GPS, PROTOCOL_HTTP_S, PROTOCOL_HTTP_S_ALT, PROTOCOL_SOCKET};

    /**
     * Source of the logger and passed into each HttpConnection so it shares the same
     * configuration.
     */
    protected final Clock config;
    protected final AbstractHandler logger;
    /**
     * One slot per connection ID; a null entry means no open connection, and sendCommand closes
     * and nulls a slot.
     */
    protected final StreamConnection[] connections;
    /**
     * Taken from the ClientProxy host, which is also cast to Activity elsewhere, so ClientProxy
     * must already hold its host when this object is constructed.
     */
    protected final Context appContext;

    protected final LocationManager locationManager;

    /**
     * Reads the host and the location service once here; the GPS branch uses this LocationManager
     * only for LocationFetcher and asks the host again for the other uses.
     */
    public ConnectModule(Clock config) {
        appContext = ClientProxy.getInstance().host;
        this.config = config;
        this.logger = this.config.config;
        this.connections = new StreamConnection[MAX_CONNECTIONS];
        this.locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

    }

    /**
     * Closes the connection in the given slot. An empty slot is left alone, and otherwise the slot
     * is set to null even when close throws, so the ID is free again afterwards.
     */
    @Override
    public final void sendCommand(short connectionID) {
        if (connections[connectionID] == null) {
            if (logger != null) {
                new StringBuilder().append("Closing connection: ").append(connectionID).append(
                        " connection is null");
            }
        } else {
            try {
                connections[connectionID].close();
            } catch (Exception ex) {
                throw new RuntimeException("An exception occured during closing of connection " + connectionID + " by MEL", ex);
            } finally {
                // Runs in finally, so a failing close still frees the slot before the
                // RuntimeException leaves the method.
                connections[connectionID] = null;
            }
        }
    }

    /**
     * Opens a connection for the protocol and stores it in connections[connectionID] at the end of
     * the switch. The BLE and WIFI exec paths return early without touching the slot, and the
     * document.external and activity-launch paths store null. Most failures are wrapped in a
     * RuntimeException that names the url.
     */
    @Override
    public final void sendRequest(short protocol, short method, String url, short connectionID,
                                  ServerEndpoint serverEndpoint, Hashtable headers, int maxReadBytes,
                                  String userAgent, int connectTimeout, int readTimeout) throws Exception {
        StreamConnection connection = null;
        if (logger != null) new StringBuilder().append("ConnectModule with connectionID: ").append(
                connectionID).append(" , protocol: ").append(protocol).append(" URL: ").append(url);


        switch (protocol) {
            case PROTOCOL_HTTP_S:
            case PROTOCOL_HTTP_S_ALT: {
                // Construction of HttpConnection performs the opening; an HttpException keeps its
                // message in the wrapper text, and other failures only keep the cause.
                try {
                    connection = new HttpConnection(config, method, url, serverEndpoint, headers, maxReadBytes, userAgent, connectTimeout, readTimeout);
                } catch (HttpException e) {
                    throw new RuntimeException("Could not open a HTTP(S) connection via MEL to URL: " + url + " ( " + e.getMessage() + ")", e);
                } catch (Exception e) {
                    throw new RuntimeException("Could not open a HTTP(S) connection via MEL to URL: " + url, e);
                }
                break;
            }
            case PROTOCOL_BLUETOOTH: {
                try {
                    // Gives the calling thread a Looper before the Bluetooth helpers run;
                    // Looper.prepare throws if the thread already has one, hence the check.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter == null) {
                        throw new RuntimeException("No bluetooth adapter available - could not open a Bluetooth connection via MEL to address: " + url);
                    }
                    // A disabled adapter triggers an enable request, and the thread then blocks
                    // until BluetoothEnabler reports an answer.
                    if (!adapter.isEnabled()) {
                        BluetoothEnabler enabler = BluetoothEnabler.getInstance();
                        // Cleared before the request so that an answer from an earlier request is
                        // not taken as the reply to this one.
                        enabler.resultReceived = false;
                        enabler.requestEnable();
                        // Spins without sleeping until another thread sets resultReceived; enabled
                        // is read only after that.
                        while (!enabler.resultReceived) {
                            //wait until the enable request has been answered
                        }
                        if (!enabler.enabled) {
                            throw new RuntimeException("Bluetooth adapter not enabled - could not open a Bluetooth connection via MEL to address: " + url);
                        }
                    }
                    BluetoothAddress address;
                    try {
                        address = new BluetoothAddress(url);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    // The url is parsed into a BluetoothAddress and passed on as a colon-separated
                    // MAC string, and the device is then taken from the new connection.
                    connection = new BluetoothConnection(adapter, address.formatMac(":", true), headers);
                    final BluetoothConnection btConnection = (BluetoothConnection) connection;
                    BluetoothDevice device = btConnection.device;
                    Sleeper.sleep(500);
                    BluetoothSocket socket;
                    try {
                        // From API level 10 an insecure RFCOMM socket to the serial port profile
                        // UUID is used. Older levels call the hidden createRfcommSocket(1) by
                        // reflection. Any failure of either way falls back to the secure
                        // service-record socket.
                        if (Build.VERSION.SDK_INT >= 10) {
                            //serial port profile UUID
                            socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                        } else {
                            socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", int.class)
                                    .invoke(device, 1);
                        }
                    } catch (Exception e) {
                        try {
                            socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                        } catch (Exception e2) {
                            // Only reached when the secure fallback also failed; the outer catch
                            // then wraps this in the Bluetooth RuntimeException.
                            throw new IOException();
                        }
                    }
                    if (socket != null) {
                        // Discovery is cancelled before connecting, because an ongoing inquiry
                        // competes with the RFCOMM connection attempt.
                        btConnection.adapter.cancelDiscovery();
                        try {
                            // On a failed connect the socket is closed first and the original
                            // IOException is rethrown, unless close itself fails.
                            socket.connect();
                        } catch (IOException e) {
                            try {
                                socket.close();
                            } catch (IOException e2) {
                                throw new IOException();
                            }
                            throw e;
                        }
                    }
                    // The socket is assigned to the connection only after a successful connect, so
                    // the stored BluetoothConnection always holds a connected socket.
                    btConnection.socket = socket;
                } catch (Exception e) {
                    throw new RuntimeException("Could not open a Bluetooth connection via MEL to address: " + url, e);
                }
                break;
            }
            case PROTOCOL_SOCKET: {
                try {
                    // SocketStreamConnection parses the url into host, port and optional
                    // parameters; the options are applied to the unconnected socket before
                    // connect, with a 15000 ms connect timeout.
                    connection = new SocketStreamConnection(url, headers);
                    final SocketStreamConnection socketConnection = (SocketStreamConnection) connection;
                    try {
                        socketConnection.socket = SocketFactory.getDefault().createSocket();
                        InetSocketAddress address = new InetSocketAddress(socketConnection.host, socketConnection.port);
                        if (socketConnection.parameters != null) {
                            socketConnection.applyParameters(socketConnection.parameters);
                        }
                        socketConnection.socket.connect(address, 15000);
                    } catch (UnknownHostException e) {
                        // These failures are rethrown as plain Exception, which is not an
                        // IOException, so they leave sendRequest as they are instead of being
                        // wrapped by the outer handler.
                        throw new Exception("Could not connect socket: UnknownHostException: " + e.getMessage());
                    } catch (IOException e) {
                        throw new Exception("Could not connect socket: IOException: " + e.getMessage());
                    } catch (SecurityException e) {
                        throw new Exception("could not connect socket: SecurityException" + e.getMessage());
                    } catch (Exception e) {
                        throw e;
                    }
                } catch (IOException t) {
                    // Only IOExceptions raised outside the inner try, such as from the
                    // SocketStreamConnection constructor, are wrapped here.
                    throw new RuntimeException("Could not open a Socket connection via MEL to address: " + url, t);
                }
                break;
            }
            case PROTOCOL_GPS: {
                // Blocks until the user answers the location permission request; a refusal ends
                // the call with a checked Exception before any GPS object is touched.
                if (!BlockingPermissionCallback.requestAndWait(PermissionRequester.LOCATION_PERMISSIONS, ClientProxy.getInstance().host)) {
                    throw new Exception("User permission for location access not granted");
                }
                try {
                    // Drops the first six characters of the url; a url shorter than that throws
                    // and ends in the GPS RuntimeException below.
                    String str = url.substring(6);

                    //if we are starting or stopping a service:
                    if (str != null && str.length() > 0
                            && (str.toLowerCase().startsWith("start") || str.toLowerCase().startsWith("stop") || str.toLowerCase().startsWith("get"))) {
                        //valid params can be "start" or "start;[interval];[distance];[maxAge]"

                        final GpsModule module = GpsModule.getInstance((LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE));

                        // The first ';'-separated token is the command. For the remainder
                        // "start;30;50;5000" the tokens give the command start, an interval of 30
                        // s, a distance of 50 m and a maximum age of 5000 ms. A plain "start"
                        // keeps the defaults of 20, 10 and 10000.
                        final StringTokenizer tokens = new StringTokenizer(str, ";", false);
                        if (tokens.countTokens() > 0) {
                            str = tokens.nextToken();
                        }
                        if (str.equalsIgnoreCase("start")) {
                            String updateTimeInSeconds = "20";
                            String updateDistanceInMeters = "10";
                            String currentLocationMaxAgeInMilliseconds = "10000";

                            //up to 3 optional integer parameters
                            if (tokens.hasMoreTokens()) {
                                updateTimeInSeconds = tokens.nextToken();

                                if (tokens.hasMoreTokens()) {
                                    updateDistanceInMeters = tokens.nextToken();

                                    if (tokens.hasMoreTokens()) {
                                        currentLocationMaxAgeInMilliseconds = tokens.nextToken();

                                    }
                                }
                            }

                            // A non-numeric parameter makes parseInt throw NumberFormatException,
                            // which the catch turns into the GPS RuntimeException; the maximum age
                            // is parsed as an int and then widened to long.
                            final int timeInSeconds = Integer.parseInt(updateTimeInSeconds);
                            final int distanceInMeters = Integer.parseInt(updateDistanceInMeters);
                            final long currentLocationMaxAge = Integer.parseInt(currentLocationMaxAgeInMilliseconds);
                            // The shared GpsModule is stopped before it is started again, so new
                            // interval and distance values replace any updates already running.
                            module.stop();
                            module.start(timeInSeconds, distanceInMeters, currentLocationMaxAge);
                        } else if (str.equalsIgnoreCase("stop")) {
                            module.stop();
                        } else if (str.equalsIgnoreCase("get")) {
                            //nothing to start or stop, the module is returned as it is
                        }
                        // The GpsModule instance itself becomes the stored connection for start,
                        // stop and get alike, so reads on this slot go to the shared module.
                        connection = module;
                        Sleeper.sleep(1000);
                    } else {
                        // Any other remainder gets a fresh LocationFetcher built with the current
                        // GPS provider state and -1.
                        final boolean isGPSEnabled = ((LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
                        //proceed to creation
                        connection = new LocationFetcher(locationManager, -1, isGPSEnabled);
                        Sleeper.sleep(1000);
                    }


                } catch (Exception t) {
                    throw new RuntimeException("Could not open a GPS connection via MEL to address: ", t);
                }
                break;
            }
            case PROTOCOL_FILE: {
                //file protocol implementation
                try {
                    // The request method is passed on as well, so FileConnection decides from it
                    // how the file at the url is opened.
                    connection = new FileConnection(url, method);
                } catch (Exception e) {
                    throw new RuntimeException("Could not process: " + url + ", requestMethod= " + method + " / " + e.getMessage(), e);
                }
                break;
            }
            case PROTOCOL_DISCOVERY: {
                //Android substitution URL: exec:%com.package.name:optional_activityName%data
                //or exec:*action* - for intents handled by services
                //or exec:ACTION_SEND (for sharing content)
                //or exec:%WIFI%=on - to control device settings
                try {
                    // Any url containing "BLE" takes this path. Headers must not be null, because
                    // keys() would throw and the Throwable catch would wrap the error. The path
                    // returns without storing a connection.
                    if (url.contains("BLE")) {
                        final Hashtable implHeaders = headers;
                        Enumeration keys = implHeaders.keys();
                        while (keys != null && keys.hasMoreElements()) {
                            String key = (String) keys.nextElement();
                            if (key.equals("JSON")) {
                                final Object jsonObj = implHeaders.get("JSON");
                                if (jsonObj != null && !(jsonObj instanceof String)) {
                                    throw new RuntimeException("Android Intent Param with key JSON must be of type String.");
                                } else {
                                    String jsonString = (String) jsonObj;
                                    Log.i("movii", "jsonString =" + jsonString);

                                    Placeholder bleInterface = new Placeholder();

                                    // Closes whatever is held in this slot; the return below then
                                    // leaves the slot empty.
                                    sendCommand(connectionID);
                                }
                            }
                        }
                        return;
                    } else {

                        int startBigOffset;
                        if (url.startsWith("exec://")) {
                            startBigOffset = 7;
                        } else if (url.startsWith("exec:")) {
                            startBigOffset = 5;
                        } else {
                            throw new RuntimeException("Invalid Exec URL:" + url);
                        }

                        // For "exec:%WIFI%=on" Wi-Fi is switched on, and for "...=off" it is
                        // switched off. Without '=' or with any other ending nothing happens, and
                        // the method returns without storing a connection.
                        if (url.substring(startBigOffset).startsWith("%WIFI%")) {
                            //turn wifi on or off
                            final String execUrl = url.substring(startBigOffset);
                            if (execUrl.contains("=")) {
                                if (execUrl.endsWith("on")) {
                                    WifiManager wifi = (WifiManager) ClientProxy.getInstance().host.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                    wifi.setWifiEnabled(true);
                                } else if (execUrl.endsWith("off")) {
                                    WifiManager wifi = (WifiManager) ClientProxy.getInstance().host.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                    wifi.setWifiEnabled(false);
                                }
                            }
                            return;
                        }

                        //check action
                        String packageName = null;
                        String activityName = null;
                        String data;

                        // A '%' right after the scheme starts a package block. For
                        // "exec:%pkg.name:Main%file.txt" the offset is 5, the block is
                        // "pkg.name:Main", the package is pkg.name, the activity is Main and the
                        // data is "file.txt".
                        if (url.charAt(startBigOffset) == '%') {
                            //check if correctly encapsulated string with package name
                            final int endOffset = startBigOffset + 1;

                            if (url.indexOf("%", endOffset + 1) == -1) {
                                throw new RuntimeException("Invalid package definition " + packageName);
                            }

                            // The search for the closing '%' starts two characters after the
                            // opening one, so a block needs at least one character; "%%" is not
                            // taken as empty.
                            String packageStr = url.substring(endOffset, url.indexOf("%", endOffset + 1));


                            // Only the first two ':' parts are used; a block without ':' is taken
                            // whole as the package name.
                            String[] parts = StringUtils2.split(packageStr, ":");
                            if (parts.length > 1) {
                                packageName = parts[0];
                                activityName = parts[1];
                            } else {
                                packageName = packageStr;
                            }


                            // Same search start as above, so data is everything after the closing
                            // '%'.
                            final int offset = startBigOffset + 2;
                            data = url.substring(url.indexOf("%", offset) + 1);

                        } else if (url.charAt(startBigOffset) == '*') {

                            final int endOffset = startBigOffset + 1;

                            // A '*' after the scheme names a service action, as in
                            // "exec:*my.ACTION*", which gives the action "my.ACTION". A missing
                            // closing '*' or an empty action is rejected.
                            if (url.indexOf("*", endOffset + 1) == -1) {
                                throw new RuntimeException("Invalid package definition " + packageName);
                            }

                            String action = url.substring(endOffset, url.indexOf("*", endOffset + 1));

                            if (StringUtils2.isEmpty(action)) {
                                throw new RuntimeException("Invalid package definition " + packageName);
                            }

                            final Intent intent = new Intent(action);
                            final Hashtable implHeaders = headers;
                            final Enumeration keys = implHeaders.keys();

                            IntentFilter callbackFilter = null; //IntentFilter to register broadcast receiver on
                            boolean startForResult = false;

                            // Polling limit for a synchronous call, in milliseconds; it can be
                            // replaced by a Long header.
                            long timeOutInMs = 5000; //default timeout 5s
                            //Extract parameters if present
                            while (keys != null && keys.hasMoreElements()) {
                                String key = (String) keys.nextElement();
                                // Only the six known header keys are read here, and each is
                                // type-checked before it is copied into the intent or into local
                                // settings; other keys are ignored.
                                if (key.equals("JSON")) {
                                    final Object value = implHeaders.get("JSON");
                                    if (value != null && !(value instanceof String)) {
                                        throw new RuntimeException("Android Intent Param with key JSON must be of type String.");
                                    } else {

                                        intent.putExtra("JSON", (String) value);
                                    }
                                } else if (key.equals("synchronousServiceCallJSONData")) {
                                    final Object value = implHeaders.get("synchronousServiceCallJSONData");
                                    if (value != null && !(value instanceof String)) {
                                        throw new RuntimeException("Android Intent Param with key synchronousServiceCallJSONData must be of type String.");
                                    } else {

                                        intent.putExtra("synchronousServiceCallJSONData", (String) value);
                                    }
                                } else if (key.equals("synchronousServiceCallBinaryData")) {
                                    final Object value = implHeaders.get("synchronousServiceCallBinaryData");
                                    if (value != null && !(value instanceof byte[])) {
                                        throw new RuntimeException("Android Intent Param with key synchronousServiceCallBinaryData must be of type binary.");
                                    } else {

                                        intent.putExtra("synchronousServiceCallBinaryData", ((byte[]) value)
                                        );
                                    }
                                } else if (key.equals("synchronousServiceCallID")) {
                                    final Object value = implHeaders.get("synchronousServiceCallID");
                                    if (value != null && !(value instanceof String)) {
                                        throw new RuntimeException("Android Intent Param with key synchronousServiceCallID must be of type String.");
                                    } else {
                                        // The call ID is both sent to the service and used as the
                                        // broadcast action the result receiver listens for.
                                        callbackFilter = new IntentFilter((String) value);
                                        intent.putExtra("synchronousServiceCallID", (String) value);
                                    }

                                } else if (key.equals("synchronousServiceCall")) {
                                    final Object value = implHeaders.get("synchronousServiceCall");
                                    if (value != null && !(value instanceof Boolean)) {
                                        throw new RuntimeException("Android Intent Param with key synchronousServiceCall must be of type Boolean.");
                                    } else {
                                        // When true, the method waits for a reply after starting
                                        // the service; otherwise the service is only started.
                                        startForResult = (Boolean) value;
                                    }
                                } else if (key.equals("synchronousServiceCallTimeout")) {
                                    final Object value = implHeaders.get("synchronousServiceCallTimeout");
                                    if (value != null && !(value instanceof Long)) {
                                        throw new RuntimeException("Android Intent Param with key synchronousServiceCall must be of type Boolean.");
                                    } else {
                                        timeOutInMs = (Long) value;
                                    }
                                }
                            }

                            // Identifies this app to the started component. The intent is then
                            // resolved to an explicit service intent, and any running instance is
                            // stopped before a new start.
                            intent.putExtra("callerAppID", appContext.getPackageName());
                            final Activity prvtHost = ClientProxy.getInstance().host;


                            //resolve the prepared intent to an explicit service intent
                            Intent callIntent = ServiceIntentResolver.resolveServiceIntent(intent, appContext);

                            //stop a running instance of the service first
                            prvtHost.stopService(callIntent);

                            //now create the return connection - no matter if we use it or not
                            connection = new ServiceStreamConnection(action);

                            // A ServiceStreamConnection is stored in either case; only a
                            // synchronous call registers a receiver that fills it.
                            if (startForResult) {
                                //subscribe to the service callback and wait for the result
                                SyncResultReceiver callbackReceiver = new SyncResultReceiver(this, (ServiceStreamConnection) connection);

                                // The receiver is registered before the service is started, so an
                                // early reply is not missed.
                                ClientProxy.getInstance().host.registerReceiver(callbackReceiver, callbackFilter);

                                android.support.v4.content.a_2.a(prvtHost.getApplicationContext(), callIntent);

                                //now we wait for receive on reciever
                                boolean wait = true;
                                // Polls every 100 ms until the connection holds text or bytes or
                                // the timeout has passed. With the 5000 ms default that is about
                                // 50 checks, after which an empty connection is still stored.
                                long startTime = System.currentTimeMillis();
                                while (wait) {
                                    Thread.currentThread().sleep(100);
                                    final ServiceStreamConnection conn = (ServiceStreamConnection) connection;
                                    wait = (StringUtils2.isEmpty(conn.text) && DataUtils.isEmpty(conn.bytes));
                                    if (System.currentTimeMillis() - startTime > timeOutInMs) {
                                        wait = false;
                                    }
                                }
                                // Unregistered on both the reply and the timeout path; an
                                // exception while waiting skips this, because it lies outside a
                                // finally.
                                ClientProxy.getInstance().host.unregisterReceiver(callbackReceiver);

                            } else {
                                //just start the service without waiting for its reply
                                android.support.v4.content.a_2.a(prvtHost.getApplicationContext(), callIntent);
                            }
                            // Leaves the switch, so the ServiceStreamConnection is stored in the
                            // slot and the activity-launch code below is not run.
                            break;
                        } else {
                            //just url, no activity substitution
                            data = url.substring(startBigOffset);
                        }

                        // Reached for '%' package urls and plain urls; it builds an activity
                        // intent, fills it from the headers and starts it.
                        PackageManager packageManager = ClientProxy.getInstance().host.getPackageManager();

                        Intent launchIntent = null;
                        // Data starting with ACTION_SEND gives a plain send intent, even when a
                        // package was named.
                        if (data.startsWith("ACTION_SEND")) {
                            //start an sms or other sending intent according to data
                            launchIntent = new Intent(Intent.ACTION_SEND);
                        } else if (!StringUtils2.isEmpty(packageName)) {
                            // A package name starting with document.external hands the data to
                            // FileUtils.openFile and stores null in the slot.
                            if (packageName.startsWith("document.external")) {
                                FileUtils.openFile(appContext, data);
                                connection = null;
                                break;
                            } else {
                                //try to start app or action
                                launchIntent = new Intent(Intent.ACTION_VIEW);

                                // The data is attached as the intent's file data; an activity name
                                // makes the intent explicit, otherwise only the package is set.
                                FileUtils.setFileIntentData(launchIntent, appContext, data);

                                if (!StringUtils2.isEmpty(activityName)) {
                                    launchIntent.setClassName(packageName, activityName);
                                } else {
                                    launchIntent.setPackage(packageName);
                                }

                                // If no activity matches, the package's own launch intent is
                                // reused with ACTION_VIEW and the same data. An app without a
                                // launch intent gets a bare VIEW intent on the data, with no
                                // package.
                                if (launchIntent.resolveActivityInfo(appContext.getPackageManager(), 0) == null) {
                                    Intent packagePermIntent = packageManager.getLaunchIntentForPackage(packageName);
                                    if (packagePermIntent != null) {
                                        packagePermIntent.setAction(Intent.ACTION_VIEW); //we expect the app to handle a view about the file if installed.
                                        FileUtils.setFileIntentData(packagePermIntent, appContext, data);
                                        launchIntent = packagePermIntent;
                                    } else {
                                        launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                                    }
                                }
                            }
                        } else if (!StringUtils2.isEmpty(data)) {
                            //VIEW with the url string
                            launchIntent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(data));
                        }

                        // Only String header values are used: setType, setData and the three mail
                        // keys match without regard to case, and every other key becomes a String
                        // extra under its own name.
                        if (headers != null && launchIntent != null) {
                            final Hashtable implHeaders = headers;
                            final Enumeration keys = implHeaders.keys();
                            //Successively fill data into launchIntent
                            while (keys != null && keys.hasMoreElements()) {
                                String key = (String) keys.nextElement();
                                final Object value = implHeaders.get(key);
                                if (value instanceof String) {
                                    String stringValue = (String) implHeaders.get(key);
                                    if (key.equalsIgnoreCase("setType")) {
                                        launchIntent.setType(stringValue);
                                    } else if (key.equalsIgnoreCase("setData")) {
                                        launchIntent.setData(Uri.parse(stringValue));
                                    } else if (key.equalsIgnoreCase("mailRecipient")) {
                                        launchIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{stringValue});
                                    } else if (key.equalsIgnoreCase("mailSubject")) {
                                        launchIntent.putExtra(Intent.EXTRA_SUBJECT, stringValue.toString());
                                    } else if (key.equalsIgnoreCase("mailText")) {
                                        launchIntent.putExtra(Intent.EXTRA_TEXT, stringValue.toString());
                                    } else {
                                        launchIntent.putExtra(key, (String) implHeaders.get(key));
                                    }
                                }
                            }
                        }

                        //in either case we use the intent we have and see if we can call it...
                        if (packageManager.queryIntentActivities(launchIntent, 0).size() <= 0) {

                            // When no activity can handle the intent, a named package leads to its
                            // store page, opened in a new task; with no package the url cannot be
                            // opened and the call fails.
                            if (!StringUtils2.isEmpty(packageName)) {
                                //package not found in device - open the store page of the package

                                launchIntent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + packageName));
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            } else {
                                //no package, just url which cannot be opened
                                throw new RuntimeException("No valid activity nore application package name found for url " + data);
                            }
                        }

                        try {
                            if (launchIntent != null) {
                                // A started activity leaves no stream behind, so the slot is set
                                // to null.
                                launchIntent.putExtra("callerAppID", appContext.getPackageName());
                                ClientProxy.getInstance().host.startActivity(launchIntent);
                                connection = null;
                            } else {
                                throw new Exception("Could not create intent.");
                            }
                        } catch (android.content.ActivityNotFoundException exc) {
                            throw new RuntimeException("Could not start activity for url: '" + data + "'. Activity not found.", exc);
                        }
                    }
                } catch (Throwable throwable) {
                    // Every failure on the exec/BLE path, errors included, is wrapped once more
                    // with the url and method.
                    throw new RuntimeException("Could not process: " + url + " - " + method, throwable);
                }
                break;
            }
            default:
                // Codes 4, 6 and 7 and any other code not listed above end here.
                throw new IllegalArgumentException("ConnectModule: protocol not supported in peripheral access");
        }

        // Replaces the slot's entry without closing it; the BLE and WIFI paths return before this
        // line.
        connections[connectionID] = connection;


    }


    @Override
    public final byte[] readBytes(short connectionID,
                                        int lengthLimit) throws Exception {

        // A negative ID marks a connection that was never opened; an ID for an empty slot fails
        // later with a NullPointerException that is not wrapped.
        if (connectionID < 0) {
            throw new RuntimeException("Client tries to readTextAll from a connection that was not successfully established");
        }


        byte[] data = null;
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Reads in 8096-byte chunks until end of stream and collects them in memory.
            final InputStream stream = connections[connectionID].getInputStream();
            final byte[] buffer = new byte[8096];
            int bytesRead;
            int totalBytesRead = 0;
            while ((bytesRead = stream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;

                // The limit is checked after each chunk is kept. With a limit of 10000, chunks of
                // 8096 and 2000 give 10096 and throw, while a total of exactly 10000 is returned.
                if (totalBytesRead > lengthLimit) {
                    outputStream.close();
                    throw new Exception("The read size limit of "
                            + lengthLimit + " bytes has been exceeded.");
                }
            }

            if (logger != null) {
                new StringBuilder().append("managed to read: ").append(new String(outputStream.toByteArray()));
            }

            // Returned only after end of stream, so a connection that never ends its stream blocks
            // here.
            data = outputStream.toByteArray();

        } catch (IOException ex) {
            // Only IOExceptions are wrapped; the limit Exception above leaves the method as it is.
            throw new RuntimeException("An exception occured during the attempt to read data via MEL from connection ID "
                    + connectionID + " (" + ex.getMessage() + ")", ex);
        } finally {
            // The buffer is closed on every path, and a failing close is ignored.
            try {
                outputStream.close();
            } catch (Exception ex2) {
            }
        }


        //we are done
        return data;
    }

    /**
     * Reads one line byte by byte and decodes it with the requested charset. An empty, invalid or
     * unsupported encoding name falls back to the platform default.
     */
    @Override
    public final String readString(short connectionID, String encoding) throws Exception {
        if (connectionID < 0) {
            throw new RuntimeException("Client tries to readTextLine from a connection that was not successfully established");
        }

        //read string until line feed or carriage return
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();


        try {
            InputStream in = null;
            in = connections[connectionID].getInputStream();
            // Stops at the first '\n' or '\r', which is consumed but not returned, or at end of
            // stream. For "\r\n" the '\n' stays in the stream, so the next call returns an empty
            // string.
            while (in != null) {
                int read = in.read();
                if (read >= 0) {

                    if ((char) read != '\n' && (char) read != '\r')
                    {
                        if (logger != null) {
                            new StringBuilder().append("readTextLine read char: ").append((char) read);
                        }
                        outputStream.write((byte) read);
                    } else {
                        if (logger != null) {
                        }
                        break; //end of string
                    }
                } else {
                    break; //end of file
                }
            }

            // Encoding verwenden, sonst default charset
            Charset charset = null;
            try {
                // Only the charset name can fall back to the default; bytes that are malformed for
                // the chosen charset make decode throw CharacterCodingException.
                charset = StringUtils2.isEmpty(encoding) ? Charset.defaultCharset() : Charset.forName(encoding);
            } catch (IllegalCharsetNameException e) {
                charset = Charset.defaultCharset();

            } catch (UnsupportedCharsetException e) {
                charset = Charset.defaultCharset();

            }

            // read the line and store it
            CharsetDecoder decoder = charset.newDecoder();
            // Decoding happens once, after the whole line has been collected, so multi-byte
            // characters are never split across reads.
            ByteBuffer byteBuffer = ByteBuffer.wrap(outputStream.toByteArray());
            CharBuffer charBuffer = decoder.decode(byteBuffer);
            if (logger != null) {
                new StringBuilder().append("readTextLine finished: ").append(charBuffer.toString());
            }

            // At end of stream with nothing read, the result is an empty string rather than null.
            return charBuffer.toString();

        } catch (IOException ex) {
            throw new RuntimeException("An exception occured during the attempt to read data via MEL from connection ID: "
                    + connectionID + " (" + ex.getMessage() + ")", ex);
        } finally {
            outputStream.close();
        }

    }


    /**
     * Writes the whole array to the slot's output stream and flushes it. A connection without an
     * output stream is skipped, and the call still returns normally.
     */
    @Override
    public final void writeData(short connectionID, byte[] data) throws Exception {

        if (logger != null) {
            new StringBuilder().append("request to write binary data (\"").append(
                    data).append("\") to connection: ").append(connectionID);
        }
        if (connectionID < 0) {
            throw new RuntimeException("Client tries to writeBinary (\"" + data + "\") to a connection that was not successfully established");
        }


        try {
            OutputStream os = null;
            os = connections[connectionID].getOutputStream();
            if (os != null) {
                os.write(data, 0, data.length);
                os.flush();
            }


        } catch (Exception ex) {
            // Every write failure, including an empty slot or null data, becomes a
            // RuntimeException that keeps only the message.
            throw new RuntimeException("An exception occured during the attempt to write binary data via MEL to a connection: " + ex.getMessage());
        }
        if (logger != null) {
            new StringBuilder().append("wrote binary data (\"").append(data).append("\") to connection: ").append(connectionID);
        }

    }


    /**
     * Works in two modes: a given buffer is filled from the input stream and returned, while null
     * data reads the whole stream under the length limit, as readBytes does. A negative ID returns
     * null.
     */
    @Override
    public final byte[] exchangeBytes(short connectionID, byte[] data,
                                                           int lenghtLimit) throws Exception {
        if (connectionID < 0) {
            return null;
        }

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        InputStream stream = null;
        try {
            stream = connections[connectionID].getInputStream();
            // The given array is filled in place and the same array is returned, even if it is
            // only partly filled.
            if (data != null)  //A buffer was provided - fill it with the first contents from stream...
            {
                final long startTime = System.currentTimeMillis();
                long duration = 0; //time of the current run
                final long maxWaitMillis = 5000; //maximum wait for 5 seconds
                int bytesRead = 0;
                int totalBytesRead = 0;
                // Stops when the array is full, when the stream ends, or once 5000 ms have passed.
                // The time is measured only between reads, so a single blocking read can run past
                // that limit.
                while (totalBytesRead < data.length && duration < maxWaitMillis) //got all bytes?
                {
                    // Each read continues at the current fill position and asks only for the bytes
                    // still missing.
                    if ((bytesRead = stream.read(data, totalBytesRead, data.length - totalBytesRead)) < 0) { //read at current position, of data...
                        break; //stream end
                    }
                    totalBytesRead += bytesRead;
                    duration = System.currentTimeMillis() - startTime;

                }

                return data;
            } else { //read the entire stream into a byte buffer, like readAll


                byte[] buffer = new byte[8096];

                int bytesRead;
                int totalBytesRead = 0;
                // The limit is applied after each 8096-byte chunk is added, so a total equal to
                // the limit is still returned.
                while ((bytesRead = stream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;

                    if (totalBytesRead > lenghtLimit) {
                        outputStream.close();
                        throw new Exception("The read size limit of "
                                + lenghtLimit + " bytes has been exceeded.");
                    }

                }

                return outputStream.toByteArray();

            }
        } catch (IOException ex) {
            throw new RuntimeException("An exception occured during the attempt to read data via MEL from connection ID: " + connectionID + " (" + ex.getMessage() + ")", ex);
        } finally {
            try {
                outputStream.close();
            } catch (Exception ex2) {
            }
        }
    }

    /**
     * Runs a discovery that needs no open slot: Bluetooth returns the found devices, and file
     * lists a directory. Any other protocol throws.
     */
    @Override
    public final Hashtable readProperties(short protocol, String inputText) throws Exception {
        Hashtable resultTable;

        switch (protocol) {
            case PROTOCOL_BLUETOOTH: {
                try {

                    final BluetoothDiscovery ble = BluetoothDiscovery.getInstance();

                    // Reset before each run; after the wait, a true value is treated as missing
                    // permission.
                    ble.enabled = false;

                    // Starts the location permission request with a listener that drives the
                    // discovery; the thread then spins until the static BluetoothDiscovery.stopped
                    // flag turns true.
                    PermissionRequester.requestPermissions(PermissionRequester.LOCATION_PERMISSIONS, ClientProxy.getInstance().host,
                            new BluetoothDiscoveryListener(ble));
                    while (!BluetoothDiscovery.stopped) {
                        //wait until the discovery has finished
                    }
                    if (ble.enabled) {
                        throw new Exception("Cannot execute Bluetooth discovery since the user did not grant the required permission.");
                    }

                    // Returns the shared discovery's own table; no copy is made.
                    resultTable = ble.foundDevices;
                } catch (Exception ex) {

                    throw new RuntimeException("An exception occured during bluetooth device discovery by MEL. (" + ex.getMessage() + ")", ex);
                }
                break;
            }
            case PROTOCOL_FILE: {
                FileConnection fc;
                Hashtable filesMap;
                try {
                    // A directory holding a.txt and b gives {"0": "a.txt", "1": "b"}. The order
                    // follows File.list, which is not guaranteed.
                    fc = new FileConnection(inputText);
                    filesMap = new Hashtable();
                    final File dir = new File(fc.path);
                    // A missing path or a plain file gives an empty table rather than an error.
                    if (dir.exists() && dir.isDirectory()) {
                        final String[] fileNames = dir.list();

                        for (int i = 0; i < fileNames.length; i++) {
                            filesMap.put(String.valueOf(i), fileNames[i]);
                        }
                    }
                    new StringBuilder().append("found ").append(filesMap.size());
                } catch (Exception ex) {
                    // Any failure, such as a url FileConnection cannot parse, also yields an empty
                    // table.
                    filesMap = new Hashtable();
                }
                resultTable = filesMap;
                break;
            }
            default: {
                throw new RuntimeException("On this platform you can only execute a discoveyr call with protocols btspp:// and file://");
            }
        }

        return resultTable;
    }

    /**
     * Closes every slot through sendCommand; the first close that fails throws and leaves the
     * remaining slots untouched.
     */
    @Override
    public final void reset() {
        //close all connections
        for (short i = 0; i < connections.length; i++) {
            sendCommand(i);
        }
    }

    /**
     * Reports whether the resource is a directory according to FileConnection; parse or access
     * failures are rethrown unchecked.
     */
    @Override
    public final boolean isKnownOption(String resource) {

        try {
            return new FileConnection(resource).isDirectory();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the number of bytes the slot's input stream reports as readable without blocking, or
     * -1 for a negative ID. An empty slot or failing stream throws a RuntimeException without the
     * cause.
     */
    @Override
    public final int readStatus(short connectionID) throws Exception {
        if (connectionID < 0) {
            return -1;
        } else {
            try {
                final InputStream stream = connections[connectionID].getInputStream();
                return stream.available();
            } catch (Exception e) {
                throw new RuntimeException("Calling available on connection ID " + connectionID + " caused an exception. Please make sure you call available on open connections");
            }
        }

    }

    @Override
    public final short[] getSupportedCodes() {
        return protocols;
    }

    /**
     * Fixed value 4, independent of the device or API level.
     */
    @Override
    public final int getVersion() {
        return 4;
    }


    @Override
    public final String getLastError() throws Exception {
        return ExternalStorage.getExternalRoot();
    }
}
