/*
 * Registers each enum constant by its id in static per-class tables as the constant is
 * constructed, so subclasses can look one up from an int or a numeric string and fall back to a
 * per-class default. Lookups only find constants whose constructors have already run.
 */
package com.telsavan.common.util;

import java.util.HashMap;

public abstract class AbstractEnum implements CustomEnum {

	private static final HashMap<Class,HashMap<Integer,AbstractEnum>> cls_ClassToEnums = new HashMap<Class,HashMap<Integer,AbstractEnum>>();
	private static final HashMap<Class,AbstractEnum> cls_ClassToDefault = new HashMap<Class,AbstractEnum>();
	
	private final int cls_Id;
	
	protected AbstractEnum(int _id, boolean _isDefault) {
		cls_Id = _id;
		HashMap<Integer,AbstractEnum> val = cls_ClassToEnums.get(getClass());
		if (val==null) {
			val = new HashMap<Integer,AbstractEnum>();
			cls_ClassToEnums.put(getClass(),val);
			}
		// A second constant with the same id in one class replaces the first in the lookup table.
		val.put(new Integer(_id),this);
		// If several constants of a class pass true, the last one constructed becomes the default.
		if (_isDefault) cls_ClassToDefault.put(getClass(),this);
	}
	
	public int getId() { return cls_Id; }
	
	public String toString() { return cls_Id+"";}
	
	public boolean isDefault() {
		Object o = cls_ClassToDefault.get(getClass());
		return (o!=null && o.equals(this));
	}
	
	protected static CustomEnum getDefault(Class _cls) {
		return cls_ClassToDefault.get(_cls);
	}
	
	public static int getDefaultId(Class _cls) { 
		CustomEnum d = getDefault(_cls);
		// -1 means no default has been registered for the class.
		return (d!=null?d.getId():-1);
	}
	
	protected static CustomEnum parseInternal(Class _cls, int _id, CustomEnum _default) {
		HashMap<Integer,AbstractEnum> val = cls_ClassToEnums.get(_cls);
		if (val!=null && val.containsKey(new Integer(_id))) return val.get(new Integer(_id));
		return _default;
	}
	
	protected static CustomEnum parseInternal(Class _cls, String _id) { return parseInternal(_cls,_id,getDefault(_cls)); }

	protected static CustomEnum parseInternal(Class _cls, String _id, CustomEnum _default) {
		// Null, empty or non-numeric text such as "abc" yields the given default rather than an
		// exception.
		if (_id==null || _id.length()==0) return _default;
		try {
			int val = Integer.parseInt(_id);
			return parseInternal(_cls,val,_default);
			}
		catch (NumberFormatException e) { return _default; }
	}
}
