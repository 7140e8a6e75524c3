package com.telsavan.gui.component;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * <p>The XpcConsoleLogger class writes entries to the console log self-made UI component</p>
 */
public class XpcConsoleLogger extends AppenderSkeleton
{
	/** The text area to write the console entries to */
	private final JTextArea cls_TextArea;
	
	/** The scrolling panel to bubble updates to */
	private final JScrollPane cls_Scroll;
	
	
	/**
	 * <p>Constructs a new instance of XpcConsoleLogger</p>
	 * 
	 * @param cls_TextArea The log component to write updates to
	 * @param cls_Scroll The scrolling component to update when the log component is updated.
	 */
	public XpcConsoleLogger( final JTextArea cls_TextArea, final JScrollPane cls_Scroll )
	{
		this.cls_TextArea = cls_TextArea;
		this.cls_TextArea.setEditable( false );
	
		this.cls_Scroll = cls_Scroll;
	}
	
	
	/**
	 * <p>Clears the log panel</p>
	 */
	public void clear()
	{
		cls_TextArea.setText( "" );
	}
	
	
	/**
	 * <p>Determines if the console tab is visible and if it is, updates it and the scrolling</p>
	 */
	private void handleUpdate()
	{
		// A hidden text area still receives the text but is not scrolled.
		if( cls_TextArea.isVisible() )
		{
			cls_TextArea.invalidate();
			
			// The scroll runs later on the event thread, after the appended text has been laid
			// out, so the maximum includes it.
			SwingUtilities.invokeLater( new Runnable()
			{
				public void run()
				{
					final JScrollBar cls_Scroller = cls_Scroll.getVerticalScrollBar();
					
					cls_Scroller.setValue( cls_Scroller.getMaximum() );
				}
			} );
		}
	}

	
	/**
	 * <p>Always returns true because events are formatted with the appender's layout</p>
	 */
	public boolean requiresLayout()
	{
		// append formats through this.layout, so a layout must be configured on the appender.
		return true;
	}
	
	
	/**
	 * <p>There is nothing to close</p>
	 */
	public void close()
	{
		//-- UNUSED --
	}
	
	
	/**
	 * @param cls_Event Appends an event to the log component
	 */
	public void append( final LoggingEvent cls_Event )
	{
		// Past 50,000 characters the whole log is wiped before appending, which bounds the text
		// area's size.
		if( cls_TextArea.getText().length() > ( 50 * 1000 ) )
			cls_TextArea.setText( "" );
		
		final String s_Message = this.layout.format( cls_Event );
		
		// Messages containing "[CPN~] " are left out of the console and trigger no scroll.
		if( s_Message.contains( "[CPN~] " ) == false )
		{
			cls_TextArea.append( s_Message );
			handleUpdate();
		}
	}
}
