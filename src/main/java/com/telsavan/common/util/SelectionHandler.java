package com.telsavan.common.util;

/**
 * <p>
 * Selection handlers are used to store and manage a collection of key-value pairs. The keys are AbstractDataType
 * objects. 
 * @see AbstractDataType
 * </p>
 * <p>
 * The selection handler provides the basic interface for setting and getting objects. A print method outputs the
 * key-value pairs within the selection handler.
 * </p>
 * <p>
 * The selection handler also serves as a signaling mechanism to injected dependencies triggered off change events. The
 * addListener injection mechanism allows others to register on change event. These change events happen whenever the
 * set method changes a value.
 * </p>
 */
public interface SelectionHandler {
	/**
	 * <p>
	 * The setObject method is used to set values within the selection handler. If the new value is the same as the
	 * current value, nothing happens. If the new value is different than the current value, event listeners are called
	 * so that they can react to the new value. The old and new values are sent into the listeners.
	 * </p>
	 * 
	 * @param key the key identifying the information
	 * @param value the value being set
	 */
	public void setObject(AbstractDataType key, Object value);

	/**
	 * The getObject method is used to retrieve a value from the selection handler.
	 * 
	 * @param key the key associated with the data.
	 * @return the data value associated with the data
	 */
	public Object getObject(AbstractDataType key);

	/**
	 * <p>
	 * addListener is used to register objects to the change events. Whenever the setObject method is involved in a
	 * change event, the listener is notified so that it can react to the new value.
	 * </p>
	 * 
	 * @param listener the class to signal when a change event occurs.
	 */
	public void addListener(SelectionListener listener);

	/**
	 * Returns the stored key-value pairs as text.
	 */
	public String print();

	/**
	 * In SelectionHandlerImpl, keys marked as non-reset survive a reset. Each cleared key notifies
	 * the listeners with a null new value.
	 */
	public void reset();

}
