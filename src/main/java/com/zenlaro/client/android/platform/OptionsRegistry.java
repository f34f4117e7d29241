package com.zenlaro.client.android.platform;

import android.content.Context;

import com.bridelin.zenlaro.client.context.config.TypedListener;
import com.bridelin.zenlaro.client.form.items.IndexedLabel;
import com.zenlaro.client.android.app.ClientProxy;

/**
 * The platform options of this client: id 3 is the orientation set by the LANDSCAPE, PORTRAIT and
 * AUTO intents ("Landscape", "Portrait", "Enabled" for the system's auto-rotation), which the screens
 * read as their property 3; id 4 is the input behaviour (0 soft keyboard, 1 no soft
 * keyboard for numeric fields, 2 no soft keyboard at all), id 5 keeps documents on the external SD
 * card. Types are those of TypedValues (0 boolean, 2 string choice, 4 indexed choice). A changed integer value is
 * kept in the preferences named after this class, where KeyboardUtils and EditTextUtils read it.
 */
public final class OptionsRegistry implements TypedListener {
	private static final int[] IDS = {3, 4, 5};
	private static final String[] NAMES = {"Orientation", "InputBehaviour", "DocumentStorageExtSD"};
	private static final int[] TYPES = {2, 4, 0};
	private static final String[] LABELS = {"options-platform-orientation", "options-platform-input-behaviour", "options-platform-external-sdcard"};
	private static final Object[] DEFAULTS = {"Enabled", Integer.valueOf(0), Boolean.FALSE};

	private static int position(final int id) {
		for (int i = 0; i < IDS.length; i++)
			if (IDS[i] == id)
				return i;
		throw new IllegalArgumentException("No platform option " + id);
	}

	private static String text(final String key) {
		return ClientProxy.getInstance().textProvider.decrypt(key);
	}

	@Override
	public int indexOf(final String value) {
		for (int i = 0; i < NAMES.length; i++)
			if (NAMES[i].equals(value))
				return IDS[i];
		return -1;
	}

	@Override
	public String nameAt(final int index) {
		return NAMES[position(index)];
	}

	@Override
	public int[] allIndexes() {
		return IDS.clone();
	}

	@Override
	public int typeAt(final int index) {
		return TYPES[position(index)];
	}

	@Override
	public String labelAt(final int index) {
		return text(LABELS[position(index)]);
	}

	/** The default value. */
	@Override
	public Object valueAt(final int index) {
		return DEFAULTS[position(index)];
	}

	/** Every platform option is offered in the options screen. */
	@Override
	public boolean isFlagged(final int index) {
		position(index);
		return true;
	}

	/** The values an option can take: the orientations, the input behaviours; none for the SD card switch. */
	@Override
	public Object extraAt(final int index) {
		if (position(index) == 0)
			return new String[] {"Enabled", "Landscape", "Portrait"};
		if (position(index) == 1)
			return new IndexedLabel[] {
					new IndexedLabel(0, text("options-platform-input-behaviour-keyboard")),
					new IndexedLabel(1, text("options-platform-input-behaviour-numeric")),
					new IndexedLabel(2, text("options-platform-input-behaviour-none"))};
		return null;
	}

	@Override
	public void onPlatformOptionValueChanged(final int id, final Object value) throws Exception {
		store(id, value);
	}

	@Override
	public void onPlatformOptionValueInitialized(final int id, final Object value) {
		store(id, value);
	}

	private static void store(final int id, final Object value) {
		if (value instanceof Integer)
			ClientProxy.getInstance().host.getSharedPreferences(OptionsRegistry.class.getSimpleName(), Context.MODE_PRIVATE)
					.edit().putInt(String.valueOf(id), ((Integer) value).intValue()).commit();
	}
}
