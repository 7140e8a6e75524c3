package com.telsavan.common.os.mac.common.plist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandHandlerProxy;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.common.plist.pojo.ValueDate;
import com.telsavan.common.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlistConstantsTest {

    /** An airport preferences plist as the Mac writes it (plutil -convert xml1). */
    private static final String PREFERENCES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
        + "<plist version=\"1.0\">\n<dict>\n"
        + "\t<key>Version</key>\n\t<integer>14</integer>\n"
        + "\t<key>JoinMode</key>\n\t<string>Ranked &amp; Preferred</string>\n"
        + "\t<key>RememberRecentNetworks</key>\n\t<true/>\n"
        + "\t<key>RequireAdmin</key>\n\t<false/>\n"
        + "\t<key>Threshold</key>\n\t<real>2.5</real>\n"
        + "\t<key>Updated</key>\n\t<date>2015-10-01T12:30:00Z</date>\n"
        + "\t<key>Channels</key>\n\t<array>\n\t\t<integer>1</integer>\n\t\t<string>6</string>\n\t\t<integer>11</integer>\n\t</array>\n"
        + "\t<key>Order</key>\n\t<array>\n\t\t<string>CampusNet</string>\n\t\t<string>Home</string>\n\t</array>\n"
        + "\t<key>KnownNetworks</key>\n\t<dict>\n\t\t<key>CampusNet</key>\n\t\t<dict>\n"
        + "\t\t\t<key>SSID</key>\n\t\t\t<data>\n\t\t\tQ2FtcHVz\n\t\t\tTmV0\n\t\t\t</data>\n"
        + "\t\t\t<key>Empty</key>\n\t\t\t<dict/>\n\t\t</dict>\n\t</dict>\n"
        + "</dict>\n</plist>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void plistIsReadByTypeAndWrittenBackTheSame() throws Exception {
        Plist plist = PlistConstants.readPlist(PREFERENCES);
        Dict dict = plist.getDict();
        assertEquals(14, PlistUtil.getIntegerValue(dict, "Version", -1));
        assertEquals("Ranked & Preferred", PlistUtil.getStringValue(dict, "JoinMode", null));
        assertTrue(PlistUtil.getBooleanValue(dict, "RememberRecentNetworks", false));
        assertFalse(PlistUtil.getBooleanValue(dict, "RequireAdmin", true));
        assertTrue(PlistUtil.getBooleanValue(dict, "Version", true));
        assertEquals("fallback", PlistUtil.getStringValue(dict, "Version", "fallback"));
        assertEquals("2.5", dict.getString("Threshold", null));
        assertEquals("2015-10-01T12:30:00Z", ValueDate.formatDate(PlistUtil.getDateValue(dict, "Updated", 0)));
        assertArrayEquals(new long[] { 1, 11 }, PlistUtil.getIntArrayValue(dict, "Channels"));
        assertArrayEquals(new String[] { "CampusNet", "Home" }, PlistUtil.getStringArrayValue(dict, "Order"));
        assertArrayEquals(new String[0], PlistUtil.getStringArrayValue(dict, "Missing"));
        Dict campus = dict.getDict("KnownNetworks", null).getDict("CampusNet", null);
        assertEquals("Q2FtcHVz\nTmV0", campus.getData("SSID", null));
        assertEquals(0, campus.getDict("Empty", null).getPairCount());

        String written = plist.getXml();
        assertEquals(written, PlistConstants.readPlist(written).getXml());
        assertEquals("", new Plist().getXml());
    }

    @Test
    public void plistOnDiskIsReadFromAConvertedCopyOrGivesTheDefault() throws Exception {
        List<String> commands = new ArrayList<>();
        CommandHandler mac = new CommandHandlerProxy(cmd -> {
            commands.add(cmd[0]);
            if ("cp".equals(cmd[0])) {
                try {
                    Files.copy(Paths.get(cmd[1]), Paths.get(cmd[2]), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return new String[] { "" };
        });
        Plist fallback = new Plist();
        File file = folder.newFile("com.apple.airport.preferences.plist");

        assertSame(fallback, PlistUtil.getCurrentPlist(new FileUtil(), mac, new File(folder.getRoot(), "none.plist"), fallback));
        assertTrue(commands.isEmpty());

        Files.write(file.toPath(), "bplist00\u00d4\u0001\u0002".getBytes("ISO-8859-1"));
        assertSame(fallback, PlistUtil.getCurrentPlist(new FileUtil(), mac, file, fallback));

        Files.write(file.toPath(), PREFERENCES.getBytes("UTF-8"));
        Plist plist = PlistUtil.getCurrentPlist(new FileUtil(), mac, file, fallback);
        assertEquals(14, PlistUtil.getIntegerValue(plist.getDict(), "Version", -1));
        assertEquals(PREFERENCES, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals("[cp, plutil, cp, plutil]", commands.toString());
    }
}
