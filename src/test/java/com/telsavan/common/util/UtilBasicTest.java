package com.telsavan.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

public class UtilBasicTest {

    @Test
    public void everyPlaceholderOfTheKeyGetsTheValueLiterally() {
        assertEquals("copy C:\\Temp\\$1 to C:\\Temp\\$1",
            UtilBasic.replaceVariable("copy ${DIR} to ${DIR}", "DIR", "C:\\Temp\\$1"));
        assertEquals("${AxB}=", UtilBasic.replaceVariable("${AxB}=${A.B}", "A.B", null));
        // in a URL the value is encoded
        assertEquals("?u=j+doe%26co%2Fx%3D%5C%24", UtilBasic.replaceVariable("?u=${U}", "U", "j doe&co/x=\\$", true));
    }

    @Test
    public void aMapReplacesEachOfItsKeysAndTextWithoutPlaceholdersIsLeftAlone() {
        HashMap<String, String> map = new HashMap<>();
        map.put("USER_NAME", "jdoe");
        map.put("SSID", "CampusNet");
        assertEquals("jdoe@CampusNet ${OTHER}", UtilBasic.replaceVariables("${USER_NAME}@${SSID} ${OTHER}", map, false));
        assertEquals("$USER_NAME", UtilBasic.replaceVariables("$USER_NAME", map, false));
        assertNull(UtilBasic.replaceVariables(null, map, false));
        assertEquals("${SSID}", UtilBasic.replaceVariables("${SSID}", null, false));
    }
}
