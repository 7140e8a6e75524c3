package com.telsavan.assess.os.common;

import com.telsavan.assess.buffer.AbstractBuffer;
import com.telsavan.assess.buffer.Buffer;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings.SettingId;
import com.telsavan.assess.pojo.util.SettingValue;
import com.telsavan.common.util.FileHandler;
import com.telsavan.common.util.InvalidValueException;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.Util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/** Manages reading and writing of files */
public class FileBuffer extends AbstractBuffer implements Buffer {

	/**
	 * Instance of Log to be used by this class.
	 */
	private static final Logger log = Logger.getLogger(FileBuffer.class);

	/** Setting IDs for this buffer */
	private static final SettingId[] INTERESTED_SETTINGS =
		new SettingId[] { SettingId.FILE_CONTENT };

	/** Reference to object that can interact directly with the file system. */
	private final FileHandler fileHandler;

	public FileBuffer(FileHandler fileHandler) {
		// FILE_CONTENT is always included, whether or not fileHandler is null.
		super(INTERESTED_SETTINGS);
		this.fileHandler = fileHandler;
	}

	/**
	 * @See {@link Buffer#setSystemValue(Setting, SettingValue)}
	 */
	public boolean setSystemValue(Setting setting, SettingValue value)
			throws InvalidValueException {

		SettingId settingId = setting.getSettingId();
		log.info(getClass().getSimpleName() + " will set value for " + settingId + " to " +
				value.getValue() + "/" + value.getAdditionalValue());

		if (settingId == SettingId.FILE_CONTENT) {
			// The unenforced value holds the path and the additional value holds the content.
			// Write errors are logged and false is returned. Other IDs are ignored.
			File targetFile = getFile(value.getUnenforcedValue());
			try {
				fileHandler.writeFile(targetFile, value.getAdditionalValue());
				log.debug("Wrote file: " + targetFile.getAbsolutePath());
			}
			catch (IOException ioe) {
				log.warn("Error occurred while writing file " + value.getUnenforcedValue() + ".", ioe);
				return false;
			}
		}
		return true;
	}

	/**
	 * @See {@link Buffer#getSystemValue(Setting, boolean)}
	 */
	public SettingValue getSystemValue(Setting setting, boolean enforce) {
		// A non-null value is returned even for other IDs or a failed read, with the additional
		// value left unset. A manager therefore stops at this buffer for the setting.
		SettingValue value = new SettingValue();
		SettingId settingId = setting.getSettingId();
		log.info("Will read value for " + settingId + ".");

		if (settingId == SettingId.FILE_CONTENT) {
			value.setUnenforcedValue(setting.getUnenforcedValue());
			value.setValue(setting.getValue());
			File targetFile = getFile(setting.getUnenforcedValue());
			try {
				value.setAdditionalValue(fileHandler.readFile(targetFile));
				log.debug("Read file: " + targetFile.getAbsolutePath());
			}
			catch (IOException ioe) {
				log.warn("Error occurred while reading file " + setting.getUnenforcedValue() + ".", ioe);
			}
		}
		log.info("Read value for " + settingId + " as '" + value.getValue() + "' and '" +
				value.getAdditionalValue() + "'.");
		return value;
	}

	/**
	 * @See {@link Buffer#refresh(SelectionHandler, Setting[])}
	 */
	public void refresh(SelectionHandler handler, Setting[] settings) {
	}

	/**
	 * @See {@link Buffer#commit(SelectionHandler)}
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

	/**
	 * Finds the physical location on the file system for the provided path,
	 * resolving a leading ${user.home} or ${root} variable.
	 */
	private File getFile(String filePath) {
		File physicalFile;
		// Only a leading variable is resolved. Any other path is used as given, and a relative one
		// resolves against the working directory. A null path throws.
		if (filePath.startsWith("${user.home}")) {
			String shortenedFilePath = Util.replaceVariable(filePath, "user.home", "");
			physicalFile = new File(System.getProperty("user.home"), shortenedFilePath);
		}
		else if (filePath.startsWith("${root}")) {
			String shortenedFilePath = Util.replaceVariable(filePath, "root", "");
			// The first root reported by the platform is used; on Unix-like systems that is "/".
			// An empty root list throws.
			physicalFile = new File(File.listRoots()[0], shortenedFilePath);
		}
		else {
			physicalFile = new File(filePath);
		}
		return physicalFile;
	}
}
