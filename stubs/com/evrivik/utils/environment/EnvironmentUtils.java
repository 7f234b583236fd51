// Stand-in for the maker's utility library (not available): facts of this machine and a new random salt.
package com.evrivik.utils.environment;

import com.evrivik.utils.log.LoggerManager;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.TreeSet;

public class EnvironmentUtils {

    private EnvironmentUtils() {
    }

    /**
     * An id of this machine from its network interfaces' hardware addresses (sorted), or null where none can be read
     */
    public static String getValhalaHwID(LoggerManager Log) {
        TreeSet<String> Addresses = new TreeSet<>();
        try {
            for (NetworkInterface Interface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] Address = Interface.getHardwareAddress();
                if (Address != null && Address.length > 0) {
                    Addresses.add(HexFormat.of().formatHex(Address));
                }
            }
        } catch (SocketException e) {
            if (Log != null) {
                Log.LogMessage(2, 64, EnvironmentUtils.class.getSimpleName(), e.getLocalizedMessage());
            }
        }
        return Addresses.isEmpty() ? null : String.join("-", Addresses);
    }

    public static String getOS() {
        return System.getProperty("os.name") + " " + System.getProperty("os.arch");
    }

    /**
     * The folder of the jar the class was loaded from, or the classes folder itself
     */
    public static String getPathToJarfileDir(Class<?> Source) {
        try {
            File Location = new File(Source.getProtectionDomain().getCodeSource().getLocation().toURI());
            return Location.isDirectory() ? Location.getPath() : Location.getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new random salt (32 bytes of SecureRandom, in Base64)
     */
    public static String genSALT(LoggerManager Log) {
        byte[] Salt = new byte[32];
        new SecureRandom().nextBytes(Salt);
        return Base64.getEncoder().encodeToString(Salt);
    }
}
