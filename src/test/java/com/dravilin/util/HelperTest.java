/*
 * Checks Helper's static utilities: the Java version test, HTML encoding, date formatting, the
 * letter and space checks, and the lines main prints.
 */
package com.dravilin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class HelperTest {

    @Test
    public void javaCheckPassesOnlyFrom150() {
        // isJavaVersionOK reads the java.version property, so the test overrides it and restores
        // the real value in finally for later tests.
        String actual = System.getProperty("java.version");
        // Both the 1.x numbering and the major-first numbering pass from 1.5.0 up, even with a
        // non-numeric last part.
        String[] ok = {"1.5.0", "1.5.0_22", "1.6.0_20", "1.5.x", "17.0.15", "25", "25.0.1"};
        String[] old = {"1.4.2_19", "1.4", "1.3.1", "x", ""};
        try {
            for (String v : ok) {
                System.setProperty("java.version", v);
                assertTrue(v, Helper.isJavaVersionOK(1, 5, 0));
            }
            for (String v : old) {
                System.setProperty("java.version", v);
                assertFalse(v, Helper.isJavaVersionOK(1, 5, 0));
            }
        }
        finally {
            System.setProperty("java.version", actual);
        }
    }

    @Test
    public void htmlEncodeKeepsSpacesAndEscapesMarkup() {
        // A run of three spaces becomes a space, a nbsp entity and a space; a newline becomes br;
        // a non-ASCII letter becomes its numeric entity; the apostrophe is left as is.
        assertEquals("a &nbsp; b &lt;i&gt;&quot;&amp;'<br>&#233;", Helper.HTMLEncode("a   b <i>\"&'\n\u00e9"));
        // A blank or null string encodes to empty.
        assertEquals("", Helper.HTMLEncode("   "));
        assertEquals("", Helper.HTMLEncode(null));
    }

    @Test
    public void formatsDatesAndChecksCharacters() {
        // The month argument is zero-based, so 11 prints as 12.
        Date d = new GregorianCalendar(2026, 11, 17, 9, 5, 7).getTime();
        assertEquals("12/17/2026 09:05:07", Helper.formatDate(d));
        assertEquals("12/17/2026 09:05", Helper.formatDateNoSeconds(d));
        // An accented capital counts as alphabetic and so does the empty string; a digit does not.
        assertTrue(Helper.isAlphabetic("abc\u00c4") && Helper.isAlphabetic(""));
        assertFalse(Helper.isAlphabetic("A1"));
        // A non-breaking space counts as a space; a tab does not.
        assertTrue(Helper.containsSpace("a b") && Helper.containsSpace("a\u00a0b"));
        assertFalse(Helper.containsSpace("a\tb"));
    }

    @Test
    public void mainPrintsIsAlphabeticLines() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // main prints to System.out, so the output is captured here and the stream restored in
        // finally.
        System.setOut(new PrintStream(buf));
        try {
            Helper.main(new String[0]);
        }
        finally {
            System.setOut(out);
        }
        // main prints one line per sample word: the word, then whether it is alphabetic.
        assertTrue(buf.toString(), buf.toString().startsWith("A: true\nABC: true\na: true\nabc: true\nA1: false\n"));
    }
}
