/*
 * Parses a command-line array in the constructor into flags and string values read through
 * getters. Switch tokens set booleans; value tokens such as -name select a numbered slot (1 to 9),
 * so the next non-empty token is stored there, and later unrecognised tokens are joined onto the
 * last filled slot with spaces, so multi-word values need no quoting. Unset values stay empty
 * strings, which the has... methods test.
 */
package com.telsavan.common.util;

public class Arguments
{
  public static final String ARGUMENT_HIDDEN = "-hide";
  public static final String ARGUMENT_UNINSTALL = "-uninstall";
  public static final String ARGUMENT_CONTINUE = "-continue";
  public static final String ARGUMENT_TEMPORARY = "-temp";
  public static final String ARGUMENT_NO_TEMPORARY = "-notemp";
  public static final String ARGUMENT_NETWORK_NAME = "-name";
  public static final String ARGUMENT_NETWORK_SUB_NAME = "-sub";
  public static final String ARGUMENT_NETWORK_URL = "-url";
  public static final String ARGUMENT_NO_REFRESH = "-no_refresh";
  public static final String ARGUMENT_IP_ADDRESS = "-ip";
  public static final String ARGUMENT_INTERFACE_GUID = "-guid";
  public static final String ARGUMENT_REVERT = "-revert";
  public static final String ARGUMENT_SNAPSHOT = "-snapshot";
  public static final String ARGUMENT_USERNAME = "-username";
  public static final String ARGUMENT_PASSWORD = "-password";
  public static final String ARGUMENT_USE_CURRENT_LOCATION = "-use_current_location";

  /**
   * Accepted -continue values; isContinueInstall and isContinueRevert compare the whole stored
   * string against them exactly.
   */
  public static final String CONTINUE_REVERT = "revert";
  public static final String CONTINUE_INSTALL = "install";
	
  private boolean cls_IsHidden = false;
  private boolean cls_IsUninstall = false;
  /**
   * Defaults are empty strings, so the length checks in the has... methods need no null test.
   */
  private String cls_Continue = "";
  /**
   * Temporary is on unless -notemp is given; when both -temp and -notemp appear, the later one
   * wins.
   */
  private boolean cls_IsTemporary = true;
  private boolean cls_IsRevert = false;
  private String cls_NetworkName = "";
  private String cls_NetworkItemName = "";
  private String cls_NetworkUrl = "";
  private boolean cls_NoRefresh = false;
  private String cls_IpAddress = "";
  private String cls_InterfaceGuid = "";
  private String cls_SnapshotName = "";
  private String cls_Username = "";
  private String cls_Password = "";
  private boolean cls_UseCurrentLocation = false;
	
  /** Constructs the object. **/
  public Arguments(String[] _args) {
    // lastValue is the slot that most recently received a value, or -1 before any; nextValue is
    // the slot waiting for the next token, or -1 when none is pending.
    int lastValue = -1;
    int nextValue = -1;
    // Trace for {"-name","My","Net","-hide"}: -name sets nextValue to 1, "My" is stored as the
    // name and lastValue becomes 1, "Net" matches nothing and is appended giving "My Net", and
    // -hide sets the flag. A stray word before any value token reaches setCommandLineValue with
    // -1, which no case matches, so it is dropped.
    for (int i=0; i<_args.length; i++) {
      String last = _args[i];
      if (last.length()>0) {
        // A pending slot takes the next non-empty token verbatim, even one that looks like a
        // switch: "-name -hide" stores "-hide" as the network name.
        if (nextValue>=0) {
          setCommandLineValue(nextValue,last,false);
          // lastValue is not cleared by later switch tokens, so in "-name A -hide B" the B is
          // still appended to the name.
          lastValue = nextValue;
          nextValue = -1;
          }
        else if (ARGUMENT_NETWORK_NAME.equals(last)) nextValue = 1;
        else if (ARGUMENT_NETWORK_SUB_NAME.equals(last)) nextValue = 2;
        else if (ARGUMENT_NETWORK_URL.equals(last)) nextValue = 3;
        else if (ARGUMENT_IP_ADDRESS.equals(last)) nextValue = 4;
        else if (ARGUMENT_INTERFACE_GUID.equals(last)) nextValue = 5;
        else if (ARGUMENT_CONTINUE.equals(last)) nextValue = 6;
        else if (ARGUMENT_SNAPSHOT.equals(last)) nextValue = 7;
        else if (ARGUMENT_USERNAME.equals(last)) nextValue = 8;
        else if (ARGUMENT_PASSWORD.equals(last)) nextValue = 9;
        else if (ARGUMENT_HIDDEN.equals(last)) cls_IsHidden = true;
        else if (ARGUMENT_NO_REFRESH.equals(last)) cls_NoRefresh = true;
        else if (ARGUMENT_USE_CURRENT_LOCATION.equals(last)) cls_UseCurrentLocation = true;
        else if (ARGUMENT_TEMPORARY.equals(last)) setIsTemporary(true);
        else if (ARGUMENT_NO_TEMPORARY.equals(last)) setIsTemporary(false);
        else if (ARGUMENT_REVERT.equals(last)) cls_IsRevert = true;      
        else if (ARGUMENT_UNINSTALL.equals(last)) cls_IsUninstall = true;   
        else setCommandLineValue(lastValue,last,true);           
        }
    	}
	}
	
