/*
 * Four argument-less lifecycle callbacks: create, resume, pause and destroy.
 */
package com.bridelin.zenlaro.client.callbacks;

public abstract interface StateListener
{
    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();

}
