/*
 * Extends JEditorPane so that setText lets no exception escape. Each retry runs only when the
 * previous attempt threw. The last step clears the pane and ignores any further failure.
 */
package com.telsavan.gui.component;

import javax.swing.JEditorPane;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.log4j.Logger;

public class XpcEditorPane extends JEditorPane 
{
	private static final Logger log = Logger.getLogger( XpcEditorPane.class );
	
	public static final long serialVersionUID = 1L; 

	public XpcEditorPane( final String s_ContentType, final String s_InitialText ) 
	{
		super( s_ContentType, s_InitialText );
	}

    @Override
    public void setText( String s_text ) 
    {
    	try
    	{
            super.setText( s_text );
    	}
    	catch(Exception e)
    	{
    		log.info( "Java bug with nullPtr hit.  Will try to work-around." );
    		// A ParserDelegator is created and then discarded before the first retry, so only its
    		// construction counts.
    		new ParserDelegator();
    		
    		try
    		{
        		super.setText( s_text );
    		}
    		catch(Exception ff)
    		{
        		log.info( "Workaround didn't work.  Will try non-html.", ff );
                // The third attempt removes html open and close tags, and skips the removal when
                // the text is null.
                if( s_text != null )
                	s_text = s_text.replace( "<html>", "" );
                if( s_text != null )
                	s_text = s_text.replace( "</html>", "" );
                
        		try
        		{
        			super.setText( s_text );
        		}
        		catch(Exception f)
        		{
					log.error( "A null ptr exception was thrown by JEditorPane while setting text: \n" + s_text + "\n\n", f );
		    		
					try
					{
						super.setText( "" );
					}
					catch(Exception o)
					{
						//-- OH WELL. --
					}
        		}
    		}
		}
    }
}
