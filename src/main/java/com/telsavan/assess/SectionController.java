/*
 * Walks a profile's sections one at a time, reading each setting's system value through a
 * BufferManager, optionally writing required values back and committing them, and reporting the
 * settings still incorrect. The profile is fetched from the SelectionHandler on every use, so it
 * follows whichever profile is currently selected. init must run first to load current values,
 * record originals and set the starting index. Each process call may then auto-fix the current
 * section, re-read it, and advance past acceptable sections until one fails or the sections run
 * out. In revert mode the walk runs from the last section to the first, and required values become
 * the recorded originals.
 */
package com.telsavan.assess;

import com.telsavan.assess.buffer.BufferManager;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.pojo.Section;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.util.SettingValue;
import com.telsavan.assess.util.Modifications;
import com.telsavan.common.util.InvalidValueException;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.SpecializedException;
import com.telsavan.common.util.Util;
import com.telsavan.workflow.common.WorkflowConstants;

import java.awt.Color;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SectionController {

	private final static Logger log = Logger.getLogger(SectionController.class);
	private final BufferManager bufferManager;
	private final SelectionHandler selectionHandler;
	/**
	 * When true, sections are walked from last to first and each setting's required value is
	 * replaced by its original value in init.
	 */
	private final boolean forRevert;
	/**
	 * Index of the section being worked on; after the walk steps off an end it holds -1 or the
	 * section count.
	 */
	private int currentSectionIndex = 0;
	/**
	 * Stays true until the first process call finishes; that call skips re-reading because init
	 * has just loaded every section.
	 */
	private boolean isFirstRun = true;
	
	/*
	 * Constructors
	 */
	
	public SectionController(SelectionHandler selectionHandler, BufferManager bufferManager, Profile profile, boolean forRevert) {
		// The profile argument is not stored; getProfile reads the selected profile from the
		// selection handler each time.
		this.selectionHandler = selectionHandler;
		this.bufferManager = bufferManager;
		this.forRevert = forRevert;
	}
	
	/*
	 * Getters
	 */
	
	public boolean isForRevert() {
		return forRevert;
	}
	
	/*
	 * Methods
	 */
	
	public void init() {
		/*
		 * Load all of the values for use in processing.
		 */
		log.info("SectionController.init()");
		Profile profile = getProfile();
		// Reads every section's system values into each setting's current value first, because
		// both copy loops below depend on them.
		for (int i=0;i<profile.getSectionCount();i++) {
			refreshSection(i, "initialize");
		}
		/*
		 * If this is for a revert, start at the last section instead
		 * of the first section.
		 */
		log.debug("SectionController for revert? "+forRevert);
		if (forRevert) {
			// Revert example: with 4 sections the walk starts at index 3 and gotoNextSection
			// counts down toward 0.
			currentSectionIndex = profile.getSectionCount() - 1;
			log.debug("For revert, will start at section "+currentSectionIndex);
			log.debug("Will copy originals to required...");
			for (int i=0;i<profile.getSectionCount();i++) {
				Section section = profile.getSection(i);
				for (int j=0;j<section.getSettingCount();j++) {
					Setting setting = section.getSetting(j);
					// The recorded original becomes the value that repair aims for, so fixing a
					// setting moves it back to where it started.
					setting.setRequiredValue(setting.getRuntime().getOriginalValue().clone());
					// The two labels are swapped so the text shown for incorrect and repaired
					// settings fits a move back toward the original.
					String reveredIncorrect = setting.getLabelWhenIncorrect();
					setting.setLabelWhenIncorrect(setting.getLabelWhenRepaired());
					setting.setLabelWhenRepaired(reveredIncorrect);
					setting.setIsRequired(false);
				}
			}
		}
		/*
		 * Copy the current value to the original value, unless the
		 * original value has been overridden.
		 */
		log.debug("Will copy current to originals...");
		for (int i=0;i<profile.getSectionCount();i++) {
			Section section = profile.getSection(i);
			for (int j=0;j<section.getSettingCount();j++) {
				Setting setting = section.getSetting(j);
				// This runs after the revert loop on purpose: required values were taken from the
				// originals before the originals are overwritten here with current values, unless
				// an override keeps the original fixed.
				if (!setting.getRuntime().getIsOriginalValueOverridden()) {
					setting.getRuntime().setOriginalValue(setting.getRuntime().getCurrentValue().clone());
				}
			}
		}
	}
	
	public Setting[] process(boolean autoFix, Setting[] settings) throws SpecializedException {
		log.info("SectionController will process section "+currentSectionIndex+" with autoFix "+autoFix);
		// Auto-fix runs before the re-read so the refreshed values reflect what was just written
		// and committed; a value error is only logged and processing continues.
		if (autoFix) {
			try {
				log.debug("Requesting that section "+currentSectionIndex+" be auto fixed.");
				fixSection(currentSectionIndex, settings);
			} catch (InvalidValueException e) {
				log.error("Error occurred fixing setting in section "+currentSectionIndex+".", e);
			}
		}
		// The first call skips the re-read because init has just loaded all sections.
		if (!isFirstRun) {
			refreshSection(currentSectionIndex, "process("+autoFix+")");
		}
		Setting[] incorrect = null;
		// Moves currentSectionIndex past acceptable sections; only after the first call does it
		// re-read each section it enters.
		if (gotoIncorrectSection(!isFirstRun)) {
			// No issues
			incorrect = null;
		} else {
			// Had issues.
			incorrect = getIncorrectSettings(currentSectionIndex);
			// Each reported setting has its notification count raised once per process call in
			// which it is returned.
			for (int i=0;i<incorrect.length;i++) {
				incorrect[i].getRuntime().incrementIncorrectNotificationCount();
			}
		}
		isFirstRun = false;
		// null when every remaining section passed; otherwise an array that can be empty, because
		// acceptability is judged by color while this list uses isCurrentValueCorrect.
		return incorrect;
	}
	
	public Modifications getModifications() {
		Profile profile = getProfile();
		Modifications modifications = new Modifications();
		Section section;
		Setting setting;
		ArrayList<Setting> settingList;
		Setting[] settings;
		// Adds one entry per section in section order, even for a section with no changes, holding
		// the settings whose runtime reports they are no longer at the original value.
		for (int i_sections=0;i_sections<profile.getSectionCount();i_sections++) {
			section = profile.getSection(i_sections);
			settingList = new ArrayList<>();
			for (int i_settings=0;i_settings<section.getSettingCount();i_settings++) {
				setting = section.getSetting(i_settings);
				if (!setting.getRuntime().getIsOriginalValue()) {
					settingList.add(setting);
				}
			}
			settings = new Setting[settingList.size()];
			settingList.toArray(settings);
			modifications.addSection(settings);
		}
		return modifications;
	}

	/*
	 * Move
	 */
	
	/**
	 * <p>
	 * Will move to the next section.  If the section passes
	 * (no red or yellow settings), it will continue this process
	 * until it hits an error (or the end of the sections).
	 * </p>
	 * <p>
	 * If this is the last section, will return <code>true</code>
	 * since it is acceptable.
	 * </p>
	 * <p>
	 * If the current section is NOT acceptable, will return
	 * <code>false</code> since it does not satisfy the requirements.
	 * </p>
	 */
	private boolean gotoIncorrectSection(boolean refresh) {
		// Will start with the current section, move past the acceptable ones,
		// and then stop at the first unacceptable one (or the last one).
		Profile profile = getProfile();
		if (profile == null || profile.getSectionCount() <= currentSectionIndex) {
			// Past the end of the sections, nothing left to report.
			return true;
		} else {
			if (isSectionAcceptable(currentSectionIndex)) {
				log.debug("Section "+currentSectionIndex+" is acceptable.");
				// Example: sections 0 and 1 pass and 2 fails; starting at 0 the recursion advances
				// to 2 and returns false, leaving the index at 2. Stepping off either end returns
				// true instead.
				if (gotoNextSection(refresh)) {
					return gotoIncorrectSection(refresh);
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
	}
	
	/**
	 * <p>
	 * Will move to the next section.  
	 * </p>
	 */
	private boolean gotoNextSection(boolean refresh) {
		log.debug("Will move to next section.");
		if (forRevert) {
			currentSectionIndex --;
		} else {
			currentSectionIndex ++;
		}
		int size = getProfile().getSectionCount();
		// The index is changed before the bounds check, so after walking off an end it stays at -1
		// or at the section count.
		if (size <= currentSectionIndex) {
			return false;
		} else if (currentSectionIndex < 0) {
			return false;
		} else {
			// Re-reads only when asked, because the first process pass relies on the values init
			// loaded.
			if (refresh) {
				refreshSection(currentSectionIndex, "Move To Section "+currentSectionIndex);
			}			
			return true;
		}
	}
	
	/*
	 * Section
	 */
	
	private void refreshSection(int sectionIndex, String reason) {
		log.info("Will refresh section "+sectionIndex+" from "+reason);
		log.info("Profile: "+getProfile());
		if (getProfile() != null) {
			log.info("Section "+sectionIndex+": "+getProfile().getSection(sectionIndex));
			Setting[] settings = getProfile().getSection(sectionIndex).getSettings();
			// The buffer is refreshed for the whole section first; each setting's current value is
			// then taken from it, with the revert flag passed into the lookup.
			this.bufferManager.refresh(this.selectionHandler, settings);
			for (int i=0;i<settings.length;i++) {
				SettingValue value = bufferManager.getSystemValue(settings[i], forRevert);
				settings[i].getRuntime().setCurrentValue(value);
			}
		} else {
			log.info("Received request to refresh section "+sectionIndex+" but profile is null.");
		}
	}
	
	private Setting[] getIncorrectSettings(int sectionIndex) {
		Setting[] settings = getProfile().getSection(sectionIndex).getSettings();
		ArrayList<Setting> issues = new ArrayList<>();
		boolean isCorrect = true;
		// Keeps section order and returns an empty array, not null, when every setting is correct.
		for (int i=0;i<settings.length;i++) {
			isCorrect = settings[i].getRuntime().isCurrentValueCorrect();
			if (!isCorrect) {
				issues.add(settings[i]);
			}
		}
		Setting[] issuesA = new Setting[issues.size()];
		issues.toArray(issuesA);
		return issuesA;
	}
	
	private boolean isSectionAcceptable(int sectionIndex) {
		Profile profile = getProfile();
		log.debug("Is section "+sectionIndex+" acceptable in profile '"+profile.getName()+"'?");
		Section section = profile.getSection(sectionIndex);
		if (section == null) {
			log.error(" -- Section is null.");
			throw new RuntimeException("Secton "+sectionIndex+" is null. Most likely, the selected profile exists but does not contain any sections. "+profile.getSectionCount()+" - "+profile.getName());
		}
		Setting[] settings = profile.getSection(sectionIndex).getSettings();
		log.debug(" -- Setting count: "+settings.length);
		for (int i=0;i<settings.length;i++) {
			log.debug(" -- Checking "+settings[i].getSettingId());
			Color color = settings[i].getRuntime().getCurrentColor();
			// Red or yellow fails the section; any other color, null included, lets it pass.
			if (Color.RED.equals(color) || Color.yellow.equals(color)) {
				return false;
			}
		}
		return true;
	}
	
	private boolean fixSection(int sectionIndex, Setting[] settings) throws InvalidValueException, SpecializedException {
		log.debug("Will fix section "+sectionIndex);
		boolean shouldCommit = false;
		// Null or empty settings mean the whole section is to be fixed.
		if (settings == null || settings.length <= 0) {
			settings = getProfile().getSection(sectionIndex).getSettings();
		}
		for (int i=0;i<settings.length;i++) {
			// Only settings that support auto-fix and are not already green get their required
			// value written into the buffer.
			if (settings[i].getCanAutoFix() && !Color.green.equals(settings[i].getRuntime().getCurrentColor())) {
				log.debug(" - Setting "+settings[i].getSettingId()+" is incorrect and supports auto fix.  Will set system value.");
				bufferManager.setSystemValue(settings[i], settings[i].getRequiredValue());
				shouldCommit = true;
			}
		}
		// Commits once, after all writes; a SpecializedException propagates to the caller of
		// process, while any other failure is only logged.
		if (shouldCommit) {
			log.debug("Will commit the changes.");
			try {
				bufferManager.commit(selectionHandler);
			} catch ( SpecializedException e ) {
				throw e;
			} catch (Exception e) {
				log.warn("An error occurred while committing buffer.", e);
			}
		}
		return shouldCommit;
	}

	/*
	 * Object
	 */
	
	@Override
	public String toString() {
		return Util.createToString(getClass());
	}
	
	/*
	 * Selections
	 */
	
	private Profile getProfile() {
		// Read on every call, so a change of selected profile takes effect at once; the result can
		// be null, which refreshSection and gotoIncorrectSection check for.
		return (Profile) this.selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_PROFILE);
	}
}
