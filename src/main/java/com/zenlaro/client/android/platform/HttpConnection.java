/*
 * Sends a byte array as the body of an HTTP POST and returns the response as a DataInput,
 * optionally through an HTTP proxy with Basic proxy authentication. openStream starts by calling
 * release, so each instance holds at most one connection and one response stream in its fields.
 * These stay open until the next openStream, reset or release. Progress is reported to the
 * callback as numeric codes, and upload and download byte counts go to the transfer listener. The
 * text of the last failure is kept for getStreamId.
 */
package com.zenlaro.client.android.platform;

import android.content.Context;

import com.bridelin.crypto.codec.Base64;
import com.bridelin.zenlaro.client.syncqos.TransferListener;
import com.bridelin.zenlaro.client.stream.CountingDataInput;
import com.bridelin.zenlaro.client.stream.ReadProgressListener;
import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.bridelin.zenlaro.client.stream.StreamOpener;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;

public final class HttpConnection implements StreamOpener
{
    private Context context;
    private HttpURLConnection connection = null;
    private InputStream inputStream = null;
    private String lastError = null;
    
    public HttpConnection(Context context)
    {
        this.context = context;
    }
    
    @Override
    public final DataInput openStream(String url,
            byte[] data, int connTimeout, int readTimeout, ServerEndpoint proxy, TransferListener counter, ReadProgressListener cb) throws Exception
    {
        // Closes the previous response and connection and clears lastError before a new request
        // starts.
        release();
        try 
        {
            URL link = new URL(url);
            try
            {
                int bufferSize = 1024 * 4;
                // Both this property and setFollowRedirects are process-wide, so they also affect
                // other HttpURLConnection users in the same process.
                System.setProperty("http.keepAlive", "false");
                Proxy p = null;
                if (proxy.isUsable())
                {
                    p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.host, proxy.port));
                }
                HttpURLConnection.setFollowRedirects(true);
                if (proxy.isUsable() && p != null)
                {
                    connection = (HttpURLConnection) link.openConnection(p);
                }
                else
                {
                    connection = (HttpURLConnection) link.openConnection();
                }
                if (proxy.hasUsablePath() && p != null)
                {
                    // The credentials are the endpoint's path and query joined with a colon,
                    // Base64-encoded, and sent only when a proxy is actually used.
                    String userAndPassword = proxy.path + ":" + proxy.query;
                    byte[] authEncBytes = Base64.encode(userAndPassword.getBytes());
                    String authStringEnc = new String(authEncBytes);
                    connection.setRequestProperty("Proxy-Authorization", "Basic " + authStringEnc);
                }
                connection.setConnectTimeout(connTimeout);
                connection.setReadTimeout(readTimeout);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true); // we want response
                // Chunked mode with 4096-byte chunks streams the body without a Content-Length
                // header and without buffering it whole.
                connection.setChunkedStreamingMode(bufferSize);
                // report connection status codes to the listener
                if (cb != null)
                {
                    // Progress codes: 10 before the output stream opens, 11 once it is open and 12
                    // after the body is sent. On failure the code is 2 for I/O errors and 1 for
                    // everything else.
                    cb.onBytesRead(10);
                }
                OutputStream out = connection.getOutputStream();
                try
                {
                    if (cb != null)
                    {
                        cb.onBytesRead(11);
                    }
                    int offset = 0;
                    int len = data.length;
                    // For example, 10000 bytes are sent as two 4096-byte writes, each counted and
                    // flushed, then a last write of 1808 bytes that is counted but not flushed
                    // before close. Empty data writes nothing.
                    while (offset < len)
                    {
                        if(len - offset > bufferSize)
                        {
                            out.write(Arrays.copyOfRange(data, offset, offset + bufferSize));
                            offset += bufferSize;
                            if (counter != null)
                            {
                                counter.countUpload(bufferSize);
                            }
                            out.flush();
                        }
                        else
                        {
                            out.write(Arrays.copyOfRange(data, offset, len));
                            if (counter != null)
                            {
                                counter.countUpload(len - offset);
                            }
                            break;
                        }
                    }
                }
                finally
                {
                    // Closing in finally ends the request body even when a write throws.
                    out.close();
                }
                if (cb != null)
                {
                    cb.onBytesRead(12);
                }
                // The stream is kept in a field so that release can close it, so callers must
                // finish reading before the next openStream on this instance.
                inputStream = connection.getInputStream();
                // wrap the stream to count received bytes when a counter is given
                return counter != null ? (DataInput)new CountingDataInput(new DataInputStream(inputStream), counter) : (DataInput)new DataInputStream(inputStream);
            } 
            catch (IOException exc)
            {
                if (cb != null)
                {
                    cb.onBytesRead(2);
                }
                lastError = exc.toString();
                throw exc;
            } 
            catch (Exception exc)
            {
                if (cb != null)
                {
                    cb.onBytesRead(1);
                }
                lastError = exc.toString();
                throw exc;
            }
        }
        catch(MalformedURLException exc)
        {
            // A malformed URL fails in the URL constructor, before any connection exists, and
            // reports code 1.
            if (cb != null)
            {
                cb.onBytesRead(1);
            }
            lastError = exc.toString();
            throw exc;
        }
    }
    
    @Override
    public final String getStreamId()
    {
        // Returns the last failure text, or null when the last openStream succeeded or release has
        // run since.
        return lastError;
    }
    
    @Override
    public final void reset()
    {
        // Unlike release, this leaves the response stream field and lastError untouched.
        if (connection != null) {
        	try
        	{
        		connection.disconnect();
        	}
        	catch(Exception exc)
        	{
        	}
            connection = null;
        }
    }

    @Override
    public final void release()
    {
        // Close and disconnect errors are ignored, so release never throws.
        if (inputStream != null)
        {
        	try
        	{
        		inputStream.close();
        	}
           	catch(Exception exc)
           	{
           	}
            inputStream = null;
        }
        
        if (connection != null)
        {
        	try
        	{
        		connection.disconnect();
        	}
           	catch(Exception exc)
           	{
           	}
            connection = null;
        }
        lastError = null;
    }
}
