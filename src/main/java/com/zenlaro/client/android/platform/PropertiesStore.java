package com.zenlaro.client.android.platform;

import android.content.Context;

import com.bridelin.zenlaro.client.config.PropertyStore;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.zenlaro.client.android.util.io.ExternalStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The property files movelet scripts read and write: section "x" is the file x.properties in the
 * app's external directory, beside settings.properties. A missing file reads as empty.
 */
public final class PropertiesStore implements PropertyStore {
	private final Context context;
	private final AbstractHandler handler;

	public PropertiesStore(final Context context, final AbstractHandler handler) {
		this.context = context;
		this.handler = handler;
	}

	private File file(final String section) throws IOException {
		try {
			return new File(ExternalStorage.getAppExternalDir(context), section + ".properties");
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	private Properties load(final String section) {
		final Properties properties = new Properties();
		try {
			final File file = file(section);
			if (file.exists()) {
				final FileInputStream in = new FileInputStream(file);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			// An unreadable file reads as empty.
		}
		return properties;
	}

	@Override
	public String getProperty(final String section, final String key) {
		return load(section).getProperty(key);
	}

	@Override
	public Hashtable getProperties(final String section) {
		return load(section);
	}

	@Override
	public void setProperty(final String section, final String key, final String value) throws IOException {
		final Properties properties = load(section);
		properties.put(key, value);
		save(section, properties);
	}

	@Override
	public void saveProperties(final String section, final Hashtable properties) throws IOException {
		final Properties all = new Properties();
		all.putAll(properties);
		save(section, all);
	}

	private void save(final String section, final Properties properties) throws IOException {
		final File file = file(section);
		file.getParentFile().mkdirs();
		final FileOutputStream out = new FileOutputStream(file);
		try {
			properties.store(out, "");
		} finally {
			out.close();
		}
	}
}