  public boolean isHidden() { return cls_IsHidden; }
  public boolean isUninstall() { return cls_IsUninstall; }
  
  /** Sets the temporary flag. **/
  public void setIsTemporary(boolean _b) { cls_IsTemporary = _b; }
  
  /** Returns the temporary flag. **/
  public boolean isTemporary() { return cls_IsTemporary; }
  
  /** Returns the revert flag. **/
  public boolean isRevert() { return cls_IsRevert; }

  public String getUsername() { return cls_Username; }
  public String getPassword() { return cls_Password; }
  
  /**
   * Non-empty means a name was given; "-name" as the final token leaves it pending and unset.
   */
  public boolean hasNetworkName() { return cls_NetworkName.length()>0; }
  public String getNetworkName() { return cls_NetworkName; }
  public boolean hasNetworkItemName() { return cls_NetworkItemName.length()>0; }
  public String getNetworkItemName() { return cls_NetworkItemName; }
  public boolean hasNetworkUrl() { return cls_NetworkUrl.length()>0; }
  public String getNetworkUrl() { return cls_NetworkUrl; }
  public boolean getNoRefresh() { return cls_NoRefresh; }
	public boolean getUseCurrentLocation() { return cls_UseCurrentLocation; }
  public String getIpAddress() { return cls_IpAddress; }
  public boolean hasInterfaceGuid() { return cls_InterfaceGuid.length()>0; }
  public String getInterfaceGuid() { return cls_InterfaceGuid; }
  /**
   * True only when the -continue value is exactly install or revert; an appended value such as
   * "install now" matches neither.
   */
  public boolean isContinue() { return isContinueInstall() || isContinueRevert(); }
  public boolean isContinueRevert() { return CONTINUE_REVERT.equals(cls_Continue); }
  public boolean isContinueInstall() { return CONTINUE_INSTALL.equals(cls_Continue); }
  public boolean hasSnapshotName() { return cls_SnapshotName.length()>0; }
  public String getSnapshotName() { return cls_SnapshotName; }
  
  /** Sets a value from the command line arguments. **/
  private void setCommandLineValue(int _which, String _value, boolean _append) {
    // _append true adds a space and the token to the current value; false replaces it, so a
    // repeated -name overwrites the earlier name and its appended words.
    switch (_which) {
      case 1: {
        if (_append) cls_NetworkName+=" "+_value;
        else cls_NetworkName = _value;
        } break;
      case 2: {
        if (_append) cls_NetworkItemName+=" "+_value;
        else cls_NetworkItemName = _value;
        } break;
      case 3: {
        if (_append) cls_NetworkUrl+=" "+_value;
        else cls_NetworkUrl = _value;
        } break;
      case 4: {
        if (_append) cls_IpAddress+=" "+_value;
        else cls_IpAddress = _value;
        } break;
      case 5: {
        if (_append) cls_InterfaceGuid+=" "+_value;
        else cls_InterfaceGuid = _value;
        } break;
      case 6: {
        if (_append) cls_Continue+=" "+_value;
        else cls_Continue = _value;
        } break;
      case 7: {
        if (_append) cls_SnapshotName+=" "+_value;
        else cls_SnapshotName = _value;
        } break;
      case 8: {
        if (_append) cls_Username+=" "+_value;
        else cls_Username = _value;
        } break;
      case 9: {
        if (_append) cls_Password+=" "+_value;
        else cls_Password = _value;
        } break;
      }    	
  	}
  
  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // The text leaves out the username, the password, and the hide, no-refresh and
    // current-location flags.
    return  "[Arguments network_name:="+cls_NetworkName+" network_item="+cls_NetworkItemName+" network_url="+cls_NetworkUrl+" is_temp="+cls_IsTemporary+" is_revert="+cls_IsRevert+" ip="+cls_IpAddress+" guid="+cls_InterfaceGuid+" is_continue="+cls_Continue+" snapshot="+cls_SnapshotName + " is_uninstall=" +cls_IsUninstall;
  }
   
}
