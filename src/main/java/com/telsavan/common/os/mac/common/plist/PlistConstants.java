/*
 * Holds the table that maps each plist XML tag to the helper ParseManager uses to build Plist
 * objects, along with three readers. The two file readers copy the file to a temp file, convert
 * the copy to XML with plutil, and read it back. One parses the text and the other returns it raw.
 * readPlist(String) skips the copy and convert steps, so its input must already be XML.
 */
package com.telsavan.common.os.mac.common.plist;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.common.plist.parse.DictHelper;
import com.telsavan.common.os.mac.common.plist.parse.PlistHelper;
import com.telsavan.common.os.mac.common.plist.parse.ValueArrayHelper;
import com.telsavan.common.os.mac.common.plist.parse.ValueDataHelper;
import com.telsavan.common.os.mac.common.plist.parse.ValueDateHelper;
import com.telsavan.common.os.mac.common.plist.parse.ValueFalseHelper;
import com.telsavan.common.os.mac.common.plist.parse.ValueIntegerHelper;
import com.telsavan.common.os.mac.common.plist.parse.ValueRealHelper;
import com.telsavan.common.os.mac.common.plist.parse.ValueStringHelper;
import com.telsavan.common.os.mac.common.plist.parse.ValueTrueHelper;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.parse.ElementAssignment;
import com.telsavan.common.parse.InvalidXmlException;
import com.telsavan.common.parse.ParseManager;
import com.telsavan.common.util.FileHandler;

import java.io.File;
import java.io.IOException;

public class PlistConstants {
	public static final String INDENT = "\t";
	
	/**
	 * ParseManager receives this whole table in each reader, so a new plist tag type needs an
	 * entry here.
	 */
	public static final ElementAssignment[] PLIST_ELEMENTS = new ElementAssignment[] {
		new ElementAssignment("plist", new PlistHelper()),
		new ElementAssignment("dict", new DictHelper()),
		new ElementAssignment("array", new ValueArrayHelper()),
		new ElementAssignment("false", new ValueFalseHelper()),
		new ElementAssignment("true", new ValueTrueHelper()),
		new ElementAssignment("data", new ValueDataHelper()),
		new ElementAssignment("integer", new ValueIntegerHelper()),
		new ElementAssignment("real", new ValueRealHelper()),
		new ElementAssignment("string", new ValueStringHelper()),
		new ElementAssignment("date", new ValueDateHelper())
	};
	
	public static final Plist readPlist(CommandHandler cmdHandler, FileHandler fileHandler, File file)
			throws IOException, InvalidXmlException {
		// createTempFile gives a unique name, so calls running at the same time do not share a
		// file.
		File tmp = File.createTempFile("xpc_", ".plist");
		// To protect the original file, make a temp copy
		cmdHandler.executeCommand(new String[] {"cp", file.getAbsolutePath(), tmp.getAbsolutePath()}).waitFor();
		// Convert the copy to XML format so it can be parsed
		cmdHandler.executeCommand(new String[] {"plutil", "-convert", "xml1", tmp.getAbsolutePath()}).waitFor();
		// The exit codes of cp and plutil are not checked. waitFor only keeps the steps in order,
		// so a failed step shows up as a read or parse error.
		Plist plist;
		try {
			String data = fileHandler.readFile(tmp);
			
			plist = (Plist)(new ParseManager(PLIST_ELEMENTS).parse(data));
		} finally {
			if (!tmp.delete()) {
				tmp.deleteOnExit();
			}
		}
		
		return plist;
	}
	
	/**
	 * Runs the same copy and convert steps as readPlist but returns the XML text without parsing
	 * it.
	 */
	public static final String readRawPlist(CommandHandler cmdHandler, FileHandler fileHandler, File file)
			throws IOException, InvalidXmlException {
		File tmp = File.createTempFile("xpc_", ".plist");
		// To protect the original file, make a temp copy
		cmdHandler.executeCommand(new String[] {"cp", file.getAbsolutePath(), tmp.getAbsolutePath()}).waitFor();
		// Convert the copy to XML format so it can be read as text
		cmdHandler.executeCommand(new String[] {"plutil", "-convert", "xml1", tmp.getAbsolutePath()}).waitFor();
		String data;
		try {
			data = fileHandler.readFile(tmp);
		} finally {
			if (!tmp.delete()) {
				tmp.deleteOnExit();
			}
		}
		
		return data;
	}
	
	/**
	 * Parses text that is already XML, with no file or command steps.
	 */
	public static final Plist readPlist(String data) throws IOException, InvalidXmlException {
		Plist plist = (Plist)(new ParseManager(PLIST_ELEMENTS).parse(data));
		return plist;
	}
}
