/*
 * Immutable record of one running process: pid, lower-cased path, lower-cased original name, and
 * the file name taken from that path.
 */
package com.telsavan.common.os.windows.util;

import java.io.File;

public class ProcessDetail 
{
	private final long pid;
	private final String path;
	private final String originalName;
	private final String exeName;
	
	public ProcessDetail(long pid, String exeId, String originalName)
	{
		// A trailing .mui is removed before lower-casing, so "Foo.EXE.MUI" becomes "foo.exe";
		// exeId and originalName must be non-null.
		if (originalName.toLowerCase().endsWith(".mui"))
		{
			originalName = originalName.substring(0, originalName.length() - 4);
		}
		
		this.pid = pid;
		this.path = exeId.toLowerCase();
		this.originalName = originalName.toLowerCase();
		this.exeName = (new File(this.path)).getName();
	}

	
	public long getPid() 
	{
		return pid;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public String getOriginalName() 
	{
		return originalName;
	}
	
	public String getExeName() 
	{
		return exeName;
	}
	
	public String toString() 
	{
		return "[Process pid=" + getPid() + " Exe=" + getExeName() + " Orig=" + getOriginalName() + "]";
	}
	
}
