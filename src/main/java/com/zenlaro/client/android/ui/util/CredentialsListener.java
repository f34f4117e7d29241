/*
 * Callbacks a credentials prompt uses to report cancelling or submitting two strings.
 */
package com.zenlaro.client.android.ui.util;

public abstract interface CredentialsListener
{
  public abstract void onCancel2();

  public abstract void onSubmit(String paramString1, String paramString2);
}
