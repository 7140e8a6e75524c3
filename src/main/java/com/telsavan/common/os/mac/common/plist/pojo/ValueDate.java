package com.telsavan.common.os.mac.common.plist.pojo;

import com.telsavan.common.util.XmlUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Plist date stored as milliseconds since the epoch and converted to and from text such as
 * yyyy-MM-dd'T'HH:mm:ss'Z'. Parsing and formatting use one shared formatter fixed to UTC, and each
 * use locks on it.
 */
public class ValueDate implements PairValue
{
	/**
	 * SimpleDateFormat is not thread-safe, so every use of this shared instance is wrapped in
	 * synchronized; the Z is a literal, which is why the UTC zone is set in the static block.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	
	static
	{
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	public static final String ELEMENT = "date";
	
	/**
	 * Defaults to 0, the epoch, when the no-argument constructor is used.
	 */
	private long cls_Millis;
	
	public ValueDate()
	{
	}
	
	public ValueDate(long lgnMillis)
	{
		setTimestamp(lgnMillis);
	}
	
	public ValueDate(String strDate)
	{
		setString(strDate);
	}
	
	public void setTimestamp(long lgnMillis)
	{
		cls_Millis = lgnMillis;
	}
	
	public long getTimestamp()
	{
		return cls_Millis;
	}
	
	public void setString(String strDate)
	{
		try
		{
			synchronized (DATE_FORMAT)
			{
				// Text that does not fit the pattern raises ParseException, and the timestamp
				// becomes 0 instead of the error reaching the caller.
				setTimestamp(DATE_FORMAT.parse(strDate).getTime());
			}
		}
		catch (ParseException ex)
		{
			setTimestamp(0);
		}
	}
	
	public String getString()
	{
		return formatDate(getTimestamp());
	}
	
	@Override
	public String getXml(String strTabs)
	{
		// The date text is built from the timestamp, so any parsed input is rewritten in the
		// formatter's own layout.
		return strTabs + XmlUtil.createElement(ELEMENT, getString(), true);
	}
	
	@Override
	public String toString()
	{
		return getString();
	}

	@Override
	public PairValue clone()
	{
		return new ValueDate(getTimestamp());
	}
	
	/**
	 * Static, so a timestamp can be formatted without creating a ValueDate; it locks the same
	 * formatter as setString.
	 */
	public static final String formatDate(long lgnTimestamp)
	{
		synchronized (DATE_FORMAT)
		{
			return DATE_FORMAT.format(new Date(lgnTimestamp));
		}
	}
}
