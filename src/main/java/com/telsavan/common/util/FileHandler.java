/*
 * Declares existence checks and whole-file string reads and writes; FileUtil implements it.
 */
package com.telsavan.common.util;

import java.io.File;
import java.io.IOException;

public interface FileHandler {
	public boolean exists(File f);
	public String readFile(File f) throws IOException;
	public void writeFile(File f, String contents) throws IOException;
}
