/*
 * Shows a vertical stack of tab rows built from a fixed pool of MAX_TAB_COUNT XpcTab objects
 * created up front. setTabNames relabels and shows the first rows and hides the rest, and
 * setSelectedTab restyles every row as before, at or after the selection. Only visible rows sit in
 * the content pane, and each visibility change resizes the panel to 32 px per row.
 */
package com.telsavan.gui.component;

import java.awt.Component;
import java.util.Vector;

import javax.swing.BoxLayout;

import org.apache.log4j.Logger;

public class XpcTabs extends XpcFixedPanel {
	public static final long serialVersionUID = 1L;
	
	private static final Logger log = Logger.getLogger(XpcTabs.class);
	
	private static final int MAX_TAB_COUNT = 20, LEFT_PADDING = 0;
	
	private final Vector<XpcTab> tabs = new Vector<XpcTab>();
	private int selectedTab = -1, tabCount = 0;
	private final Component parent;
	
	public XpcTabs(Component parent, String[] tabNames) {
		super(parent.getWidth() - LEFT_PADDING, 32 * tabNames.length, true, false);
		this.parent = parent;
		
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		
		for(int i = 0; i < MAX_TAB_COUNT; i++) {
			XpcTab tab = new XpcTab(parent.getBackground(), "");
			// Pool rows start hidden and outside the content pane, so the first setTabVisible(i,
			// true) is what adds them.
			tab.setVisible(false);
			tabs.add(tab);
		}
		
		setTabNames(tabNames, ((tabNames != null && tabNames.length > 0) ? 0 : -1));
	}
	
	public void setTabNames(String[] tabNames, int selectTab) {
		// More than MAX_TAB_COUNT names makes elementAt throw ArrayIndexOutOfBoundsException.
		tabCount = tabNames.length;
		// A negative selectTab keeps the old selection by caption: if "B" was selected and the new
		// names are {"A", "B", "C"}, selectTab becomes 1. With duplicate names the last match
		// wins, and with no match nothing is selected.
		if(selectTab < 0) {
			String oldSelectedTabCaption = null;
			int oldSelectedTab = getSelectedTab();
			if(oldSelectedTab >= 0) {
				XpcTab tab = tabs.get(oldSelectedTab);
		        if(tab != null) {
					oldSelectedTabCaption = tab.getName();
		        }
			}
			if(oldSelectedTabCaption != null) {
				for(int i = 0; i < tabNames.length; i++) {
					if(oldSelectedTabCaption.equals(tabNames[i])) {
						selectTab = i;
					}
				}
			}
		}
		int i = 0;
		for(; i < tabNames.length; i++) {
			tabs.elementAt(i).setCaption(tabNames[i]);
			setTabVisible(i, true);
		}
		for(; i < tabs.size(); i++) {
			setTabVisible(i, false);
		}
		setSelectedTab(selectTab);
	}

	public int getTabCount() {
		return tabCount;
	}
	
	public int getVisibleTabCount() {
		int count = 0;
		for(int i = 0; i < tabs.size(); i++) {
			if(tabs.elementAt(i).isVisible()) count++;
		}
		return count;
	}
	
	public String getSelectedTabCaption() {
		if(getSelectedTab() < 0) return null;
		return tabs.elementAt(getSelectedTab()).getName();
	}
	
	public int getSelectedTab() {
		return selectedTab;
	}
	
	public void setSelectedTab(String newTabCaption) {
		log.debug("Selected tab set to '" + newTabCaption + "'.");
		int newTabIndex = -1;
		// The first match wins, and rows hidden by setTabNames keep their earlier captions, so
		// they are searched too.
		for(int i = 0; newTabIndex < 0 && i < tabs.size(); i++) {
			if(newTabCaption.equals(tabs.get(i).getName())) newTabIndex = i;
		}
		if(newTabIndex >= 0) setSelectedTab(newTabIndex);
	}
	
	public void setSelectedTab(int newTab) {
		// The range check uses the pool size, not tabCount, and -1 puts every row in the
		// after-selected style.
		if(newTab < 0 || newTab >= tabs.size()) newTab = -1;
		
		if(selectedTab != newTab) {
			selectedTab = newTab;
			
			for(int t = 0; t < tabs.size(); t++) {
				if(t < newTab) tabs.elementAt(t).setStatus(XpcTab.STATUS_BEFORE_SELECTED_TAB);
				else if(t > newTab) tabs.elementAt(t).setStatus(XpcTab.STATUS_AFTER_SELECTED_TAB);
				else tabs.elementAt(t).setStatus(XpcTab.STATUS_IS_SELECTED_TAB);
			}
		}
	}
	
	public void setTabVisible(int tabIndex, boolean visible) {
		setTabVisible(new int[] { tabIndex }, visible);
	}

	public void setTabVisible(int[] tabIndexes, boolean visible) {
		for(int i = 0; i < tabIndexes.length; i++) {
			int tabIndex = tabIndexes[i];
			if(tabIndex >= 0 && tabIndex < tabs.size()) {
				if(tabs.elementAt(tabIndex).isVisible() != visible) {
					log.debug("Will set visible for " + tabIndex + " to " + visible);
					tabs.elementAt(tabIndex).setVisible(visible);
					if(!visible) {
						getContentPane().remove(tabs.elementAt(tabIndex));
					} else {
						// Rebuilding from the pool in index order puts a newly shown row at its
						// own place in the stack rather than at the end.
						getContentPane().removeAll();
						for(int x = 0; x < tabs.size(); x++) {
							if(tabs.elementAt(x).isVisible()) {
								getContentPane().add(tabs.elementAt(x));
							}
						}
					}
					// The height follows the rows actually added, so three visible rows give 96
					// px.
					setFixedSize(parent.getWidth() - LEFT_PADDING, 32 * getContentPane().getComponentCount());
					getContentPane().revalidate();
				}
			}
		}
	}
	
	public boolean isTabVisible(int tabIndex) {
		if(tabIndex >= 0 && tabIndex < tabs.size()) {
			return tabs.elementAt(tabIndex).isVisible();
		} else  {
			return false;
		}
	}
	
}
