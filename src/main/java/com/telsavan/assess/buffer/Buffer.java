package com.telsavan.assess.buffer;

import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.util.SettingValue;
import com.telsavan.common.util.InvalidValueException;
import com.telsavan.common.util.SelectionHandler;

/**
 * Defines an interface for holding settings to be changed within a secure buffer during
 * assessment and remediation processing.  Implementors can choose to interact with settings
 * immediately if they feel that it makes sense to do so.
 */
public interface Buffer {

	/**
	 * Requests that the provided setting be set to the given value.  Unless the impl
	 * chooses to interact with it immediately, a call will be made to commit() with
	 * a selection handler option..
	 *
	 * @param setting The setting being set.
	 * @param value The new value with which to set the system.
	 * @return True on success, false on failure.
	 * @throws InvalidValueException On error.
	 */
	public boolean setSystemValue(Setting setting, SettingValue value) throws InvalidValueException;

	/**
	 * Returns the value for the given setting.
	 *
	 * @param setting The setting for which a value will be returned.
	 * @param enforce Indicates whether the value should first be enforced.
	 * @return The value.
	 */
	public SettingValue getSystemValue(Setting setting, boolean enforce);

	/**
	 * Messages make to this method tell the buffer implementation that the inbound settings
	 * (those that have been set to this) should be accepted as the local value.
	 *
	 * @param handler Provides an instance of a SelectionHandler used in case a confirmation
	 * needs to be performed.
	 * @param settings Inbound settings.
	 */
	public void refresh(SelectionHandler handler, Setting[] settings);

	/**
	 * Called when a commit should take place, after refresh() is called.
	 *
	 * @param handler Provides an instance of a SelectionHandler used in case a confirmation
	 * needs to be performed.  This is useful if the system will be restarted, the user must
	 * be prompted.
	 * @throws Exception On error.
	 */
	public void commit(SelectionHandler handler) throws Exception;

	/**
	 * Returns whether any of the given settings is included in the buffer specification.
	 *
	 * @param settings Array of settings for which it is to be determined if they are included.
	 * @return True if any is included, false if not.
	 */
	public boolean isIncluded(Setting[] settings);
}
