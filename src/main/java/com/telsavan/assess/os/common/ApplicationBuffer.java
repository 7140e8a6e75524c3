/*
 * Reads and changes process, service and application-installed state through an
 * ApplicationProvider. Values are exchanged as SettingValue pairs: the main value is "1"/"0" for
 * installed and running checks, or the service state number, and the additional value carries the
 * process, service or application name. A null provider makes the buffer register the empty
 * DISABLED list, so isIncluded never matches it. Changes are applied directly inside
 * setSystemValue, so commit has nothing to do; refresh only tells the provider to refresh itself.
 */
package com.telsavan.assess.os.common;

import com.telsavan.assess.buffer.AbstractBuffer;
import com.telsavan.assess.buffer.Buffer;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings.SettingId;
import com.telsavan.assess.pojo.util.SettingValue;
import com.telsavan.common.os.common.ApplicationProvider;
import com.telsavan.common.util.InvalidValueException;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.Util;
import com.telsavan.common.util.XmlUtil;

import org.apache.log4j.Logger;

/**
 * Implementation of {@link Buffer} responsible for managing applications
 * on the local computer.
 */
public class ApplicationBuffer extends AbstractBuffer implements Buffer {

	/** Instance of Log to be used by this class */
	private static final Logger log = Logger.getLogger(ApplicationBuffer.class);

	/** Setting IDs that are included as part of this buffer */
	private static final SettingId[] INTERESTED_SETTINGS =
		new SettingId[] {
		SettingId.PROCESS_STATE, SettingId.SERVICE_STATE,
		SettingId.APPLICATION_INSTALLED
		};

	/** Stores an instance of {@link ApplicationProvider} used to interact with
	 * applications on this machine.
	 */
	private final ApplicationProvider applicationProvider;

	/** @See Information on the constructor for this class - subclass
	 * of {@link AbstractBuffer}.
	 */
	public ApplicationBuffer(ApplicationProvider applicationProvider) {
		// With a null provider, DISABLED leaves the include set empty, so BufferManagerImpl never
		// routes a call here that would use the null provider.
		super(applicationProvider != null ? INTERESTED_SETTINGS : DISABLED);
		this.applicationProvider = applicationProvider;
	}

	/**
	 * @See {@link Buffer#setSystemValue(Setting, SettingValue)}.
	 */
	public boolean setSystemValue(Setting setting, SettingValue value)
			throws InvalidValueException {
		SettingId settingId = setting.getSettingId();
		log.info(getClass().getSimpleName() + " will set value for " +
				settingId + " to " + value.getValue() + "/" + value.getAdditionalValue());

		// Nothing is installed or removed for this ID; the write is simply reported as successful.
		if (settingId == SettingId.APPLICATION_INSTALLED) {
			return true;
		}
		else if (settingId == SettingId.PROCESS_STATE) {
			// A parsed state of 1 launches the named process; any other number, such as 0, kills
			// it.
			int processState = XmlUtil.getStringAsInt(value.getValue(), 1);
			String processName = value.getAdditionalValue();
			if (processState == 1) {
				applicationProvider.launchApplication(processName);
			}
			else {
				applicationProvider.killApplication(processName);
			}
		}
		else if (settingId == SettingId.SERVICE_STATE) {
			// The parsed number is passed to the provider unchanged, so what each state number
			// means is decided by the provider.
			int serviceState = XmlUtil.getStringAsInt(value.getValue(), 1);
			String serviceName = value.getAdditionalValue();
			applicationProvider.setServiceState(serviceName, serviceState);
		}
		else {
			// Through the manager this branch is not reached for other IDs, because isIncluded
			// filters them first; a direct caller gets an unchecked exception instead of false.
			throw new RuntimeException("Unsupported setting " + settingId);
		}
		return true;
	}

	/**
	 * @See {@link Buffer#getSystemValue(Setting, boolean)}
	 */
	public SettingValue getSystemValue(Setting setting, boolean enforce) {
		SettingValue value = new SettingValue();
		SettingId settingId = setting.getSettingId();
		log.debug("Will read value for " + settingId + ".");

		if (settingId == SettingId.APPLICATION_INSTALLED) {
			String appName = "";
			// For an install setting, the uninstall registry title is tried first; a null or empty
			// title falls back to the name in the required value.
			if (setting.getInstall().getIsInstall()) {
				appName = setting.getInstall().getUninstallRegistryTitle();
			}
			if (appName == null || appName.length() == 0) {
				appName = setting.getRequiredValue().getAdditionalValue();
			}
			boolean isInstalled = applicationProvider.isApplicationInstalled(appName);
			// For example, if the application is not found as installed but getProcessCount
			// returns 2, it is still reported as "1".
			if (!isInstalled) {
				// Treat a running process of that name as installed.
				int processCount = 0;
				try {
					processCount = applicationProvider.getProcessCount(appName);
				}
				catch (Exception e) {
					// A failed process count leaves the count at 0, so the application stays
					// reported as not installed.
					log.error("Error occurred while determinging process count for '" + appName + "'.", e);
				}
				if (processCount > 0) {
					isInstalled = true;
				}
			}
			value.setValue(isInstalled ? "1" : "0");
			// The required value's name is echoed back rather than appName, so the result names
			// the same thing the requirement does.
			value.setAdditionalValue(setting.getRequiredValue().getAdditionalValue());
		}
		else if (settingId == SettingId.PROCESS_STATE) {
			String processName = setting.getRequiredValue().getAdditionalValue();
			int processCount = 0;
			try {
				processCount = applicationProvider.getProcessCount(processName);
			}
			catch (Exception e) {
				// A lookup failure leaves the count at 0, so the process reads as not running
				// ("0").
				log.error("Error occurred while determining process count for '" + processName + "'.", e);
			}
			value.setValue(processCount > 0 ? "1" : "0");
			value.setAdditionalValue(processName);
		}
		else if (settingId == SettingId.SERVICE_STATE) {
			String serviceName = setting.getRequiredValue().getAdditionalValue();
			// There is no try here, so an exception from the provider propagates to the caller;
			// this differs from the process branches.
			int serviceState = applicationProvider.getServiceState(serviceName);
			// The state number becomes a decimal string, so 4 becomes "4".
			value.setValue(serviceState + "");
			value.setAdditionalValue(serviceName);
		}
		else {
			throw new RuntimeException("Unsupported setting " + settingId);
		}
		log.info("Read value for " + settingId + " as '" + value.getValue() + "' and '" +
				value.getAdditionalValue() + "'.");
		return value;
	}

	/*
	 * @See {@link com.telsavan.assess.buffer.Buffer#refresh(com.telsavan.common.util.SelectionHandler, com.telsavan.assess.pojo.Setting[])}
	 */
	public void refresh(SelectionHandler handler, Setting[] settings) {
		// The settings array is ignored; the provider refreshes as a whole.
		applicationProvider.refresh();
	}

	/*
	 * @See com.telsavan.assess.buffer.Buffer#commit(com.telsavan.common.util.SelectionHandler)
	 */
	public void commit(SelectionHandler handler) throws Exception {
	}

	/**
	 * @See {@link Object#toString()}
	 */
	@Override
	public String toString() {
		return Util.createToString(getClass());
	}
}
