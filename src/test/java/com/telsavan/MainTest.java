package com.telsavan;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The old main class prints the licence banner, then sends the abuse report (its host does not
 * resolve here, so the report ends in an error and its closing "DONE").
 */
public class MainTest {

    @Test(timeout = 60000)
    public void printsTheLicenceBannerAndReportsTheStart() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true));
            Main.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().matches("(?s)\\s*Property of Example Corp\\.  Use requires a license\\..*\nDONE\n"));
    }
}
