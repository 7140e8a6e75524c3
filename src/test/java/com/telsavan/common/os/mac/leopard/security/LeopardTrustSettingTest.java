package com.telsavan.common.os.mac.leopard.security;

import static org.junit.Assert.assertEquals;

import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;

import org.junit.Test;

public class LeopardTrustSettingTest {

    private static Dict allowedError(long error, String policy, long result) {
        Dict entry = new Dict();
        entry.addPair(LeopardTrustSetting.TRUST_SETTINGS_ALLOWED_ERROR, error);
        entry.addPair(LeopardTrustSetting.TRUST_SETTINGS_POLICY, policy);
        entry.addPair(LeopardTrustSetting.TRUST_SETTINGS_RESULT, result);
        return entry;
    }

    @Test
    public void anAllowedErrorWithTwoResultsKeepsBothWhenWrittenBack() {
        ValueArray settings = new ValueArray();
        settings.addValue(allowedError(-2147408896L, "sslServer", 3));
        settings.addValue(allowedError(-2147408896L, "eapServer", 1));
        Dict certificate = new Dict();
        certificate.addPair(LeopardTrustSetting.TRUST_SETTINGS, settings);

        LeopardTrustSetting trust = new LeopardTrustSetting();
        trust.parse("ABCD", certificate);
        String written = trust.generate().getXml("");

        assertEquals(2, written.split(LeopardTrustSetting.TRUST_SETTINGS_ALLOWED_ERROR, -1).length - 1);
    }
}
