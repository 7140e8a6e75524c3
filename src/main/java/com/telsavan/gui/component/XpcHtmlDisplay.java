/*
 * A read-only, transparent HTML pane that accumulates messages. setMessage replaces the stored
 * markup and appendMessage adds a styled div to it; both push the whole message, wrapped in html
 * tags, through setText. The font field remembers the last font given, so later appends without a
 * font reuse it. setText retries with fallbacks so that an exception from the Swing HTML parser
 * does not escape to callers.
 */
package com.telsavan.gui.component;

import com.telsavan.gui.util.GuiConstants;

import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.log4j.Logger;

public class XpcHtmlDisplay extends JEditorPane {
	public static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(XpcHtmlDisplay.class);
	
	/**
	 * Raw accumulated markup without the outer html tags that wrapIfNecessary adds;
	 * XpcHtmlPanel.checkSize reads it to estimate the height.
	 */
	private String message = "";
	private Font font = GuiConstants.FONT_ARIAL_11_PLAIN;
	
	public XpcHtmlDisplay(HyperlinkListener listener) {
		super("text/html","");
		
		addHyperlinkListener(listener);
		setBorder( null );
		setEditable(false);
		setOpaque(false);
	}
	
	public void setFont(Font font) {
		super.setFont(font);
		this.font = font;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
		this.setText( wrapIfNecessary(message) );
	}
	
	public void appendMessage(String text) {
		appendMessage(text,font);
	}
	
	public void appendMessage(String text, Font fontToUse) {
		// Setting the font here makes it the default for later appendMessage(text) calls.
		setFont(fontToUse);
		// Empty text adds nothing, but the pane is still re-rendered.
		if ( text.length() > 0 ) {
			String div = GuiConstants.getFontAsStyle(fontToUse)+text+"</font>";
			String htmlText = "<div>"+div+"</div>";
			message += htmlText;
		}
		this.setText( wrapIfNecessary(message) );
	}
	
	private static final String wrapIfNecessary(String input) {
		if ( input == null ) { return ""; }
		
		// Tags are matched ignoring case, so input that already starts with <HTML> is left alone;
		// for example "<div>x</div>" becomes "<html><div>x</div></html>".
		if ( ! input.toLowerCase().startsWith("<html>") ) {
			input = "<html>" + input;
		}
		if ( ! input.toLowerCase().endsWith("</html>") ) {
			input += "</html>";
		}
		
		return input;
	}
	
	public void setText( String text )
	{
		try {
			super.setText(text);
		} catch ( Exception e ) {
			// Intermittent JDK bug hit.  Try and get around it.
			log.info("Java bug with nullPtr hit.  Will try to work-around.");
			
			// Creating a parser delegator initializes the HTML parser before retrying
			new ParserDelegator();
			try {
				super.setText(text);
			} catch (Exception e2) {
				log.info("Workaround didn't work.  Will try non-html.",e2);
				if ( text != null )
				{
					// The third attempt strips only the lowercase outer tags, which are the ones
					// wrapIfNecessary adds.
					text = text.replace("<html>", "").replace("</html>", "");
				}
				try { 
					super.setText(text);
				} catch (Exception e3) {
					log.error("A null ptr exception was thrown by JEditorPane while setting text: \n"+text+"\n\n", e3);
					
					try {
						// As a last resort the pane is emptied.
						super.setText("");
					} catch (Exception e4) {
						// Not much else  we can do.  Silently fail.
					}
				}
			}
		}
	}
	
}
