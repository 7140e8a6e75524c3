/*
 * Wraps a single setting for the notification raised before that setting is changed; toString
 * prints a fixed tag without the setting.
 */
package com.telsavan.app.xpc.workflow.block.request;

import com.telsavan.assess.pojo.Setting;
import com.telsavan.common.dispatch.DispatchRequest;

public class NotifyBeforeFixRequest implements DispatchRequest {

    private final Setting setting;

    public NotifyBeforeFixRequest(Setting setting) {
        this.setting = setting;
    }

    public Setting getSetting() {
        return this.setting;
    }

    @Override
    public String toString() {
        return "[NotifyBeforeFixRequest]";
    }
}
