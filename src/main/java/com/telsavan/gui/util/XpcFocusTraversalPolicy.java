/*
 * Replaces Swing's layout-based focus order with an explicit cycle. clear() seeds the list with
 * the root, addComponent appends the other components in order, and the next/previous lookups walk
 * that list, falling back to the layout policy for components not in it.
 */
package com.telsavan.gui.util;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.LayoutFocusTraversalPolicy;

public class XpcFocusTraversalPolicy extends LayoutFocusTraversalPolicy
{
	public final static long serialVersionUID = 1;

	/**
	 * Holds the root at index 0 only after clear(); until then it is empty and every lookup falls
	 * back to the superclass.
	 */
	private final Vector<Component> traversalOrder = new Vector<Component>();
	private final Component root;

	public XpcFocusTraversalPolicy(Component root)
	{
		this.root = root;
	}

	public void clear()
	{
		traversalOrder.clear();
		traversalOrder.add(root);
	}

	public void addComponent(Component component)
	{
		traversalOrder.add(component);
	}

	public Component getComponentAfter(Container container, Component component)
	{
		int selectedIndex = traversalOrder.indexOf(component);
		if (selectedIndex < 0)
		{
			if (traversalOrder.size() > 1)
			{
				return traversalOrder.get(1);
			}
			else
			{
				return super.getComponentAfter(container, component);
			}
		}

		// Wrapping skips the root: with [root, a, b], the component after b is a. The root is
		// returned only when it is the only entry.
		if (selectedIndex + 1 >= traversalOrder.size())
		{
			selectedIndex = 0;
		}

		if (selectedIndex + 1 < traversalOrder.size())
		{
			return traversalOrder.elementAt(selectedIndex + 1);
		}
		else if (selectedIndex >= 0)
		{
			return traversalOrder.elementAt(0);
		}
		else
		{
			return null;
		}
	}

	public Component getComponentBefore(Container container,
			Component component)
	{
		int selectedIndex = traversalOrder.indexOf(component);
		if (selectedIndex < 0)
		{
			return super.getComponentBefore(container, component);
		}

		// Index 0 or 1 wraps to the last entry, so with [root, a, b], the component before a or
		// before root is b.
		if (selectedIndex - 1 <= 0)
		{
			selectedIndex = traversalOrder.size();
		}

		return traversalOrder.elementAt(selectedIndex - 1);
	}

}
