package com.bridelin.zenlaro.client.net.bluetooth;

import com.bridelin.util.StringUtils2;

public final class BluetoothAddress {

    private final String address;
    private final String protocol;
    /**
     * Twelve characters with separators removed, set by parseMac; formatMac reads it in
     * two-character pairs.
     */
    private String mac;
    /**
     * Text after the last colon of the MAC part, or null when the URL names no port.
     */
    private String servicePort;
    private String name;
    private boolean authenticate;
    private boolean authorize;
    private boolean encrypt;
    private boolean master;
    /**
     * Stays -1 when the URL has no pin parameter.
     */
    private int pin = -1;


    public BluetoothAddress(
            final String address)
            throws Exception {

        if (StringUtils2.isBlank(address)) {
            throw new Exception("Invalid Bluetooth address format " + address);
        }

        this.address = address;

        // Only these two prefixes are accepted; parseMac relies on one of them being present.
        if (address.startsWith("btspp://")) {
            protocol = "btspp://";
        } else if (address.startsWith("btl2cap://")) {
            protocol = "btl2cap://";
        } else {
            throw new Exception("Invalid Bluetooth address format - protocol not supported: " + address);
        }

        final String[] parameters = StringUtils2.split(address, ";");
        if (parameters == null || parameters.length == 0) {
            throw new Exception("Invalid Bluetooth address format ");
        }

        mac = parseMac(parameters);
        name = getParameter("name", parameters);
        authenticate = getBooleanParameter("authenticate", parameters);
        authorize = getBooleanParameter("authorize", parameters);
        encrypt = getBooleanParameter("encrypt", parameters);
        master = getBooleanParameter("master", parameters);

        // The pin must be exactly four characters that Integer.parseInt accepts, e.g. pin=0123
        // gives 123; a wrong length and a parse failure raise the same message.
        final String pinStr = getParameter("pin", parameters);
        if (pinStr != null) {
            try {
                if (pinStr.length() != 4) {
                    throw new Exception("Invalid Bluetooth address format - PIN must consist of 4 digits: " + this.address);
                }

                pin = Integer.parseInt(pinStr);

            } catch (final NumberFormatException nfe) {
                throw new Exception("Invalid Bluetooth address format - PIN must consist of 4 digits: " + this.address);
            }
        }
    }


    /**
     * Rebuilds the MAC from its six pairs with the separator between pairs but not after the last,
     * e.g. "-" and true turn 001a2b3c4d5e into 00-1A-2B-3C-4D-5E; a blank separator joins the
     * pairs directly.
     */
    public final String formatMac(
            final String separator,
            final boolean inUppercase) {
        final StringBuffer mac = new StringBuffer();
        String portion;

        for (int i = 0; i < 6; i++) {
            portion = this.mac.substring(i * 2, i * 2 + 2);
            if (!StringUtils2.isBlank(separator) && i != 5) {
                mac.append(portion + separator);
            } else {
                mac.append(portion);
            }
        }

        return inUppercase
                ? mac.toString().toUpperCase()
                : mac.toString().toLowerCase();
    }


    /**
     * Returns the text after the last '=' of the first part starting with key, or null when no
     * part does; a matching part without '=' throws.
     */
    private String getParameter(
            final String key,
            final String[] parameters)
            throws Exception {

        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i].startsWith(key)) {
                final int pos = StringUtils2.lastIndexOfChar(parameters[i], '=');
                if (pos == -1) {
                    throw new Exception("Invalid Bluetooth address format - invalid format for parameter: " + key + " : " + this.address);
                }
                return parameters[i].substring(pos + 1, parameters[i].length());
            }
        }
        return null;
    }


    /**
     * Finds the part with the protocol prefix, strips the prefix, splits off an optional service
     * port after the last colon and drops colon separators, returning twelve characters.
     */
    private String parseMac(
            final String[] parts) throws Exception {

        String mac = null;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].startsWith("btspp://") || parts[i].startsWith("btl2cap://")) {
                mac = parts[i];
                break;
            }
        }

        int delta = -1;
        if (mac.startsWith("btspp://")) {
            delta = 8;
        } else if (mac.startsWith("btl2cap://")) {
            delta = 10;
        }

        mac = mac.substring(delta, mac.length());

        // Minimum MAC address bytes
        if (mac.length() < 12) {
            throw new Exception("Invalid Bluetooth address format - mac address format not valid: " + mac + " in Url: " + this.address);
        }

        // Parse for ServicePort
        if (mac.length() > 12) {

            // Example: 001a2b3c4d5e:5 has one colon and 00:1a:2b:3c:4d:5e:5 has six, so both yield
            // port 5; 00:1a:2b:3c:4d:5e has five and keeps its length of 17.
            int countColons = 0;
            for (int i = 0; i < mac.length(); i++) {
                if (mac.charAt(i) == ':') {
                    countColons++;
                }
            }

            // One colon: plain MAC plus port; six colons: colon-separated MAC plus port
            if (countColons == 1 || countColons == 6) {
                int pos = StringUtils2.lastIndexOfChar(mac, ':');
                if (pos < 0) {
                    throw new Exception("Invalid Bluetooth address format - separator for serviceport invalid: " + mac + " in Url: " + this.address);
                }
                servicePort = mac.substring(pos + 1, mac.length());
                mac = mac.substring(0, pos);
            } else if (mac.length() > 17) {
                throw new Exception("Invalid Bluetooth address format - separator character for service port invalid: " + mac + " in Url: " + this.address);
            }
        }

        // Takes the two characters at offsets 0, 3, 6, 9, 12 and 15, so 00:1a:2b:3c:4d:5e becomes
        // 001a2b3c4d5e; any one-character separator works the same way.
        if (mac.length() >= 17) {

            // Remove all colons
            final StringBuffer sb = new StringBuffer();
            for (int y = 0; y < 6; y++) {
                int start = y * 3;
                sb.append(mac.substring(start, start + 2));
            }
            mac = sb.toString();

        } else if (mac.length() != 12) {
            throw new Exception("Invalid Bluetooth address format - mac address format invalid: " + mac + " in Url: " + this.address);
        }

        return mac;
    }


    /**
     * True only when the text after the last '=' trims to "true" in any case; an absent key gives
     * false and a matching part without '=' throws.
     */
    private static boolean getBooleanParameter(
            final String key,
            final String[] parameters)
            throws Exception {

        String value;
        for (int i = 0; i < parameters.length; i++) {

            if (parameters[i].startsWith(key)) {

                int pos = StringUtils2.lastIndexOfChar(parameters[i], '=');
                if (pos == -1) {
                    throw new Exception("Illegal parameter format: " + parameters[i]);
                }
                value = parameters[i].substring(pos + 1, parameters[i].length());
                boolean result = false;
                if (value != null && value.trim().equalsIgnoreCase("true")) {
                    result = true;
                }
                return result;
            }
        }
        return false;
    }


    /**
     * Multi-line debug text; name and address are left out, and pin shows -1 when absent.
     */
    @Override
    public final String toString() {
        return new StringBuffer()
                .append("BluetoothAddress:\n")
                .append("  MAC: " + this.mac + "\n")
                .append("  MAC(:): " + formatMac("-", true) + "\n")
                .append("  MAC(-): " + formatMac(":", false) + "\n")
                .append("  ServicePort: " + this.servicePort + "\n")
                .append("  Authenticate: " + this.authenticate + "\n")
                .append("  Authorize: " + this.authorize + "\n")
                .append("  Encrypt: " + this.encrypt + "\n")
                .append("  Master: " + this.master + "\n")
                .append("  Pin: " + this.pin + "\n")
                .toString();
    }
}
