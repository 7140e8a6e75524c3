package com.telsavan.gui.component;

import com.telsavan.gui.util.GuiConstants;
import com.telsavan.gui.util.XpcFocusTraversalPolicy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Stack;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

/**
 * The work area shows a heading and exactly one form at a time, plus a stack of forms hidden by
 * overlayForm.
 */
public class XpcCenterPanel extends JPanel
{
	public static final long serialVersionUID = 1L;
	
	private final JRootPane cls_RootPane;
	private final XpcFocusTraversalPolicy cls_FocusPolicy;
	
	private final JPanel cls_Inner;
	private final XpcHeadingPanel cls_HeadingPanel;
	/**
	 * The most recently overlaid form is on top and is restored first.
	 */
	private final Stack<JPanel> cls_OverlaidForms = new Stack<JPanel>();
	private final JPanel cls_DisplayForm = new JPanel();

	public XpcCenterPanel( final Component cls_MasterForm, final JRootPane cls_RootPane, final XpcFocusTraversalPolicy cls_FocusPolicy )
	{
		this.cls_RootPane = cls_RootPane;
		this.cls_FocusPolicy = cls_FocusPolicy;
		
		setLayout( new BorderLayout() );
		
		cls_Inner = new JPanel();
		cls_Inner.setBackground( GuiConstants.COLOR_WORKAREA );
		
		add( cls_Inner, BorderLayout.CENTER );
		
		cls_Inner.setBorder( new LineBorder( GuiConstants.COLOR_WORKAREA_BORDER ) );
		
		cls_Inner.setLayout( new BorderLayout() );
		
		cls_DisplayForm.setLayout( new BorderLayout() );
		cls_DisplayForm.setOpaque( false );
		// 18 px side insets and 5 px at the bottom around the displayed form.
		cls_DisplayForm.setBorder( new MatteBorder( 0, 18, 5, 18, ( Color ) null ) );
		
		cls_HeadingPanel = new XpcHeadingPanel( "" );
		cls_HeadingPanel.setBorder( new MatteBorder( 0, 18, 0, 18, ( Color ) null ) );
		
		cls_Inner.add( cls_HeadingPanel, BorderLayout.NORTH );
		cls_Inner.add( cls_DisplayForm, BorderLayout.CENTER );

		final JPanel panel = new JPanel();
		panel.setBackground( GuiConstants.COLOR_WORKAREA );
		
		// Starting with a blank panel means the display area always has one child after
		// construction.
		setForm( null, panel );
	}
	
	
	/**
	 * <p>Navigates to a new form</p>
	 * 
	 * @param s_title The heading to show, or null to keep the current one
	 * @param cls_NewForm The form to display
	 */
	public void setForm( final String s_title, final JPanel cls_NewForm )
	{
		// A null title keeps the current heading.
		if( s_title != null )
			cls_HeadingPanel.setHeading( s_title );
		
		// The policy is cleared before the new form fills it, so no components from the previous
		// form remain in the traversal.
		cls_FocusPolicy.clear();
		
		if( cls_NewForm instanceof XpcForm )
			( ( XpcForm ) cls_NewForm).populateFocusTraversal( cls_FocusPolicy );
		
		cls_DisplayForm.removeAll();
		cls_DisplayForm.add( cls_NewForm, BorderLayout.CENTER );
		cls_DisplayForm.repaint();

		// Focus is requested only after the form is added, since focus can only go to a component
		// in the displayed hierarchy.
		if( cls_NewForm instanceof XpcForm )
		{
			( ( XpcForm ) cls_NewForm).doFocus();
			
			// With no root pane, no default button is set.
			if( cls_RootPane != null )
				cls_RootPane.setDefaultButton( ((XpcForm) cls_NewForm).getDefaultButton() );
		}
		
		cls_DisplayForm.revalidate();
	}
	
	
	/**
	 * <p>Allows a form to be placed "on top of" the currently displayed form.</p>
	 * <p>If you call removeOverlayForm the previous form will be put back into position.</p>
	 * 
	 * @param cls_NewForm The form to navigate to
	 */
	public void overlayForm( final JPanel cls_NewForm )
	{
		// The displayed component is pushed as a JPanel, so any other type there fails the cast.
		if( cls_DisplayForm.getComponentCount() > 0 )
			cls_OverlaidForms.push( ( JPanel ) cls_DisplayForm.getComponent( 0 ) );
		
		setForm( null, cls_NewForm );
	}
	
	
	/**
	 * <p>Removes the overlay form, and then shows the panel that was overlaid.</p>
	 * <p>The last overlaid panel is the first one displayed.</p>
	 */
	public void removeOverlayForm()
	{
		// An empty stack makes this a no-op.
		if( cls_OverlaidForms.size() > 0 )
		{
			final JPanel cls_Form = cls_OverlaidForms.pop();
			
			if( cls_Form != null )
				setForm( null, cls_Form );
			else
				setForm( null, null );
		}
	}
	
	
	/**
	 * <p>Passes key released events on to the displayed XpcForm</p>
	 */
	public void keyReleased( final KeyEvent e )
	{
		// Events are forwarded only when the displayed child is an XpcForm; otherwise they are
		// ignored.
		if( cls_DisplayForm.getComponentCount() > 0 && cls_DisplayForm.getComponent( 0 ) instanceof XpcForm )
			( ( XpcForm ) cls_DisplayForm.getComponent( 0 ) ).keyPressed( e );
	}


	/**
	 * <p>Sets the title in the title bar</p>
	 * 
	 * @param s_Title The title to show
	 */
	public void setTitle( final String s_Title )
	{
		cls_HeadingPanel.setHeading( s_Title );
	}
}
