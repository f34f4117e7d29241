/*
 * Callback that receives data either as an index array or as a string.
 */
package com.bridelin.zenlaro.client.callbacks;

public abstract interface DataListener
{
    void onDataIndices(int[] indices);

    void onDataString(String data);
}
