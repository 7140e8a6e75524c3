package com.telsavan.gui.component;

import static org.junit.Assert.assertEquals;

import javax.swing.JPanel;

import org.junit.Test;

public class XpcTabsTest {

    @Test
    public void tabsNamedAtConstructionAreShownBeforeThePanelIsAdded() {
        XpcTabs tabs = new XpcTabs(new JPanel(), new String[] { "Network", "Connect" });
        assertEquals(2, tabs.getVisibleTabCount());
        assertEquals(0, tabs.getSelectedTab());
    }
}
