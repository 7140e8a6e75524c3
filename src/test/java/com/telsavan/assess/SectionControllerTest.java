package com.telsavan.assess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telsavan.assess.buffer.BufferManager;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.pojo.Section;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings.SettingId;
import com.telsavan.assess.pojo.util.SettingValue;
import com.telsavan.common.compare.Operator;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.SelectionHandlerImpl;
import com.telsavan.workflow.common.WorkflowConstants.DataType;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SectionControllerTest {

    /** The machine's values, changed only by a commit of what was set before it. */
    private final Map<Setting, String> machine = new HashMap<>();
    private final Map<Setting, String> pending = new HashMap<>();
    private int commits;

    private final BufferManager buffer = new BufferManager() {
        public boolean setSystemValue(Setting setting, SettingValue value) {
            pending.put(setting, value.getValue());
            return true;
        }
        public SettingValue getSystemValue(Setting setting, boolean enforce) {
            return new SettingValue(machine.get(setting), "");
        }
        public void refresh(SelectionHandler handler, Setting[] settings) {
        }
        public void commit(SelectionHandler handler) {
            machine.putAll(pending);
            pending.clear();
            commits++;
        }
        public boolean isIncluded(Setting[] settings) {
            return true;
        }
    };

    private final SelectionHandler selections = new SelectionHandlerImpl();

    private Setting setting(Section section, String required, String onMachine) {
        Setting setting = new Setting(SettingId.TEST, required, "");
        setting.setLabelWhenIncorrect("wrong " + required);
        setting.setLabelWhenRepaired("fixed " + required);
        section.addSetting(setting);
        machine.put(setting, onMachine);
        return setting;
    }

    private SectionController controller(boolean revert, Section... sections) {
        Profile profile = new Profile();
        for (Section s : sections) {
            profile.addSection(s);
        }
        selections.setObject(DataType.SELECTED_PROFILE, profile);
        SectionController controller = new SectionController(selections, buffer, profile, revert);
        controller.init();
        return controller;
    }

    @Test
    public void sectionsAreWalkedToTheFirstWrongOneAndRepairedThere() throws Exception {
        Section s0 = new Section(), s1 = new Section(), s2 = new Section();
        setting(s0, "on", "on");
        Setting off = setting(s1, "on", "off");
        Setting atLeast5 = setting(s1, "5", "7");
        atLeast5.setOperator(Operator.GREATER_THAN_OR_EQUAL_TO);
        Setting optional = setting(s2, "x", "y");
        optional.setIsRequired(false);
        optional.setCanAutoFix(false);
        SectionController controller = controller(false, s0, s1, s2);

        assertArrayEquals(new Setting[] { off }, controller.process(false, null));
        assertEquals(1, off.getRuntime().getIncorrectNotificationCount());

        // the repair sets only what is wrong, commits once, and stops at the optional setting
        assertArrayEquals(new Setting[] { optional }, controller.process(true, null));
        assertEquals("on", machine.get(off));
        assertEquals("7", machine.get(atLeast5));
        assertEquals(1, commits);

        // a setting that cannot be fixed is left alone until the user skips it
        assertArrayEquals(new Setting[] { optional }, controller.process(true, null));
        assertEquals(1, commits);
        optional.getRuntime().setWasSkipped(true);
        assertNull(controller.process(false, null));

        assertArrayEquals(new Setting[0], controller.getModifications().getSection(0));
        assertArrayEquals(new Setting[] { off }, controller.getModifications().getSection(1));
    }

    @Test
    public void revertWalksBackwardsToTheOriginalValues() throws Exception {
        Section s0 = new Section(), s1 = new Section();
        Setting unchanged = setting(s0, "1", "1");
        unchanged.getRuntime().getOriginalValue().setValue("1");
        Setting changed = setting(s1, "on", "on");
        changed.getRuntime().getOriginalValue().setValue("off");
        SectionController controller = controller(true, s0, s1);

        assertEquals("off", changed.getValue());
        assertEquals("fixed on", changed.getLabelWhenIncorrect());
        assertArrayEquals(new Setting[] { changed }, controller.process(false, null));
        assertNull(controller.process(true, null));
        assertEquals("off", machine.get(changed));
        assertEquals("1", machine.get(unchanged));
    }
}
