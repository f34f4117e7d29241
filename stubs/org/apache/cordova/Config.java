// Stand-in for Cordova's Config: the parsed config.xml shared by the app.
package org.apache.cordova;

public class Config {
    public static ConfigXmlParser parser;
}
