// A caller's example: java -cp <library and its dependencies> examples/Example.java FOLDER FILE NUMBER TEXT
import com.evrivik.security.Luhn;
import com.evrivik.security.ValhalaObfuscator;
import com.evrivik.security.ValhalaSecurity;
import com.evrivik.utils.files.FileManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class Example {

    /**
     * Expects four arguments in order: the folder that holds vsv.slt, a file that is protected and
     * then restored in place, a number for the Luhn check, and a text; a missing argument or a
     * non-numeric NUMBER ends with an exception.
     */
    public static void main(String[] args) throws Exception {
        String Folder = args[0];
        Path File = Path.of(args[1]);
        long Number = Long.parseLong(args[2]);
        String Text = args[3];

        System.out.println("Luhn check digit of " + Number + ": " + Luhn.calculateLuhn(Number)
                + ", with it: " + Luhn.concatenateLuhn(Number));

        String Obfuscated = ValhalaObfuscator.Obfuscate(Text);
        System.out.println("Obfuscated text: " + Obfuscated + " -> " + ValhalaObfuscator.Deobfuscate(Obfuscated));

        ValhalaSecurity Security = ValhalaSecurity.getInstance(Folder, null);
        // Readiness is polled every 50 ms; after 10 s without it the program exits with status 1.
        long Deadline = System.currentTimeMillis() + 10000L;
        while (!Security.CodecIsReady()) {
            if (System.currentTimeMillis() > Deadline) {
                System.out.println("The ciphers did not start: " + Folder + "/vsv.slt could not be read (see the log)");
                System.exit(1);
            }
            Thread.sleep(50L);
        }

        String ProtectedText = Security.ProtectRecord(Text);
        System.out.println("Protected text: " + ProtectedText + " -> " + Security.UnprotectRecord(ProtectedText));
        // The text's length serves only as a sample int to protect.
        String ProtectedInt = Security.ProtectIntRecord(Text.length());
        System.out.println("Protected int " + Text.length() + ": " + ProtectedInt + " -> " + Security.UnprotectIntRecord(ProtectedInt));

        // The original bytes are kept in memory so the file's content after protecting, and again
        // after unprotecting, can be compared with them.
        byte[] Original = Files.readAllBytes(File);
        Security.ProtectFile(new FileManager(File.toString()));
        System.out.println("Protected file: " + Original.length + " -> " + Files.size(File) + " bytes, content changed: "
                + !Arrays.equals(Original, Files.readAllBytes(File)));
        Security.UnprotectFile(new FileManager(File.toString()));
        // True only if UnprotectFile restored every byte that ProtectFile changed.
        System.out.println("Unprotected file is the original: " + Arrays.equals(Original, Files.readAllBytes(File)));
    }
}
