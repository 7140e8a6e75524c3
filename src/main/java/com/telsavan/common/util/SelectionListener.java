package com.telsavan.common.util;

/**
 * <p>
 * The selection listener registers with the selection handler. When a value is set on the selection handler, this class
 * is notified of the change in value.
 * </p>
 * <p>
 * The implementing class of the selection listener must be thread-safe.
 * </p>
 */
public interface SelectionListener {
	/**
	 * This method is triggered when a key-value pair changes within the selection handler.
	 * 
	 * @param key the data key.
	 * @param newValue the new value
	 * @param oldValue the old value
	 */
	public void selectionUpdated(AbstractDataType key, Object newValue, Object oldValue);
}
