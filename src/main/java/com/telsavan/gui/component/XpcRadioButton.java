/*
 * Radio button that joins the given ButtonGroup and shows itself in bold 12 pt while selected and
 * in plain 11 pt otherwise.
 */
package com.telsavan.gui.component;

import com.telsavan.gui.util.GuiConstants;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class XpcRadioButton extends JRadioButton implements ChangeListener {
	public static final long serialVersionUID = 1L;

	public XpcRadioButton(ButtonGroup parent, String label, boolean checkedInitially) {
		super(label);
		
		setOpaque(false);
		parent.add(this);
		setFont(GuiConstants.FONT_ARIAL_11_PLAIN);
		// Listening before the initial setSelected gives a preselected button its bold font, and
		// when the group deselects a sibling, that sibling's change event sets it back to plain.
		addChangeListener(this);
		
		setSelected(checkedInitially);
	}

	@Override
	public void stateChanged(ChangeEvent arg0) {
		if(this.isSelected()) setFont(GuiConstants.FONT_ARIAL_12_BOLD);
		else setFont(GuiConstants.FONT_ARIAL_11_PLAIN);
	}
	
}
