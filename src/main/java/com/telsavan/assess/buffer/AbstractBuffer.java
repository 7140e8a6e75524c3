package com.telsavan.assess.buffer;

import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings.SettingId;
import com.telsavan.common.util.Util;

import java.util.HashSet;

/**
 * Abstract implementation of Buffer.  Takes care of determining
 * what settings are supported.
 */
public abstract class AbstractBuffer implements Buffer {

	/** Constant you should use if you want to signify that the
	 * buffer has been disabled entirely.
	 * */
	public static final SettingId[] DISABLED = new SettingId[0];

	/**
	 * List of settings that has been set as constructor argument.
	 */
	private final SettingId[] settingIds;

	/**
	 * Set backing for {@link #settingIds}.
	 */
	private final HashSet<SettingId> settingIdsHash = new HashSet<SettingId>();

	/**
	 * Creates an abstract buffer with the given setting IDs.
	 *
	 * @param settingIds Provides the id of all settings that are included.
	 */
	protected AbstractBuffer(SettingId[] settingIds) {
		// The array is kept as given; null throws NullPointerException on length. Duplicate IDs
		// collapse into one set entry.
		this.settingIds = settingIds;
		for (int i = 0; i < this.settingIds.length; i++) {
			settingIdsHash.add(this.settingIds[i]);
		}
	}

	/** @See {@link Buffer#isIncluded(Setting[])} */
	public boolean isIncluded(Setting[] settings) {
		// Null or empty input, or a DISABLED buffer, gives false. One matching ID is enough for
		// true. A null element throws.
		if (settings != null) {
			for (int i = 0; i < settings.length; i++) {
				if (settingIdsHash.contains(settings[i].getSettingId())) {
					return true;
				}
			}
		}
		return false;
	}

	/** @See {@link Object#toString()} */
	@Override
	public String toString() {
		return Util.createToString(getClass());
	}
}
