/*
 * Holds the settings found incorrect and answers three questions about them by scanning the array:
 * whether this counts as a first notification, whether every setting is optional, and whether
 * every setting is auto-fixable.
 */
package com.telsavan.app.xpc.workflow.block.request;

import com.telsavan.assess.pojo.Setting;
import com.telsavan.common.dispatch.DispatchRequest;

public class RepairSectionRequest implements DispatchRequest {

    private final Setting[] incorrectSettings;

    public RepairSectionRequest(Setting[] incorrectSettings) {
        this.incorrectSettings = incorrectSettings;
    }

    public Setting[] getIncorrectSettings() {
        return this.incorrectSettings;
    }

    @Override
    public String toString() {
        return "[RepairSectionRequest]";
    }

    /**
     * Returns false as soon as a setting that is not an install setting has been notified more
     * than twice. A count of 3 ends the scan and a count of 2 does not. Install settings never
     * make the result false.
     */
    public boolean isFirstNotification() {
        for (int i = 0; i < this.incorrectSettings.length; i++) {
            if (!this.incorrectSettings[i].getInstall().getIsInstall() && this.incorrectSettings[i].getRuntime().getIncorrectNotificationCount() > 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty array yields true here and in the other two checks, and a null array throws.
     */
    public boolean isAllOptional() {
        for (int i = 0; i < this.incorrectSettings.length; i++) {
            if (this.incorrectSettings[i].getIsRequired()) {
                return false;
            }
        }
        return true;
    }

    public boolean isAllAutoFix() {
        for (int i = 0; i < this.incorrectSettings.length; i++) {
            if (!this.incorrectSettings[i].getCanAutoFix()) {
                return false;
            }
        }
        return true;
    }
}
