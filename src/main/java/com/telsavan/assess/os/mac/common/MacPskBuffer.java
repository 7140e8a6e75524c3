/*
 * Tracks whether the settings describe a pre-shared-key network and hands the key on to later
 * workflow steps. refresh scans the settings, sets the isPsk flag, registers the key with
 * BanishedWords and stores the flag and key on the selection handler. getSystemValue answers from
 * that flag, so refresh must run first. Nothing is applied to the system.
 */
package com.telsavan.assess.os.mac.common;

import com.telsavan.assess.buffer.AbstractBuffer;
import com.telsavan.assess.buffer.Buffer;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings.SettingId;
import com.telsavan.assess.pojo.util.SettingValue;
import com.telsavan.common.util.BanishedWords;
import com.telsavan.common.util.InvalidValueException;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.workflow.common.WorkflowConstants.DataType;

import org.apache.log4j.Logger;

/**
 * A workflow buffer that reads the pre-shared key settings of the SSID.
 */
public class MacPskBuffer extends AbstractBuffer implements Buffer {
    private static final Logger log = Logger.getLogger(MacPskBuffer.class);    

    /**
     * The same two ids are matched again in refresh and getSystemValue.
     */
    private static final SettingId[] INTERESTED_SETTINGS = { SettingId.MAC_SSID,
            SettingId.MAC_SSID_PSK};

    /**
     * Set only by refresh; until refresh finds a PSK entry, getSystemValue returns null for every
     * setting.
     */
    private boolean isPsk = false;
    
    /**
     * Basic no-arg constructor.
     */
    public MacPskBuffer() {
        super(INTERESTED_SETTINGS);
    }

    public boolean setSystemValue(Setting setting, SettingValue settingValue) throws InvalidValueException {
        // Nothing is applied to the system.
        return true;
    }

    public SettingValue getSystemValue(Setting setting, boolean forceSystem) {
        // When PSK-based, both ids report "1" with the setting's own additional value, so the read
        // value echoes what the setting asks for.
        if(isPsk) {
            SettingValue value = new SettingValue();
            
            SettingId settingId = setting.getSettingId();
            log.info("Will read value for " + settingId + ".");
            if (settingId == SettingId.MAC_SSID) {
                value.setValue("1");
                value.setAdditionalValue(setting.getAdditionalValue());
            } else if(settingId == SettingId.MAC_SSID_PSK){
                value.setValue("1");
                value.setAdditionalValue(setting.getAdditionalValue());
            }
            log.info("Read value for " + settingId + " as '" + value.getValue() + "' and '" + value.getAdditionalValue() + "'.");
            return value;
        } else {
            return null;
        }
    }

    public void commit(SelectionHandler handler) throws Exception {
        // Nothing to commit.
    }

    public void refresh(SelectionHandler selectionHandler, Setting[] settings) {
        log.info("Will refresh.");
        // Reset first so that a profile without a PSK entry clears a flag left by an earlier
        // refresh.
        isPsk = false;
        String desiredSsid = "";
        String psk = "";
        // If an id appears more than once, the last entry's additional value wins.
        for(int i = 0; i < settings.length; i++) {
            if(SettingId.MAC_SSID.equals(settings[i].getSettingId())) {
                desiredSsid = settings[i].getAdditionalValue();
                log.info("Desired ssid name for psk determined to be '" + desiredSsid + "'.");
            } else if(SettingId.MAC_SSID_PSK.equals(settings[i].getSettingId())) {
                log.info("The profile is psk-based.");
                isPsk = true;
                psk = settings[i].getAdditionalValue();
            }
        }
        
        if(isPsk) {
            log.info("Will banish the pre-shared key from the log.");
            // Done before the key is stored on the handler; as the log line states, this keeps the
            // key out of the log under the given label.
            BanishedWords.add(psk, "[PRE-SHARED KEY]");

            selectionHandler.setObject(DataType.DESIRED_SSID_IS_PSK, Boolean.TRUE);
            selectionHandler.setObject(DataType.DESIRED_PSK, psk);
        } else {
            // Explicit FALSE and null replace any key stored by an earlier PSK refresh.
            selectionHandler.setObject(DataType.DESIRED_SSID_IS_PSK, Boolean.FALSE);
            selectionHandler.setObject(DataType.DESIRED_PSK, null);
        }
    }
}
