/*
 * Ordered collection of ProcessDetail entries, built through addProcess, with case-insensitive
 * lookups by original or executable name. Each lookup scans every entry and returns a new array,
 * which is empty rather than null when nothing matches.
 */
package com.telsavan.common.os.windows.util;

import java.util.ArrayList;
import java.util.Vector;

public class ProcessDetails 
{

	private final Vector<ProcessDetail> processes;
	
	public ProcessDetails()
	{
		this.processes = new Vector<ProcessDetail>();
	}
	
	public int getProcessCount()
	{
		return this.processes.size();
	}
	
	public ProcessDetail getProcess(int index)
	{
		return this.processes.get(index);
	}
	
	public void addProcess(long pid, String exePath, String originalName)
	{
		ProcessDetail pd = new ProcessDetail(pid, exePath, originalName);
		this.processes.add(pd);
	}
	
	/**
	 * Stored names are lower-cased, so equalsIgnoreCase matches whatever casing the caller passes;
	 * name must be non-null because it is the receiver.
	 */
	public ProcessDetail[] getProcessesByOriginalName(String name)
	{
		ArrayList<ProcessDetail> al = new ArrayList<ProcessDetail>();
		for (int i=0; i<processes.size(); i++)
		{
			if (name.equalsIgnoreCase(processes.get(i).getOriginalName()))
			{
				al.add(processes.get(i));
			}
		}
		
		ProcessDetail[] pd = new ProcessDetail[al.size()];
		al.toArray(pd); 
		return pd;
	}
	
	/**
	 * Compares only against the file-name part of the path, so "FOO.exe" matches a process at
	 * c:\x\foo.exe.
	 */
	public ProcessDetail[] getProcessesByExeName(String name)
	{
		ArrayList<ProcessDetail> al = new ArrayList<ProcessDetail>();
		for (int i=0; i<processes.size(); i++)
		{
			if (name.equalsIgnoreCase(processes.get(i).getExeName()))
			{
				al.add(processes.get(i));
			}
		}

		
		ProcessDetail[] pd = new ProcessDetail[al.size()];
		al.toArray(pd); 
		return pd;
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Process Details:\n");
		for (int i=0; i<this.processes.size(); i++)
		{
			sb.append(this.processes.get(i).toString() + "\n");
		}
		return sb.toString();
	}
	
}
