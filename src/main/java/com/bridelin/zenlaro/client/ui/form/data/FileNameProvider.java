package com.bridelin.zenlaro.client.ui.form.data;

/**
 * A screen whose document is named by a file name.
 */
public interface FileNameProvider {
    String getFileName();
}
