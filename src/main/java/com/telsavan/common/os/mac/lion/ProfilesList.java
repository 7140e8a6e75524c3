/*
 * Collects profile identifiers from text lines of the form "...: profileIdentifier: <id>", so
 * callers can count them or test whether a given identifier is present.
 */
package com.telsavan.common.os.mac.lion;

import java.util.Vector;

import org.apache.log4j.Logger;

public class ProfilesList {
    private static final Logger log = 
            Logger.getLogger(ProfilesList.class);
    
    private Vector<String> profileIds;
    
    public ProfilesList(String[] lines) {
        profileIds = new Vector<String>();
                
        log.debug("Will parse profile list:");
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                // The identifier is the text after the last ": ", so "attribute:
                // profileIdentifier: corp.wifi" yields "corp.wifi"; empty values are skipped and
                // duplicates are kept.
                if (lines[i].matches(".*: profileIdentifier: .*")) {
                    int index = lines[i].lastIndexOf(": ");
                    String profileId = lines[i].substring(index + 2);
                    if (profileId.length() > 0) {
                        log.debug("    - Found: " + profileId);
                        profileIds.add(profileId);
                    }
                }
            }
        }
    }
    
    public int getProfileIdCount() {
        return this.profileIds.size();
    }
    
    public boolean contains(String profileId) {
        return this.profileIds.contains(profileId);
    }
}
