/*
 * Wraps a parsed Internet Connect preferences plist with typed get and set methods for a few keys.
 * These are the 802.1X flag, the collapse-window flag, the service ID, the selected profile inside
 * the last configuration info dictionary, and the main window frame. Each accessor looks up its
 * key and checks the value's type. When the key is missing or has the wrong type, getters return a
 * default and setters do nothing. Setters record changes in a dirty flag that
 * InternetConnect.write checks before writing. A plist must be set before any accessor is used,
 * because each accessor calls getDict on it.
 */
package com.telsavan.common.os.mac.tiger.network.internetconnect;

import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.PairValue;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.common.plist.pojo.ValueBoolean;
import com.telsavan.common.os.mac.common.plist.pojo.ValueString;
import com.telsavan.common.util.Util;

public class InternetConnectPlist {

    private static final String KEY_8021X = "802.1X";
    private static final String KEY_COLLAPSE_WINDOWS = "CollapseWindow";
    private static final String KEY_LAST_CONFIGURATION_INFO = "Last Configuration Info";
    /**
     * The same literal serves as a key in the nested dictionary here and as a ServiceID value
     * below; the two uses are independent.
     */
    private static final String KEY_SELECTED_8021X_PROFILE = "-2";
    private static final String KEY_SERVICE_ID = "ServiceID";
    private static final String KEY_NSWINDOWS_FRAME_INTERNET_CONNECT_MAIN_WINDOW = "NSWindow Frame Internet Connect Main Window";
    private static final String SERVICE_ID_8021X = "-2";

    private Plist plist;
    /**
     * Set by any setter that changes a value and cleared by setPlist. It can also be forced
     * through setIsDirty.
     */
    private boolean dirty;

    public InternetConnectPlist() {
        this.plist = null;
        this.dirty = false;
    }

    public Plist getPlist() {
        return this.plist;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setIsDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Clears the wrapped plist and the dirty flag, so a new plist must be set before any accessor
     * is used.
     */
    public void load() {
        setPlist(null);
    }

    /**
     * Replacing the plist clears the dirty flag, so edits to the previous plist no longer count as
     * pending.
     */
    public void setPlist(Plist plist) {
        this.plist = plist;
        this.dirty = false;
    }

    /**
     * Returns an empty string when the nested dictionary or the profile entry is missing or not a
     * string.
     */
    public String getSelected8021xProfile() {
        ValueString value = getPairValueForSelected8021xProfile();
        if (value != null) {
            return value.getValue();
        } else {
            return "";
        }
    }

    /**
     * Updates only an existing entry. If Last Configuration Info or its profile entry is missing,
     * nothing is added and dirty stays false. When the entry exists, a null profileId throws on
     * equals.
     */
    public void setSelected8021xProfile(String profileId) {
        ValueString value = getPairValueForSelected8021xProfile();
        if (value != null) {
            if (!profileId.equals(value.getValue())) {
                value.setValue(profileId);
                this.dirty = true;
            }
        }
    }

    /**
     * Two-level lookup: the Last Configuration Info value must be a Dict, and inside it the
     * profile key must hold a ValueString.
     */
    private ValueString getPairValueForSelected8021xProfile() {
        PairValue keyValue = this.plist.getDict().getKeyValue(InternetConnectPlist.KEY_LAST_CONFIGURATION_INFO);
        if (keyValue != null && keyValue instanceof Dict) {
            Dict dict = (Dict)keyValue;
            keyValue = dict.getKeyValue(KEY_SELECTED_8021X_PROFILE);
            if (keyValue != null && keyValue instanceof ValueString) {
                return (ValueString)keyValue;
            }
        }

        return null;
    }

    /**
     * Returns true when the key is missing or does not hold a boolean.
     */
    public boolean get8021X() {
        ValueBoolean value = getPairValueFor8021X();
        if (value != null) {
            return value.getValue();
        } else {
            return true;
        }
    }

    /**
     * Writes only when the value differs, so setting the same value leaves a clean plist clean.
     */
    public void set8021X(boolean enabled) {
        ValueBoolean value = getPairValueFor8021X();
        if (value != null) {
            if (enabled != value.getValue()) {
                value.setValue(enabled);
                this.dirty = true;
            }
        }
    }

    private ValueBoolean getPairValueFor8021X() {
        PairValue keyValue = this.plist.getDict().getKeyValue(KEY_8021X);
        if (keyValue != null && keyValue instanceof ValueBoolean) {
            return (ValueBoolean)keyValue;
        }

        return null;
    }

    /**
     * Like get8021X, returns true when the key is missing or does not hold a boolean.
     */
    public boolean getCollapseWindow() {
        ValueBoolean value = getPairValueForCollapseWindows();
        if (value != null) {
            return value.getValue();
        } else {
            return true;
        }
    }

    public void setCollapseWindow(boolean collapse) {
        ValueBoolean value = getPairValueForCollapseWindows();
        if (value != null) {
            if (collapse != value.getValue()) {
                value.setValue(collapse);
                this.dirty = true;
            }
        }
    }

    private ValueBoolean getPairValueForCollapseWindows() {
        PairValue keyValue = this.plist.getDict().getKeyValue(KEY_COLLAPSE_WINDOWS);
        if (keyValue != null && keyValue instanceof ValueBoolean) {
            return (ValueBoolean)keyValue;
        }

        return null;
    }

    /**
     * False when ServiceID is missing, because getServiceId then returns null.
     */
    public boolean isServiceId8021x() {
        return SERVICE_ID_8021X.equals(getServiceId());
    }

    public void setServiceIdTo8021x() {
        setServiceId(SERVICE_ID_8021X);
    }

    /**
     * Returns null, not an empty string, when the key is missing or does not hold a string.
     */
    public String getServiceId() {
        ValueString value = getPairValueForServiceId();
        if (value != null) {
            return value.getValue();
        } else {
            return null;
        }
    }

    /**
     * Updates only an existing ServiceID string. A null serviceId throws on equals when that
     * string exists.
     */
    public void setServiceId(String serviceId) {
        ValueString value = getPairValueForServiceId();
        if (value != null) {
            if (!serviceId.equals(value.getValue())) {
                value.setValue(serviceId);
                this.dirty = true;
            }
        }
    }

    private ValueString getPairValueForServiceId() {
        PairValue keyValue = this.plist.getDict().getKeyValue(KEY_SERVICE_ID);
        if (keyValue != null && keyValue instanceof ValueString) {
            return (ValueString)keyValue;
        }

        return null;
    }

    /**
     * The window frame is stored as space-separated numbers. When there are at least three parts,
     * the first two are replaced with x and y. Example: "10 20 400 300" with x 725 and y 368
     * becomes "725 368 400 300". The plist is marked dirty whenever the key holds a string, even
     * when the text does not change.
     */
    public void setLocation(int x, int y) {
        PairValue keyValue = this.plist.getDict().getKeyValue(KEY_NSWINDOWS_FRAME_INTERNET_CONNECT_MAIN_WINDOW);
        if (keyValue != null && keyValue instanceof ValueString) {
            ValueString value = (ValueString)keyValue;
            String[] data = value.getString().split(" ");
            if (data.length > 2) {
                data[0] = "" + x;
                data[1] = "" + y;
            }

            String rebuiltValue = Util.join(data, ' ');
            value.setString(rebuiltValue);
            this.dirty = true;
        }
    }
}
