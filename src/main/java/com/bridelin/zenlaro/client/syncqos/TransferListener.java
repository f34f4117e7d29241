/*
 * Callbacks that report byte amounts as they are sent or received.
 */
package com.bridelin.zenlaro.client.syncqos;

public interface TransferListener {

    void countUpload(int amount);

    void countDownload(int amount);

}
