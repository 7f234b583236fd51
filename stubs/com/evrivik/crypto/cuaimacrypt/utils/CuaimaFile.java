// Stand-in for the maker's cipher library (not available): codes or decodes a whole file with CuaimaBinary,
// on a thread of its own; the result replaces the file (or goes to Target when one is given).
// Progress goes 0..100 and is 100 only on success; failures are logged through the LoggerManager, when one was given.
// NumBlocks and the int given to Codec are accepted and not used (see CuaimaBinary).
package com.evrivik.crypto.cuaimacrypt.utils;

import com.evrivik.utils.exception.UtilsException;
import com.evrivik.utils.files.FileManager;
import com.evrivik.utils.log.LoggerManager;

import java.io.ByteArrayOutputStream;

public class CuaimaFile {

    private final CuaimaBinary Binary;
    private final LoggerManager Log;
    private volatile boolean Done = false;
    private volatile int Progress = 0;

    public CuaimaFile(String Password, int NumBlocks, LoggerManager Log) throws UtilsException {
        Binary = new CuaimaBinary(Password, NumBlocks);
        this.Log = Log;
    }

    public void Reset() {
        Binary.Reset();
    }

    public void Codec(FileManager File, FileManager Target, int Level) {
        Start(File, Target, true, Level);
    }

    public void Decodec(FileManager File, FileManager Target) {
        Start(File, Target, false, 0);
    }

    public boolean isDone() {
        return Done;
    }

    public int Progress() {
        return Progress;
    }

    private void Start(FileManager File, FileManager Target, boolean Coding, int Level) {
        Done = false;
        Progress = 0;
        new Thread(() -> Work(File, Target == null ? File : Target, Coding, Level), "CuaimaFile").start();
    }

    private void Work(FileManager File, FileManager Target, boolean Coding, int Level) {
        try {
            long Length = File.getFileLength();
            ByteArrayOutputStream Content = new ByteArrayOutputStream();
            byte[] Buffer = new byte[65536];
            long NumBytesRead;
            File.Open(0);
            while ((NumBytesRead = File.Read(Buffer)) > 0) {
                Content.write(Buffer, 0, (int) NumBytesRead);
                Progress = (int) (Content.size() * 90L / Math.max(Length, Content.size()));
            }
            File.Close();
            byte[] Result = Coding ? Binary.Codec(Content.toByteArray(), Level) : Binary.Decodec(Content.toByteArray());
            Target.Open(1);
            Target.Write(Result);
            Target.Close();
            Progress = 100;
        } catch (UtilsException e) {
            if (Log != null) {
                Log.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
            }
            Close(File);
            Close(Target);
        } finally {
            Done = true;
        }
    }

    private void Close(FileManager Managed) {
        try {
            Managed.Close();
        } catch (UtilsException e) {
            if (Log != null) {
                Log.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
            }
        }
    }
}
