/*
 * Splits text holding several records, each introduced by the marker "[RECORD]: ", into an array
 * of WmiRecord objects. These can be read by index or rendered as text or XML.
 */
package com.telsavan.common.os.windows.util;

import com.telsavan.common.util.XmlUtil;

public class WmiRecords {
	private WmiRecord[] records;
	
	public WmiRecords() {
		this.records = new WmiRecord[0];
	}
	
	public WmiRecords(String text) {
		this.records = new WmiRecord[0];
		parse(text);
	}
	
	public int getCount() {
		return records.length;
	}
	
	public WmiRecord getRecord(int index) {
		// Out-of-range indexes give null.
		WmiRecord retval = null;
		if (index >= 0 && index < records.length) {
			retval = records[index];
		}
		return retval;
	}
	
	public void parse(String cimString) {
		String[] buf = null;
		// Doubling backslashes keeps "C:\Temp" literal after Properties unescapes it.
		String cimStringDoubled = cimString.replace("\\", "\\\\");
		if (cimStringDoubled != null && cimStringDoubled.length() > 0) {
			// Text before the first marker is dropped. "x[RECORD]: a=1\n[RECORD]: b=2" splits into
			// three pieces and yields two records, and input without a marker yields none.
			buf = cimStringDoubled.split("\\[RECORD]: ");
			if (buf.length > 1) {
				records = new WmiRecord[buf.length-1];
				for (int i=1; i<buf.length; i++) {
					records[i-1] = new WmiRecord(buf[i]);
				}
			}
			else {
				records = new WmiRecord[0];
			}
		}
		else {
			records = new WmiRecord[0];
		}
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<getCount(); i++) {
			buf.append("[RECORD: " + i + "]\n");
			buf.append(getRecord(i).toString());
		}
		return buf.toString();
	}
	
	public String toXml(String containerName, String elementName) {
		StringBuffer buf = new StringBuffer();
		buf.append(XmlUtil.createElementOpen(containerName));
		for (int i=0; i<getCount(); i++) {
			buf.append(getRecord(i).toXml(elementName));
		}
		buf.append(XmlUtil.createElementClose(containerName));
		return buf.toString();
	}
}
