package com.telsavan.common.os.mac.common.network.networksetup;

/** Contains information regarding the IPv6 settings that are set on the current Network Service.
 */
public class Ipv6Behavior {

	/**
	 * The types of IPv6 DHCP behavior 
	 */
	public enum Ipv6Type {
	    
		/**
		 * DbValue does not follow declaration order: MANUAL is "2" and AUTOMATIC is "1". Command
		 * holds the option text used for this type.
		 */
		OFF("Off", "-setv6off", "0"),
		MANUAL("Manual", "-setv6manual", "2"),
		AUTOMATIC("Automatic", "-setv6automatic", "1");
        
		public final String Label;
		public final String Command;
		public final String DbValue;
		
        Ipv6Type(String label, String command, String dbValue) {
            Label = label;
            Command = command;
            DbValue = dbValue;
        }
        
        /**
         * Exact, case-sensitive label match. Null or unknown text yields OFF.
         */
        public static Ipv6Type parse(String s) {
            for (int i = 0; i < values().length; i++) {
                if (values()[i].Label.equals(s)) {
                    return values()[i];
                }
            }
            
            return OFF;
        }
        
        /**
         * Unknown or null database values also yield OFF.
         */
        public static Ipv6Type getByDbValue(String s) {
        	for (int i = 0; i < values().length; i++) {
        		if (values()[i].DbValue.equals(s)) {
        			return values()[i];
        		}
        	}
		
        	return OFF;
        }
	}
	
	/** Creates an IPv6 behavior of "OFF" */
	public final static Ipv6Behavior OFF = new Ipv6Behavior(Ipv6Type.OFF, "", "", "");

    /** Creates an IPv6 behavior of "AUTOMATIC" */
    public final static Ipv6Behavior AUTOMATICALLY = new Ipv6Behavior(Ipv6Type.AUTOMATIC, "", "", "");

	/**
	 * The type is fixed at construction. Only the address, router and prefix length can change
	 * afterwards.
	 */
	private final Ipv6Type ipv6Type;
	private String ipv6Address;
	private String ipv6Router;
	private String ipv6PrefixLength;
		
	/**
	 * @param ipv6Type the type of IPv6 behavior to set.
	 * @see Ipv6Type
	 */
	public Ipv6Behavior(Ipv6Type ipv6Type) {
		this(ipv6Type, "", "", "");
	}
	
	/**
	 * This is private, so callers start from a type with empty strings and fill in the other
	 * values through the setters.
	 */
	private Ipv6Behavior(Ipv6Type ipv6Type, String ipv6Address, String ipv6Router, String ipv6PrefixLength) {
		this.ipv6Type = ipv6Type;
		this.ipv6Address = ipv6Address; 
		this.ipv6Router = ipv6Router;
		this.ipv6PrefixLength = ipv6PrefixLength;
	}
		
	//--------------------------------------------------------------------------------------------
	// IPv6 Types
	//--------------------------------------------------------------------------------------------
	/**
	 * Whether or not this is a {@link Ipv6Type#OFF} type
	 * @return true if this IPv6 setting is of type {@link Ipv6Type#OFF}.  This is the default IPv6 
	 * setting type.
	 */
	public boolean isOff() {
		return Ipv6Type.OFF.equals(this.ipv6Type);
	}
	
	/**
	 * Whether or not this is a {@link Ipv6Type#MANUAL} type
	 * @return true if this IPv6 setting is of type {@link Ipv6Type#MANUAL}.
	 */
	public boolean isManual() {
		return Ipv6Type.MANUAL.equals(this.ipv6Type);
	}
	
	/** Whether or not this is a {@link Ipv6Type#AUTOMATIC} type
	 * @return true if this IPv6 setting is of type {@link Ipv6Type#AUTOMATIC}.
	 */
	public boolean isAutomatic() {
		return Ipv6Type.AUTOMATIC.equals(this.ipv6Type);
	}
	
	/** The current type of IPv6 behavior that is set on the current setting.
	 * @return the current IPv6 behavior.
	 */
	public Ipv6Type getIpv6Type() {
		return ipv6Type;
	}
	
	//--------------------------------------------------------------------------------------------
	// IPv6 Address Settings
	//--------------------------------------------------------------------------------------------
	/** Set the IP address of the current IPv6 device.
	 * @param ipv6Address The IPv6 address to set for the current device.
	 */
	public void setIpv6Address(String ipv6Address) {
		this.ipv6Address = ipv6Address;
	}
	
	
	/** IPv6 Address that is used by the current IPv6 behavior setting.
	 * @return the IPv6 Address associated with the current setting for the IPv6 behavior.
	 */
	public String getIpv6Address() {
		return ipv6Address;
	}
	
	//--------------------------------------------------------------------------------------------
	// Router Settings
	//--------------------------------------------------------------------------------------------
	/** Set the IPv6 Router address for the current device.
	 * @param router The IP address of the IPv6 Router that will be set for the current device. 
	 */
	public void setIpv6Router(String router) {
		this.ipv6Router = router;
	}
	
	/**
	 * The IPv6 router used by the current IPv6 behavior setting.
	 * @return the IPv6 router values that is currently associated with the IPv6 behavior setting.
	 */
	public String getIpv6Router() {
		return ipv6Router;
	}

	//--------------------------------------------------------------------------------------------
	// Prefix Length Settings
	//--------------------------------------------------------------------------------------------
	/** Set the IPv6 Prefix Length for the current device.
	 * @param prefixLength The IPv6 Prefix Length to associate with the IPv6 behavior.
	 */
	public void setIpv6PrefixLength(String prefixLength) {
		this.ipv6PrefixLength = prefixLength;
	}

	/**
	 * Prefix Length that is used used by the current device that designates how the IP number is used
	 * for routing. 
	 * @return the Prefix Length that is currently associated with the IPv6 behavior.
	 */
	public String getIpv6PrefixLength() {
		// The prefix length is kept as text, for example "64", and is never checked as a number.
		return ipv6PrefixLength;
	}

	//--------------------------------------------------------------------------------------------
	// Overrides
	//--------------------------------------------------------------------------------------------
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof Ipv6Behavior) {
			// All four fields must be equal, compared as exact strings, so equivalent addresses
			// written differently do not match.
			return ((Ipv6Behavior)obj).getIpv6Type().equals(this.getIpv6Type())
				&& ((Ipv6Behavior)obj).getIpv6Address().equals(this.getIpv6Address())
				&& ((Ipv6Behavior)obj).getIpv6Router().equals(this.getIpv6Router())
				&& ((Ipv6Behavior)obj).getIpv6PrefixLength().equals(this.getIpv6PrefixLength());
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
	    StringBuilder builder = new StringBuilder();
	    // Only the type is shown, so two objects that are unequal by equals can print alike.
	    builder.append("[Ipv6Behavior type='").append(getIpv6Type()).append("']");
	    return builder.toString();
	}
}
