package com.telsavan.assess.util;

import com.telsavan.assess.pojo.Setting;
import com.telsavan.common.util.Util;

import java.util.ArrayList;
import java.util.Vector;

/**
 * <p>This class allows setting changes to be grouped together.</p>
 * 
 * <p>This class allows for changes to be collected in display groups then displayed back to the end user.</p>
 * 
 */
public class Modifications {

	// POJO properties
	private Vector<Setting[]> cls_Sections;

	/**
	 * Creates a new instance of Modifications.
	 */
	public Modifications() {
		cls_Sections = new Vector<Setting[]>();
	}

	/**
	 * Adds a collection of settings that are represented by one display group/section.
	 * 
	 * @param section The array of Setting objects that represent this display group.
	 */
	public void addSection(Setting[] section) {
		// The array is stored by reference. A null section is accepted; print() and getChanges()
		// skip it.
		cls_Sections.add(section);
	}

	/**
	 * Returns the number of display groups maintained by this object.
	 * 
	 * @return The number of display groups maintained by this object.
	 */
	public int getSectionCount() {
		return (cls_Sections.size());
	}

	/**
	 * Returns the indicated section.
	 * 
	 * @param index The 0-based index indicating the section to return.
	 * @return The indicated section.
	 */
	public Setting[] getSection(int index) {
		// Throws ArrayIndexOutOfBoundsException when index is out of range.
		return (cls_Sections.elementAt(index));
	}

	/**
	 * Prints a summary of this object.  The output is intended to be human-
	 * readable.
	 * 
	 * @return A summary of this object.
	 */
	public String print() {
		StringBuffer content = new StringBuffer();
		
		// Display the updates
		for (int i = 0; i < getSectionCount(); i++) {
			Setting[] section = getSection(i);

			if ((section != null) && (section.length > 0)) {
				for (int j = 0; j < section.length; j++) {
					// Each element must be non-null. Every label is followed by a newline.
					content.append(section[j].getLabelWhenRepaired() + '\n');
				}
			}
		}

		// Return the summary
		return (content.toString());
	}

	/**
	 * Returns all of the settings modified.  An empty array is returned if there are 
	 * no settings.
	 * 
	 * @return An array of Setting objects.
	 */
	public Setting[] getChanges() {
		ArrayList<Setting> changes = new ArrayList<Setting>();
		
		for (int i = 0; i < getSectionCount(); i++) {
			Setting[] list = getSection(i);

			if ((list != null) && (list.length > 0)) {
				// Settings are returned in section order. Null elements and duplicates across
				// sections are kept.
				for (int j = 0; j < list.length; j++)
					changes.add(list[j]);
			}
		}
		
		Setting[] ret = new Setting[changes.size()];

		changes.toArray(ret);

		return (ret);
	}

	@Override
	public String toString() {
		// All sections are flattened on every call just to get the count.
		return (Util.createToString(getClass(), "count", getChanges().length));
	}

}
