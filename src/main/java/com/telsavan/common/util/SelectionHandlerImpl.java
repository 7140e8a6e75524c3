/*
 * Keeps a per-instance map from AbstractDataType keys to values. Each write is type-checked and
 * compared with the current value, and only a real change is stored and passed to every registered
 * listener on the calling thread. Values under keys listed as secret are masked in log lines and
 * in print output. reset clears every key not listed as non-reset, going through setObject so
 * listeners see each value become null. getXml wraps the non-null entries in a SNAPSHOT element
 * built by XmlUtil.
 */
package com.telsavan.common.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * <p>
 * The SelectionHandler is a class used to manage a collection of key-value pairs representing a selection.
 * The key-value pairs are stored in a HashMap with the keys being the <code>AbstractDataType</code> objects and the
 * values being <code>Object</code> objects.
 * </p>
 * 
 * <p>
 * Objects may register as SelectionListeners to the SelectionHandler so that they are notified when the selections are
 * changed.
 * </p>
 */
public class SelectionHandlerImpl implements SelectionHandler {
	private static final Logger log = Logger.getLogger(SelectionHandlerImpl.class);
	/**
	 * Class-wide counter that gives each instance its own id for toString: the first instance gets
	 * 1, the next 2.
	 */
	private static long NEXT_ID = 1;

	private final HashMap<AbstractDataType, Object> cls_Map = new HashMap<AbstractDataType, Object>();
	private final ArrayList<SelectionListener> cls_Listeners = new ArrayList<SelectionListener>();
	private final long cls_Id;
	private final AbstractDataType[] cls_NonResetKeys;
	private final AbstractDataType[] cls_SecretKeys;
	
	/**
	 * Remembers the last read message per key, so repeated identical reads log at debug level and
	 * only a changed value logs at info.
	 */
	private HashMap<AbstractDataType, String> cls_LastGetMessages = new HashMap<AbstractDataType, String>();

	private static final String SNAPSHOT_ELEMENT = "SNAPSHOT";
		
	/**
	 * Default SelectionHandler constructor
	 */
	public SelectionHandlerImpl() {
		this(null, null);
	}
	
	/**
	 * Either array may be null, which means no keys of that kind. The arrays are kept by reference
	 * and are searched linearly on each check.
	 */
	public SelectionHandlerImpl(AbstractDataType[] nonResetKeys, AbstractDataType secretKeys[]) {
		super();
		cls_Id = NEXT_ID++;
		cls_NonResetKeys = nonResetKeys;
		cls_SecretKeys = secretKeys;
	}

	public void setObject(AbstractDataType key, Object value) {
		// A null value passes, meaning clear. A non-null value must be an instance of the key's
		// storage class, otherwise the call returns without storing or notifying.
		if (value != null && !key.getStorageDataClass().isInstance(value)) {
			log.warn("Not setting object because data is null or invalid.  Data: " + (isSecret(key) ? "**PRIVATE**" : value));
			return;
		}
		
		Object oldValue = getObject(key);
		boolean isDifferent;
		// Equality uses equals, so writing Integer 5 over a stored Integer 5 changes nothing and
		// fires no listener.
		if (oldValue == null && value == null)
			isDifferent = false;
		else if (oldValue == null && value != null)
			isDifferent = true;
		else if (oldValue != null && value == null)
			isDifferent = true;
		else if (oldValue.equals(value))
			isDifferent = false;
		else
			isDifferent = true;

		if (isDifferent) {
			String message = "Setting '" + key + "' to '" + (isSecret(key) ? "**PRIVATE**" : value) + "'."; 
			log.info(message);
			// The map is updated before listeners run, so a listener calling getObject sees the
			// new value. A null is stored as an entry, so the key stays in the key set.
			cls_Map.put(key, value);
			// The size is read on every pass, so a listener added during a callback is also called
			// in the same round.
			for (int i = 0; i < cls_Listeners.size(); i++) {
				cls_Listeners.get(i).selectionUpdated(key, value, oldValue);
			}
		}
	}

