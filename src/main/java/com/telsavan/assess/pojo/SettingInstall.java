/*
 * Holds the install and uninstall details of one setting and writes them as XML child elements.
 * Setting keeps one instance and copies it in its own copy constructor. Setting writes the
 * is_install attribute on its setting tag, adding require_reboot only when installing. It then
 * appends the elements returned by getXml here, after the originals block and before help_link.
 */
package com.telsavan.assess.pojo;

import com.telsavan.common.util.XmlUtil;

public class SettingInstall {
	public static final String ATTRIBUTE_IS_INSTALL = "is_install";
	public static final String ATTRIBUTE_REQUIRE_REBOOT = "require_reboot";
	public static final String ELEMENT_INSTALL_TEXT = "install_text";
	public static final String ELEMENT_UNINSTALL_TEXT = "uninstall_text";
	public static final String ELEMENT_UNINSTALL_REGISTRY_TITLE = "uninstall_registry_title";
	public static final String ELEMENT_INSTALL_CAB_NAME = "install_cab_name";
	public static final String ELEMENT_INSTALL_ARGUMENTS = "install_arguments";
	
	public static final boolean DEFAULT_IS_INSTALL = false;

	private boolean isInstall = DEFAULT_IS_INSTALL;
	/**
	 * Starts false because it reuses the same default constant as isInstall.
	 */
	private boolean requireReboot = DEFAULT_IS_INSTALL;
	/**
	 * The five text fields start as empty strings, and each of their setters maps null to "", so
	 * none of them holds null.
	 */
	private String installText = "";
	private String uninstallText = "";
	private String uninstallRegistryTitle = "";
	private String installCabName = "";
	private String installArguments = "";
	
	public SettingInstall () { }
	
	/**
     * Copy constructor
     *
	 * @param install
	 */
	public SettingInstall (SettingInstall install) {
		// Copies every field, with requireReboot read last. A null argument throws
		// NullPointerException. Sharing the source's strings is harmless because Java strings are
		// immutable.
		this.isInstall = install.getIsInstall ();
		this.installText = install.getInstallText ();
		this.uninstallText = install.getUninstallText ();
		this.uninstallRegistryTitle = install.getUninstallRegistryTitle ();
		this.installCabName = install.getInstallCabName ();
		this.installArguments = install.getInstallArguments ();
		this.requireReboot = install.getRequireReboot ();
	}
	
	/**
	 * @return the isInstall
	 */
	public boolean getIsInstall() {
		return isInstall;
	}

	/**
	 * @param isInstall the isInstall to set
	 */
	public void setIsInstall(boolean isInstall) {
		// Turning this on makes getXml here emit the install elements and makes Setting.getXml
		// write the require_reboot attribute.
		this.isInstall = isInstall;
	}

	/**
	 * @return the requireReboot
	 */
	public boolean getRequireReboot() {
		return requireReboot;
	}

	/**
	 * @param requireReboot the requireReboot to set
	 */
	public void setRequireReboot(boolean requireReboot) {
		// Setting.getXml writes this flag only while isInstall is true; otherwise it is kept but
		// not serialized.
		this.requireReboot = requireReboot;
	}

	/**
	 * @return the installText
	 */
	public String getInstallText() {
		return installText;
	}

	/**
	 * @param installText the installText to set
	 */
	public void setInstallText(String installText) {
		this.installText = (installText != null) ? installText : "";
	}

	/**
	 * @return the uninstallText
	 */
	public String getUninstallText() {
		return uninstallText;
	}

	/**
	 * @param uninstallText the uninstallText to set
	 */
	public void setUninstallText(String uninstallText) {
		this.uninstallText = (uninstallText != null) ? uninstallText : "";
	}

	/**
	 * @return the uninstallRegistryTitle
	 */
	public String getUninstallRegistryTitle() {
		return uninstallRegistryTitle;
	}

	/**
	 * @param uninstallRegistryTitle the uninstallRegistryTitle to set
	 */
	public void setUninstallRegistryTitle(String uninstallRegistryTitle) {
		this.uninstallRegistryTitle = (uninstallRegistryTitle != null) ? uninstallRegistryTitle : "";
	}

	/**
	 * @return the installCabName
	 */
	public String getInstallCabName() {
		return installCabName;
	}

	/**
	 * @param installCabName the installCabName to set
	 */
	public void setInstallCabName(String installCabName) {
		this.installCabName = (installCabName != null) ? installCabName : "";
	}

	/**
	 * @return the installArguments
	 */
	public String getInstallArguments() {
		return installArguments;
	}

	/**
	 * @param installArguments the installArguments to set
	 */
	public void setInstallArguments(String installArguments) {
		this.installArguments = (installArguments != null) ? installArguments : "";
	}

	public String getXml () {
		String xml = "";
		// Only an install setting produces output; otherwise the empty string is returned, so the
		// setting's XML gets no install elements.
		if (this.getIsInstall ()) { 
			xml += 
				XmlUtil.createElement (ELEMENT_INSTALL_TEXT, this.getInstallText ()) +
				XmlUtil.createElement (ELEMENT_UNINSTALL_TEXT, this.getUninstallText ()) +
				XmlUtil.createElement (ELEMENT_UNINSTALL_REGISTRY_TITLE, this.getUninstallRegistryTitle ()) +
				XmlUtil.createElement (ELEMENT_INSTALL_CAB_NAME, this.getInstallCabName ()) +
				XmlUtil.createElement (ELEMENT_INSTALL_ARGUMENTS, this.getInstallArguments ());
		}
		return xml;
	}	
}
