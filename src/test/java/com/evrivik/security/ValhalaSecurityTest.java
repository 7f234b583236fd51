/*
 * Exercises one ValhalaSecurity built over a temporary folder with no logger; the class setup
 * waits until its codecs report ready before any test uses it. The tests cover round trips of
 * typed records, byte arrays and a whole file, and the salt file vsv.slt being read back by an
 * instance loaded through a separate class loader. They also check that an undecodable salt file
 * is left untouched and that bad input yields defaults (0, false, null) or leaves files as they
 * were, instead of throwing.
 */
package com.evrivik.security;

import com.evrivik.crypto.cuaimacrypt.utils.CuaimaText;
import com.evrivik.utils.files.FileManager;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ValhalaSecurityTest {

    /**
     * As a ClassRule the folder is made once for the whole class and deleted after all tests, so
     * vsv.slt and the test files share it.
     */
    @ClassRule
    public static final TemporaryFolder Folder = new TemporaryFolder();

    /**
     * Shared by the tests that use it; JUnit fixes no test order, so no test may rely on what
     * another left behind.
     */
    private static ValhalaSecurity Security;

    @BeforeClass
    public static void StartSecurity() throws Exception {
        Security = ValhalaSecurity.getInstance(Folder.getRoot().getPath(), null);
        AwaitReady(Security::CodecIsReady);
    }

    /**
     * Polls Ready every 20 ms and fails after 30 s; an exception thrown by Ready ends the wait and
     * fails the caller.
     */
    private static void AwaitReady(Callable<Boolean> Ready) throws Exception {
        long Deadline = System.currentTimeMillis() + 30000L;
        while (!Ready.call()) {
            if (System.currentTimeMillis() > Deadline) {
                fail("codecs never got ready");
            }
            Thread.sleep(20L);
        }
    }

    @Test
    public void SaltFileIsReadBackByTheNextInstance() throws Exception {
        // The first instance must already have written a non-empty salt file by the time it
        // reports ready.
        assertTrue(new File(Folder.getRoot(), "vsv.slt").length() > 0);
        String Protected = Security.ProtectRecord("kept across runs");

        // a fresh class loader over the built classes stands for the next run of the program
        try (URLClassLoader NextRun = NextRun()) {
            // The new loader has its own copy of ValhalaSecurity's static fields, separate from
            // the instance built in StartSecurity, and its object cannot be cast to this loader's
            // class, hence the reflection.
            Object Next = StartInstance(NextRun, Folder.getRoot());
            Method Ready = Next.getClass().getMethod("CodecIsReady");
            AwaitReady(() -> (Boolean) Ready.invoke(Next));
            // Decoding a record protected by the first instance can only succeed if the second
            // uses the salt the first stored.
            assertEquals("kept across runs", Next.getClass().getMethod("UnprotectRecord", String.class).invoke(Next, Protected));
        }
    }

    @Test
    public void SaltFileThatCannotBeDecodedIsKept() throws Exception {
        // as when the machine id has changed since the salt was stored
        File Other = Folder.newFolder("other");
        // The file holds the UTF-16 bytes of a CuaimaText-coded string under a password other than
        // this machine's id.
        byte[] Stored = new CuaimaText("another machine id", 4).Codec("old salt", 18).getBytes("UTF-16");
        Files.write(new File(Other, "vsv.slt").toPath(), Stored);
        try (URLClassLoader NextRun = NextRun()) {
            // The instance is not awaited; the only check is what remains of the file afterwards.
            StartInstance(NextRun, Other);
        }
        // Byte-for-byte equal: an instance that cannot decode the salt file must neither rewrite
        // nor delete it.
        assertArrayEquals(Stored, Files.readAllBytes(new File(Other, "vsv.slt").toPath()));
    }

    private static URLClassLoader NextRun() {
        URL Classes = ValhalaSecurity.class.getProtectionDomain().getCodeSource().getLocation();
        // The parent is the platform loader rather than the application loader, so
        // ValhalaSecurity, LoggerManager and the other classes it needs are loaded anew and must
        // all be found at that one location.
        return new URLClassLoader(new URL[]{Classes}, ClassLoader.getPlatformClassLoader());
    }

    private static Object StartInstance(URLClassLoader Run, File SaltFolder) throws Exception {
        // getMethod matches parameter types by Class object, so it must be the LoggerManager
        // loaded by the same loader.
        Class<?> LoggerClass = Run.loadClass("com.evrivik.utils.log.LoggerManager");
        return Run.loadClass(ValhalaSecurity.class.getName()).getMethod("getInstance", String.class, LoggerClass).invoke(null, SaltFolder.getPath(), null);
    }

    @Test
    public void RecordsComeBack() {
        // A negative value checks that the sign survives the round trip.
        String Int = Security.ProtectIntRecord(-123456);
        assertNotEquals("-123456", Int);
        assertEquals(-123456, Security.UnprotectIntRecord(Int));
        // Extreme values: a long near its minimum and a double near underflow, compared exactly
        // (delta 0.0).
        assertEquals(Long.MIN_VALUE + 7, Security.UnprotectLongRecord(Security.ProtectLongRecord(Long.MIN_VALUE + 7)));
        assertEquals(-2.5e-300, Security.UnprotectDoubleRecord(Security.ProtectDoubleRecord(-2.5e-300)), 0.0);
        assertTrue(Security.UnprotectBooleanRecord(Security.ProtectBooleanRecord(true)));
        assertFalse(Security.UnprotectBooleanRecord(Security.ProtectBooleanRecord(false)));

        String Text = Security.ProtectRecord("texto ñ");
        assertNotEquals("texto ñ", Text);
        assertEquals("texto ñ", Security.UnprotectRecord(Text));

        byte[] Plain = {0, 1, 2, 3, 4, 5, 6, 7};
        byte[] Bytes = Security.ProtectRecord(Plain);
        assertFalse(Arrays.equals(Plain, Bytes));
        assertArrayEquals(Plain, Security.UnprotectRecord(Bytes));
    }

    @Test
    public void FileComesBackByteForByte() throws Exception {
        File Local = Folder.newFile("data.bin");
        byte[] Content = new byte[200000];
        for (int i = 0; i < Content.length; i++) {
            // The pattern varies from byte to byte: for example i = 9 gives 279, stored as byte
            // 23.
            Content[i] = (byte) (i * 31);
        }
        Files.write(Local.toPath(), Content);

        Security.ProtectFile(new FileManager(Local.getPath()));
        // The file is read right after each call, so this relies on ProtectFile and UnprotectFile
        // having finished writing when they return.
        assertFalse(Arrays.equals(Content, Files.readAllBytes(Local.toPath())));
        Security.UnprotectFile(new FileManager(Local.getPath()));
        assertArrayEquals(Content, Files.readAllBytes(Local.toPath()));
    }

    @Test
    public void BadInputIsOnlyLogged() throws Exception {
        String Int = Security.ProtectIntRecord(99);
        // Swapping the first character for another Base64 letter keeps the string decodable but
        // alters its content, which must give the default 0.
        String Altered = (Int.charAt(0) == 'A' ? 'B' : 'A') + Int.substring(1);
        assertEquals(0, Security.UnprotectIntRecord(Altered));
        assertEquals(0L, Security.UnprotectLongRecord("not *Base64*"));
        assertFalse(Security.UnprotectBooleanRecord(""));
        assertNull(Security.UnprotectRecord((String) null));
        // Well-formed Base64 that ProtectRecord did not produce still gives null.
        assertNull(Security.UnprotectRecord("c2hvcnQ="));

        byte[] Bytes = Security.ProtectRecord(new byte[]{9, 9, 9});
        // Flipping the lowest bit of the last byte must make the byte-array form undecodable,
        // giving null.
        Bytes[Bytes.length - 1] ^= 1;
        assertNull(Security.UnprotectRecord(Bytes));

        File Missing = new File(Folder.getRoot(), "missing.bin");
        Security.ProtectFile(new FileManager(Missing.getPath()));
        // Protecting a file that does not exist must not create it.
        assertFalse(Missing.exists());
        File Empty = Folder.newFile("empty.bin");
        Security.UnprotectFile(new FileManager(Empty.getPath()));
        // Unprotecting an empty file leaves it at 0 bytes.
        assertEquals(0L, Empty.length());
    }
}