	public Object getObject(AbstractDataType key) {
		// Returns null both for a key never set and for a key whose stored value is null.
		Object value = cls_Map.get(key); 
		if (value != null) {
			String message = "Getting '" + key + "' as '" + (isSecret(key) ? "**PRIVATE**" : value) + "'."; 
			if (!message.equals(cls_LastGetMessages.get(key)))
				log.info(message);
			else
				log.debug(message);
			cls_LastGetMessages.put(key, message);
		}
		return value;		
	}

	public void addListener(SelectionListener listener) {
		cls_Listeners.add(listener);
	}

	public String print() {
		StringBuffer buffer = new StringBuffer();
		if (cls_Map != null && cls_Map.keySet() != null) {
			Object[] keys = cls_Map.keySet().toArray();
			for (int i = 0; keys != null && i < keys.length; i++) {
				// Null-valued keys are skipped. Reading through getObject also writes the read log
				// lines.
				if (getObject((AbstractDataType) keys[i]) != null) {
					if (isSecret((AbstractDataType) keys[i])) 
						buffer.append(keys[i] + " = **PRIVATE**\n");
					else
						buffer.append(keys[i] + " = " + getObject((AbstractDataType) keys[i]) + "\n");
				}
			}
		}
		return buffer.toString();
	}

	private boolean isSecret(AbstractDataType key) {
		if (cls_SecretKeys != null)
			for (int i = 0; i < cls_SecretKeys.length; i++)
				if (key.equals(cls_SecretKeys[i]))
					return true;
		return false;
	}

	private boolean isResetable(AbstractDataType key) {
		if (cls_NonResetKeys != null)
			for (int i = 0; i < cls_NonResetKeys.length; i++)
				if (key.equals(cls_NonResetKeys[i]))
					return false;
		return true;
	}

	public void reset() {
		log.info("All selections are being reset.");
		// The keys are copied first because the loop removes entries, and removing during
		// iteration over the live key set would throw ConcurrentModificationException.
		Object[] keys = cls_Map.keySet().toArray();
		for (int i = 0; i < keys.length; i++)
			if (isResetable((AbstractDataType) keys[i])) {
				// Setting null first hands listeners the old value. The remove then drops the
				// leftover null entry, so reset keys disappear from the map.
				setObject((AbstractDataType) keys[i], null);
				cls_Map.remove((AbstractDataType) keys[i]);
			}
	}
	
	public String getXml() {
		StringBuffer buffer = new StringBuffer();
		AbstractDataType[] keys = new AbstractDataType[cls_Map.size()];
		cls_Map.keySet().toArray(keys);
		for (int i = 0; i < keys.length; i++) {
			Object data = cls_Map.get(keys[i]);
			if (data != null) {
				buffer.append(XmlUtil.createElementOpen(keys[i].name()));
				// Xmlable values write their own XML; any other value is written as its toString
				// text followed by a newline.
				if (data instanceof Xmlable)
					buffer.append(((Xmlable) data).getXml());
				else
					buffer.append(data.toString() + '\n');
				buffer.append(XmlUtil.createElementClose(keys[i].name()));
			}
		}
		// With no non-null entries, an isolated SNAPSHOT element is returned instead of an empty
		// open and close pair.
		if (buffer.length() > 0)
			return XmlUtil.createElementOpen(SNAPSHOT_ELEMENT) + buffer.toString() + XmlUtil.createElementClose(SNAPSHOT_ELEMENT);
		else
			return XmlUtil.createElementIsolated(SNAPSHOT_ELEMENT);
		
	}

	
	/**
	 * Identifies the instance by its counter id only, without listing the stored values.
	 */
	public String toString() {
		return "[SelectionHandler id=" + cls_Id + "]";
	}
}
