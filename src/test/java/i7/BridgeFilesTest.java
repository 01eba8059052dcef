/*
 * Exercises the bridge object of an iActivityQ under Robolectric: file work under the path rule,
 * zip and unzip, string and number helpers, key-value storage, clipboard and toast. start builds a
 * fresh activity before each test. base is the bridge's root folder, and expected absolute paths
 * are built from it.
 */
package i7;

import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BridgeFilesTest {
    private app iapp;
    private String base;

    @Before
    public void start() {
        // setup drives the activity through its creation, so its bridge object exists before each
        // test.
        iapp = Robolectric.buildActivity(iActivityQ.class).setup().get().app;
        base = iapp.fdir();
    }

    @Test
    public void filesUnderThePathRule() {
        assertTrue(new File(base).isDirectory());
        // Ties the root to the /i/app folder under the storage root.
        assertTrue(base.endsWith("/i/app"));
        assertTrue(iapp.fw("docs/a.txt", "alpha"));
        assertTrue(iapp.fw("%docs/a.txt", "!", "true"));
        // An absolute path is kept by the path rule, and "%docs" also lies under base, so both
        // earlier calls reached this file, giving "alpha" then "!".
        assertEquals("alpha!", iapp.fr(base + "/docs/a.txt"));
        assertTrue(iapp.ft("docs/b.htm", "中文", "GBK"));
        // Text stored as GBK reads back only when the same charset decodes it.
        assertEquals("中文", iapp.fr("docs/b.htm", "GBK"));
        assertTrue(iapp.fw((Object) "docs/c.bin", new byte[]{1, 2, 3}));
        // The three raw bytes give a size of 3.
        assertEquals(3, iapp.fs("docs/c.bin"));
        assertEquals(base + "/docs/b.htm", iapp.fdir("docs/b.htm"));
        // Names come back sorted, as FileUtil.listFiles sorts them, so the order in these
        // expectations is fixed.
        assertEquals("[\"a.txt\",\"b.htm\",\"c.bin\"]", iapp.fl("docs"));
        assertArrayEquals(new String[]{base + "/docs/a.txt", base + "/docs/b.htm", base + "/docs/c.bin"},
                iapp.fl((Object) "docs", true));
        assertEquals("[\"b.htm\"]", iapp.ff("docs", new String[]{".htm"}));
        // Suffix matching keeps the sorted order and drops b.htm; the null suffix list below keeps
        // all three.
        assertArrayEquals(new String[]{"a.txt", "c.bin"}, iapp.ff2("docs", new String[]{".txt", ".bin"}));
        assertEquals(3, iapp.ff2("docs", null).length);
        // 2 and 1 are the folder and file codes of FileUtil.fileType.
        assertEquals(2, iapp.ftype("docs"));
        assertEquals(1, iapp.ftype("docs/a.txt"));
        assertTrue(iapp.fi("docs"));

        // Copying the folder creates copy with its three files.
        assertTrue(iapp.fc("docs", "copy"));
        assertTrue(iapp.fe("copy/b.htm"));
        assertTrue(iapp.fw("copy/a.txt", "changed"));
        // The target already exists, so the copy without replace reports false and leaves
        // "changed"; the call with "true" then overwrites it.
        assertFalse(iapp.fc("docs/a.txt", "copy/a.txt"));
        assertTrue(iapp.fc("docs/a.txt", "copy/a.txt", "true"));
        assertEquals("alpha!", iapp.fr("copy/a.txt"));
        // Moving three files gives 3, and the emptied source folder is deleted, so copy no longer
        // exists.
        assertEquals(3, iapp.fj("copy", "moved"));
        assertFalse(iapp.fe("copy"));
        assertEquals("中文", iapp.fr("moved/b.htm", "GBK"));
        // The recursive delete counts the three files plus the folder itself, giving 4.
        assertEquals(4, iapp.fd("moved"));
        assertEquals(0, iapp.ftype("moved"));
    }

    @Test
    public void zipThenUnzipAllAndByPrefix() {
        iapp.fw("src/a.txt", "A");
        iapp.fw("src/sub/b.txt", "B");
        // The two files, one of them inside sub, give a count of 2.
        assertEquals(2, iapp.fuzs("src", "out/all.zip"));
        assertEquals(2, iapp.fuz("out/all.zip", "", "un1"));
        assertEquals("A", iapp.fr("un1/a.txt"));
        assertEquals("B", iapp.fr("un1/sub/b.txt"));
        // Only entries whose names start with sub are extracted, giving 1.
        assertEquals(1, iapp.fuz("out/all.zip", "sub", "un2"));
        assertFalse(iapp.fe("un2/a.txt"));
        assertEquals(1, iapp.fuzs("src", "sub", "out/sub.zip"));
        iapp.fw("un1/a.txt", "old");
        // Without replace, the existing a.txt keeps "old"; the same call with "true" then restores
        // "A".
        iapp.fuz("out/all.zip", "a", "un1");
        assertEquals("old", iapp.fr("un1/a.txt"));
        iapp.fuz("out/all.zip", "a", "un1", "true");
        assertEquals("A", iapp.fr("un1/a.txt"));
    }

    @Test
    public void stringsAndNumbers() {
        assertEquals("3.14", iapp.s2("3.14159"));
        assertEquals(2, iapp.siof("abcabc", "c"));
        assertEquals(5, iapp.siof("abcabc", "c", 3));
        assertEquals(4, iapp.slof("abcabc", "b"));
        assertEquals("x", iapp.sj("<a>x</a><a>y</a>", "<a>", "</a>"));
        assertNull(iapp.sj("<a>x", "<a>", "</a>"));
        // Empty pieces are kept, the trailing one included, as a split with limit -1 keeps them.
        assertArrayEquals(new String[]{"a", "", "b", ""}, iapp.sl("a..b.", "."));
        assertArrayEquals(new String[]{"a", "b", "c"}, iapp.sl("a1b22c", "\\d+", true));
        assertEquals("a-b", iapp.sr("a.b", ".", "-"));
        assertEquals("a-b-", iapp.sr("a1b22", "\\d+", "-", true));
        // Equal bounds leave one value; the reversed bounds (3, 1) are accepted, and 50 draws
        // check the range 1 to 3.
        assertEquals(5, iapp.sran(5, 5));
        for (int i = 0; i < 50; i++) {
            long r = iapp.sran(3, 1);
            assertTrue(r >= 1 && r <= 3);
        }
        assertEquals("el", iapp.ssg("hello", 1, 3));
        // 12.7 is truncated toward zero, giving 12.
        assertEquals(12, iapp.zint("12.7"));
        assertEquals(1, iapp.zint("true"));
        assertEquals(1234567890123L, iapp.zlong("1234567890123"));
        assertEquals(2.5f, iapp.zfloat("2.5"), 0);
        assertEquals(0.25, iapp.sn("0.25"), 0);
        // The default zone is set to UTC so that the expected strings do not depend on the
        // machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // 100000 ms is 100 seconds, which is 1 minute 40 seconds after the epoch.
        assertEquals("1970-01-01 00:01:40", iapp.time("100000"));
        assertEquals("2026-12-13 05:34:38", iapp.time("1797140078000"));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), iapp.time("Y"));
        assertEquals(Color.RED, iapp.zcolor("#ff0000"));
        assertEquals(12, iapp.zcolor("12"));
    }

    @Test
    public void textThatIsNoNumber() {
        assertEquals("abc", iapp.s2("abc"));
        assertThrows(NumberFormatException.class, () -> iapp.zint("abc"));
        // Text that is no number throws NumberFormatException, and a comma decimal counts as no
        // number.
        assertThrows(NumberFormatException.class, () -> iapp.sn("1,5"));
    }

    @Test
    public void missingFile() {
        // A missing file reads as null, has size 0 and type 0, and deletes nothing.
        assertNull(iapp.fr("nope.txt"));
        assertFalse(iapp.fe("nope.txt"));
        assertEquals(0, iapp.fs("nope.txt"));
        assertEquals(0, iapp.ftype("nope.txt"));
        assertEquals(0, iapp.fd("nope.txt"));
        assertNull(iapp.fl("nope"));
        // Unzipping a missing archive reports -1.
        assertEquals(-1, iapp.fuz("nope.zip", "", "out"));
    }

    @Test
    public void storage() {
        iapp.ss("k", "v");
        iapp.ss("k2", "s", "w");
        assertEquals("v", iapp.ss("k"));
        // The keys come back joined by newlines and are compared as a set, so their order does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList("k", "k2")), new HashSet<>(Arrays.asList(iapp.ss("", "l", null).split("\n"))));
        iapp.ss("k", "d", null);
        assertNull(iapp.ss("k"));

        iapp.sss("key", "s", "saved");
        assertEquals("saved", iapp.sss("key"));
        assertEquals("key", iapp.sss("", "l"));
        iapp.sss("key", "d");
        assertNull(iapp.sss("key"));
    }

    @Test
    public void clipboardAndToast() {
        iapp.sxb("copied");
        assertEquals("copied", iapp.shb());
        iapp.tw("hi");
        // ShadowToast records the text of the latest toast instead of displaying it.
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }
}
