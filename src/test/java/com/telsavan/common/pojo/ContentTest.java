package com.telsavan.common.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsavan.assess.pojo.ConfigConstants;
import com.telsavan.assess.pojo.Network;
import com.telsavan.common.parse.ParseManager;

import org.junit.Test;

public class ContentTest {

    private final ParseManager parser = new ParseManager(ConfigConstants.CONFIG_ELEMENTS);

    private String writeNetwork() {
        Network network = Network.getInstance("Campus & <Lab> \"A\"");
        network.setVersion("1 \"2\" & <3>");
        network.setDescription("");
        return new Content(network).getXml();
    }

    @Test
    public void escapedTextAndAttributesReadBackThroughTheParser() throws Exception {
        Content content = (Content) parser.parse(writeNetwork());
        Network network = (Network) content.getContent();
        assertEquals("Campus & <Lab> \"A\"", network.getName());
        assertEquals("1 \"2\" & <3>", network.getVersion());
        assertEquals("", network.getDescription());
    }

    @Test
    public void checksumAcceptsTheWrittenConfigAndRefusesATamperedOne() throws Exception {
        String xml = writeNetwork();
        assertTrue(((Content) parser.parse(xml)).isValid());
        Content tampered = (Content) parser.parse(xml.replace("Campus", "Kampus"));
        assertFalse(tampered.isValid());
        assertEquals("Kampus & <Lab> \"A\"", ((Network) tampered.getContent()).getName());
    }
}
