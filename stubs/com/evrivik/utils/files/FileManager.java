// Stand-in for the maker's utility library (not available): a file opened for reading (mode 0) or for writing from empty (mode 1).
package com.evrivik.utils.files;

import com.evrivik.utils.exception.UtilsException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {

    private final File LocalFile;
    private InputStream Input = null;
    private OutputStream Output = null;

    public FileManager(String Path) {
        LocalFile = new File(Path);
    }

    public String getSeparador() {
        return File.separator;
    }

    public boolean Exists() {
        return LocalFile.exists();
    }

    public long getFileLength() {
        return LocalFile.length();
    }

    public String getFileName() {
        return LocalFile.getName();
    }

    /**
     * Opens the file: 0 to read it, 1 to write it from empty (creating it)
     */
    public void Open(int Mode) throws UtilsException {
        try {
            if (Mode == 0) {
                Input = new FileInputStream(LocalFile);
            } else if (Mode == 1) {
                Output = new FileOutputStream(LocalFile);
            } else {
                throw new UtilsException("Unknown open mode " + Mode);
            }
        } catch (IOException e) {
            throw new UtilsException("Cannot open " + LocalFile + ": " + e.getMessage());
        }
    }

    /**
     * Reads into Buffer; returns the bytes read, or -1 at the end of the file
     */
    public long Read(byte[] Buffer) throws UtilsException {
        if (Input == null) {
            throw new UtilsException(LocalFile + " is not open for reading");
        }
        try {
            return Input.read(Buffer);
        } catch (IOException e) {
            throw new UtilsException("Cannot read " + LocalFile + ": " + e.getMessage());
        }
    }

    public void Write(byte[] Buffer) throws UtilsException {
        if (Output == null) {
            throw new UtilsException(LocalFile + " is not open for writing");
        }
        try {
            Output.write(Buffer);
        } catch (IOException e) {
            throw new UtilsException("Cannot write " + LocalFile + ": " + e.getMessage());
        }
    }

    public void Close() throws UtilsException {
        try {
            if (Input != null) {
                Input.close();
            }
            if (Output != null) {
                Output.close();
            }
        } catch (IOException e) {
            throw new UtilsException("Cannot close " + LocalFile + ": " + e.getMessage());
        } finally {
            Input = null;
            Output = null;
        }
    }
}
