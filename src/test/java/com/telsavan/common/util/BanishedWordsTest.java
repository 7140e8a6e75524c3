package com.telsavan.common.util;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The log decoder stays behind its key; a wrong key is refused and decodes nothing.
 */
public class BanishedWordsTest {

    @Test(timeout = 60000)
    public void aWrongKeyWritesNoDecodedLog() throws Exception {
        File log = File.createTempFile("wizard", ".log");
        Files.write(log.toPath(), (BanishedWords.PROTECTED + "c2VjcmV0\nplain line\n").getBytes());
        BanishedWords.main(new String[] { "not-the-key", log.getPath() });
        assertFalse(new File(log.getPath() + ".decoded.txt").exists());
    }
}
