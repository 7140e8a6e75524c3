/*
 * Stacks list items and filler panels top to bottom and tracks one selected index across them.
 * Each item added through addListItem reports clicks back to actionPerformed, which turns the
 * event's action command into an index and passes it to setSelected. moveUp and moveDown use the
 * same path, and setSelected unmarks the old item before marking the new one.
 */
package com.telsavan.gui.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class XpcListPanel extends JPanel implements ActionListener {
	public static final long serialVersionUID = 1L;
	
	public static enum DisplayType {BUTTON_LIST, LINK_LIST};
	
	/**
	 * -1 means nothing is selected, and clear resets to it; setSelected itself never stores a
	 * negative value.
	 */
	private int selectedIndex = -1;
	private JPanel container = new JPanel();
	
	public XpcListPanel(Component parent) {
		setOpaque(false);
		setLayout(new BorderLayout());
		setFocusable(false);
		
		container.setOpaque(false);
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		container.setFocusable(false);
		add(container, BorderLayout.CENTER);
	}

	public int getItemCount() {
		return container.getComponentCount();
	}

	public void clear() {
		container.removeAll();
		selectedIndex = -1;
	}
	
	public void addListItem(XpcListItem radioButton) {
		radioButton.addListener(this);
		container.add((Component)radioButton);
		
		this.validate();
	}

	/**
	 * A filler takes up an index just as an item does but is not an XpcListItem, so setSelected
	 * can point at one without marking anything.
	 */
	public void addFiller() {
		JPanel theFiller = new JPanel(new BorderLayout());
		theFiller.setOpaque(false);
		container.add(theFiller);
		this.validate();
	}
	
	public int getSelected() {
		return selectedIndex;
	}
	
	public void setSelected(int index) {
		// Clamps into range: with three children 5 becomes 2 and -1 becomes 0, and on an empty
		// list the index ends as 0.
		if(index >= container.getComponentCount()) index = container.getComponentCount() - 1;
		if(index < 0) index = 0;
		
		if(selectedIndex != index) {
			if(selectedIndex >= container.getComponentCount()) {
				// the previously selected is out of range, make sure we select 0 in the next step
				selectedIndex = 0;
			}
			
			if(selectedIndex >= 0 && container.getComponent(selectedIndex) instanceof XpcListItem) {
				((XpcListItem)container.getComponent(selectedIndex)).setSelected(false);
			}
			
			if(index >= 0 && index < container.getComponentCount() && container.getComponent(index) instanceof XpcListItem) {
				((XpcListItem)container.getComponent(index)).setSelected(true);
			}
			
			selectedIndex = index;
		}
		
		this.validate();
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// The action command must be a decimal index; anything else makes Integer.valueOf throw
		// NumberFormatException.
		setSelected(Integer.valueOf(arg0.getActionCommand()));
	}

	public void moveUp() {
		setSelected(selectedIndex - 1);
	}
	
	public void moveDown() {
		setSelected(selectedIndex + 1);
	}
	
}
