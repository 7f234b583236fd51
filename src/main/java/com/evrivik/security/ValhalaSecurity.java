/*
 * Keeps one shared object that protects and unprotects ints, longs, doubles, booleans, strings,
 * byte arrays and files with three Cuaima codecs keyed by a salt. On first use the constructor
 * gets a hardware ID, or the OS name if that is null, and uses it to key a CuaimaText that reads
 * the salt from a file or creates and writes one. It then starts a thread whose run builds the
 * binary, text and file codecs from that salt and sets CODECSOK. Each protect or unprotect method
 * locks only the codec it uses and calls Reset before coding. Failures are logged, and the method
 * returns null, zero or false.
 */
package com.evrivik.security;

import com.evrivik.crypto.cuaimacrypt.utils.CuaimaBinary;
import com.evrivik.crypto.cuaimacrypt.utils.CuaimaFile;
import com.evrivik.crypto.cuaimacrypt.utils.CuaimaText;
import com.evrivik.utils.array.ArrayUtils;
import com.evrivik.utils.converters.Base64;
import com.evrivik.utils.converters.Converter;
import com.evrivik.utils.environment.EnvironmentUtils;
import com.evrivik.utils.exception.UtilsException;
import com.evrivik.utils.files.FileManager;
import com.evrivik.utils.log.LoggerManager;
import com.evrivik.utils.vthreads.annotations.GuardedBy;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton Class to control Security Schema
 *
 */
public class ValhalaSecurity implements Runnable {

    /**
     * Created lazily by the synchronized getInstance; once set, it is returned for every later
     * call, whatever arguments those calls pass.
     */
    private static ValhalaSecurity instance = null;
    /**
     * There is one lock per codec, so binary, text and file work can overlap with each other. run
     * is the only method that takes more than one lock; it holds all three while it assigns the
     * codecs.
     */
    private final ReentrantLock binaryLock = new ReentrantLock();
    private final ReentrantLock textLock = new ReentrantLock();
    private final ReentrantLock fileLock = new ReentrantLock();
    /**
     * Passed unchanged to every Cuaima constructor in this class: the salt-file CuaimaText in
     * getSALT and the three codecs built in run.
     */
    private int NUMBLOCKS = 4;

    /**
     * Used by the numeric, boolean and byte-array methods. It stays null until run assigns it.
     */
    @GuardedBy("binaryLock")
    private CuaimaBinary cBinary = null;
    /**
     * Used only by the String overloads of ProtectRecord and UnprotectRecord.
     */
    @GuardedBy("textLock")
    private CuaimaText cText = null;
    /**
     * Used only by ProtectFile and UnprotectFile, which hold fileLock for the whole coding run.
     */
    @GuardedBy("fileLock")
    private CuaimaFile cFile = null;
    /**
     * May be null; every log site in the class then falls back to java.util.logging with the class
     * or thread name as logger name.
     */
    private LoggerManager vLog;
    /**
     * Key for all three data codecs. It is null when getSALT could neither read nor create a salt
     * file.
     */
    private String SALT;
    /**
     * Keys the CuaimaText in getSALT that decodes and encodes the salt file. A stored salt file is
     * therefore decoded with whatever VHID the current process obtains.
     */
    private String VHID;
    private String SALTFILENAME;
    /**
     * Directory holding the salt file; when none is supplied, it is the directory of the jar
     * holding this class.
     */
    private String SALTPATH;
    /**
     * Background thread that executes run on this instance to build the codecs.
     */
    private Thread Hebra = null;
    /**
     * Read and written only inside synchronized blocks or methods, so CodecIsReady sees the value
     * run stores.
     */
    @GuardedBy("this")
    private boolean CODECSOK = false;

    /**
     * Basic Class Constructor
     *
     * @param SALTPATH String with Salt Path
     * @param pLog LoggerManager Valhala Object Log Engine
     */
    private ValhalaSecurity(String SALTPATH, LoggerManager pLog) {

        // The steps must stay in this order. getSALT needs vLog, VHID and SALTPATH, and run needs
        // SALT before SetupCodecs starts the thread.
        vLog = pLog;

        VHID = EnvironmentUtils.getValhalaHwID(vLog);

        // With no hardware ID, the OS string becomes the key for the salt file codec instead.
        if (VHID == null) {
            VHID = EnvironmentUtils.getOS();
        }
        SALTFILENAME = "vsv.slt";

        // The null check tests the parameter, which shadows the field. The jar directory is
        // assigned to the parameter first and then copied into the field on the next line.
        if (SALTPATH == null) {
            SALTPATH = EnvironmentUtils.getPathToJarfileDir(getClass());
        }
        this.SALTPATH = SALTPATH;

        SALT = getSALT();

        // Codec construction is asynchronous: the constructor, and so getInstance, can return
        // before cBinary, cText and cFile are assigned.
        SetupCodecs();

    }

    /**
     * Builds and starts the initializer thread, then returns at once without waiting for it.
     */
    private void SetupCodecs() {
        Hebra = new Thread(this); // Inicializa el thread para procesar toda las tareas
        // Prioridad maxima
        Hebra.setPriority(Thread.MAX_PRIORITY);
        Hebra.setName("ValhalaSecurity's CuaimaCrypt Initializator");
        // Catches anything run lets escape, such as a runtime exception from a codec constructor.
        // In that case run never stores CODECSOK, which stays false.
        Hebra.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, t.getName(), e.getMessage());
                } else {
                    Logger.getLogger(t.getName()).log(Level.SEVERE, null, e.getMessage());
                }
            }
        });

        // Called as the last constructor step. Thread.start makes every earlier write, including
        // SALT and vLog, visible to the new thread.
        Hebra.start();
    }

    /**
     * Synchronized on the class, so two first callers cannot both construct an instance. SALTPATH
     * and pLog matter only on the call that creates it.
     */
    public static synchronized ValhalaSecurity getInstance(String SALTPATH, LoggerManager pLog) {
        if (instance == null) {
            instance = new ValhalaSecurity(SALTPATH, pLog);
        }
        return instance;
    }

    /**
     * Returns true only after run has built all three codecs. It returns false while construction
     * is pending or if any constructor failed.
     */
    public synchronized boolean CodecIsReady() {
        return CODECSOK;
    }

    /**
     * Returns the decoded salt from SALTPATH/vsv.slt, or a newly generated salt written to that
     * file. It returns null when neither step succeeds.
     */
    private String getSALT() {
        // Obtiene el SALT solicitado por Cuaima, o lo crea si no existe y lo persiste en Disco
        CuaimaText Ctxt = null;
        // The first FileManager only supplies the path separator. The second one names the real
        // file, for example dir plus separator plus vsv.slt.
        FileManager SALTFILE = new FileManager(SALTPATH);
        SALTFILE = new FileManager(SALTPATH + SALTFILE.getSeparador() + SALTFILENAME);
        long NumBytesRead;
        String lSALT = null;

        // If this constructor throws, Ctxt stays null; the Decodec or Codec call below then throws
        // NullPointerException, which the matching catch blocks log.
        try {
            Ctxt = new CuaimaText(VHID, NUMBLOCKS);
        } catch (UtilsException e) {
            if (vLog != null) {
                vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
            } else {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            }
        }

        // Read branch: the whole file is collected as text and then decoded in one Decodec call.
        if (SALTFILE.Exists()) {
            try {
                // Mode 0 is used here to read, and mode 1 below to write.
                SALTFILE.Open(0);
                StringBuffer SBuf = new StringBuffer();
                byte[] Buffer = new byte[4096];
                // Reads in chunks of up to 4096 bytes until Read returns zero or less. A short
                // read shrinks the buffer to the bytes actually read, so the String built next
                // does not include stale bytes from an earlier chunk.
                while ((NumBytesRead = SALTFILE.Read(Buffer)) > 0) {
                    if (NumBytesRead < Buffer.length) {
                        Buffer = (byte[]) ArrayUtils.resizeArray(Buffer, (int) NumBytesRead);
                    }
                    // Each chunk is turned into text with UTF-16, the same charset the write
                    // branch uses to turn the encoded salt into bytes.
                    SBuf.append(new String(Buffer, "UTF-16"));
                }
                lSALT = Ctxt.Decodec(SBuf.toString());
            } catch (UnsupportedEncodingException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } catch (UtilsException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } catch (NullPointerException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } finally {
                try {
                    SALTFILE.Close();
                } catch (UtilsException e) {
                    if (vLog != null) {
                        vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                    } else {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                    }
                }
            }
        }
        // Si no hay archivo de SALT se crea uno, y se persiste en disco
        if (lSALT == null && !SALTFILE.Exists()) {
            try {

                // The new salt is encoded with the VHID-keyed Ctxt using option 18 and written as
                // UTF-16 bytes. The read branch reverses exactly these steps.
                lSALT = EnvironmentUtils.genSALT(vLog);  // nuevo salt
                StringBuffer SBuf = new StringBuffer(Ctxt.Codec(lSALT, 18));
                SALTFILE.Open(1);
                SALTFILE.Write(SBuf.toString().getBytes("UTF-16"));
            } catch (UtilsException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } catch (IOException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } catch (NullPointerException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } finally {
                try {
                    SALTFILE.Close();
                } catch (UtilsException e) {
                    if (vLog != null) {
                        vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                    } else {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                    }
                }
            }
        }
        return lSALT;
    }

    /**
     * Wraps the int in a one-element array, converts it to bytes, codes those bytes with option
     * 52, and returns them Base64-encoded with option 4. It returns null if a step throws.
     */
    public String ProtectIntRecord(int orgRecord) {
        String ProtdRecord = null;
        byte[] BinProtdRecord = null;
        byte[] BinUnProtdRecord = null;
        int[] TempOrgRecord = null;

        binaryLock.lock();
        try {
            // Resetting before every Codec here, and before every Decodec in the matching
            // unprotect method, means both sides start from the codec's reset state rather than
            // from whatever call came before.
            cBinary.Reset();
            TempOrgRecord = new int[1];
            TempOrgRecord[0] = orgRecord;
            BinUnProtdRecord = Converter.int2byte(TempOrgRecord);
            BinProtdRecord = cBinary.Codec(BinUnProtdRecord, 52);
            // Option 4 must match the Base64.decode option in UnprotectIntRecord, or decoding the
            // string will not return these bytes.
            ProtdRecord = Base64.encodeBytes(BinProtdRecord, 4);

        } catch (IOException e) {
            if (vLog != null) {
                vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
            } else {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            }
        } catch (UtilsException e) {
            if (vLog != null) {
                vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
            } else {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            }
        } finally {
            binaryLock.unlock();
        }
        return ProtdRecord;
    }

    /**
     * Reverses ProtectIntRecord. It returns 0 for null or empty input and for any failure, so a
     * returned 0 does not distinguish a stored zero from an error.
     */
    public int UnprotectIntRecord(String ProtdRecord) {
        int UnProtdRecord = 0;
        byte[] BinProtdRecord = null;
        byte[] BinUnProtdRecord = null;
        int[] TempOrgRecord = null;

        if (ProtdRecord != null && ProtdRecord.length() > 0) {
            binaryLock.lock();
            try {
                cBinary.Reset();
                BinProtdRecord = Base64.decode(ProtdRecord, 4);
                BinUnProtdRecord = cBinary.Decodec(BinProtdRecord);
                TempOrgRecord = Converter.byte2int(BinUnProtdRecord);
                // More than one decoded int is logged as a warning only; the first element is
                // still returned.
                if (TempOrgRecord.length > 1) {
                    if (vLog != null) {
                        vLog.LogMessage(2, 32, getClass().getSimpleName(), "Unprotected value Int length is " + String.valueOf(TempOrgRecord.length));
                    } else {
                        Logger.getLogger(getClass().getName()).log(Level.WARNING, "Unprotected value Int length is " + String.valueOf(TempOrgRecord.length));
                    }
                }
                UnProtdRecord = TempOrgRecord[0];
            } catch (IOException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } catch (UtilsException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } finally {
                binaryLock.unlock();
            }

        }
        return UnProtdRecord;
    }

    /**
     * Uses the same steps as ProtectIntRecord, but the one-element array is a long converted with
     * long2byte.
     */
    public String ProtectLongRecord(long orgRecord) {
        String ProtdRecord = null;
        byte[] BinProtdRecord = null;
        byte[] BinUnProtdRecord = null;
        long[] TempOrgRecord = null;

        binaryLock.lock();
        try {
            cBinary.Reset();
            TempOrgRecord = new long[1];
            TempOrgRecord[0] = orgRecord;
            BinUnProtdRecord = Converter.long2byte(TempOrgRecord);
            BinProtdRecord = cBinary.Codec(BinUnProtdRecord, 52);
            ProtdRecord = Base64.encodeBytes(BinProtdRecord, 4);

        } catch (IOException e) {
            if (vLog != null) {
                vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
            } else {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            }
        } catch (UtilsException e) {
            if (vLog != null) {
                vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
            } else {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            }
        } finally {
            binaryLock.unlock();
        }
        return ProtdRecord;
    }

    /**
     * Returns 0 for null or empty input and on failure. Extra decoded longs are logged, and the
     * first one is used.
     */
    public long UnprotectLongRecord(String ProtdRecord) {
        long UnProtdRecord = 0;
        byte[] BinProtdRecord = null;
        byte[] BinUnProtdRecord = null;
        long[] TempOrgRecord = null;

        if (ProtdRecord != null && ProtdRecord.length() > 0) {
            binaryLock.lock();
            try {
                cBinary.Reset();
                BinProtdRecord = Base64.decode(ProtdRecord, 4);
                BinUnProtdRecord = cBinary.Decodec(BinProtdRecord);
                TempOrgRecord = Converter.byte2long(BinUnProtdRecord);
                if (TempOrgRecord.length > 1) {
                    if (vLog != null) {
                        vLog.LogMessage(2, 32, getClass().getSimpleName(), "Unprotected value Long length is " + String.valueOf(TempOrgRecord.length));
                    } else {
                        Logger.getLogger(getClass().getName()).log(Level.WARNING, "Unprotected value Long length is " + String.valueOf(TempOrgRecord.length));
                    }
                }
                UnProtdRecord = TempOrgRecord[0];
            } catch (IOException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } catch (UtilsException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } finally {
                binaryLock.unlock();
            }
        }
        return UnProtdRecord;
    }

    /**
     * Returns Protected double record
     */
    public String ProtectDoubleRecord(double orgRecord) {
        String ProtdRecord = null;
        byte[] BinProtdRecord = null;
        byte[] BinUnProtdRecord = null;
        long[] TempOrgRecord = null;

        binaryLock.lock();
        try {
            cBinary.Reset();
            TempOrgRecord = new long[1];
            // The double travels as its IEEE 754 bit pattern through the long path. For example,
            // 1.0 becomes 0x3FF0000000000000, and UnprotectDoubleRecord turns those bits back into
            // 1.0.
            TempOrgRecord[0] = Double.doubleToLongBits(orgRecord);
            BinUnProtdRecord = Converter.long2byte(TempOrgRecord);
            BinProtdRecord = cBinary.Codec(BinUnProtdRecord, 52);
            ProtdRecord = Base64.encodeBytes(BinProtdRecord, 4);

        } catch (IOException e) {
            if (vLog != null) {
                vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
            } else {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            }
        } catch (UtilsException e) {
            if (vLog != null) {
                vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
            } else {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            }
        } finally {
            binaryLock.unlock();
        }
        return ProtdRecord;
    }

    /**
     * Queries Unprotected Double Value
     */
    public double UnprotectDoubleRecord(String ProtdRecord) {
        // Returns 0.0 for null or empty input and on failure.
        double UnProtdRecord = 0;
        byte[] BinProtdRecord = null;
        byte[] BinUnProtdRecord = null;
        long[] TempOrgRecord = null;

        if (ProtdRecord != null && ProtdRecord.length() > 0) {
            binaryLock.lock();
            try {
                cBinary.Reset();
                BinProtdRecord = Base64.decode(ProtdRecord, 4);
                BinUnProtdRecord = cBinary.Decodec(BinProtdRecord);
                TempOrgRecord = Converter.byte2long(BinUnProtdRecord);
                if (TempOrgRecord.length > 1) {
                    if (vLog != null) {
                        vLog.LogMessage(2, 32, getClass().getSimpleName(), "Unprotected value Long length is " + String.valueOf(TempOrgRecord.length));
                    } else {
                        Logger.getLogger(getClass().getName()).log(Level.WARNING, "Unprotected value Long length is " + String.valueOf(TempOrgRecord.length));
                    }
                }
                // Restores the double from the first decoded long with longBitsToDouble, the
                // inverse of the doubleToLongBits step in ProtectDoubleRecord.
                UnProtdRecord = Double.longBitsToDouble(TempOrgRecord[0]);
            } catch (IOException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } catch (UtilsException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } finally {
                binaryLock.unlock();
            }
        }
        return UnProtdRecord;
    }

    /**
     * Return Boolean protected Value
     */
    public String ProtectBooleanRecord(boolean orgRecord) {
        String ProtdRecord = null;
        byte[] BinProtdRecord = null;
        byte[] BinUnProtdRecord = null;

        binaryLock.lock();
        try {
            cBinary.Reset();
            // The boolean is coded as a single byte: false as 0 and true as 15.
            BinUnProtdRecord = new byte[1];
            if (!orgRecord) {
                BinUnProtdRecord[0] = 0;
            } else {
                BinUnProtdRecord[0] = 15;
            }
            BinProtdRecord = cBinary.Codec(BinUnProtdRecord, 52);
            ProtdRecord = Base64.encodeBytes(BinProtdRecord, 4);

        } catch (IOException e) {
            if (vLog != null) {
                vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
            } else {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            }
        } catch (UtilsException e) {
            if (vLog != null) {
                vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
            } else {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            }
        } finally {
            binaryLock.unlock();
        }
        return ProtdRecord;
    }

    /**
     * Returns true only when the first decoded byte is 15. Any other byte, null or empty input, or
     * a failure gives false.
     */
    public boolean UnprotectBooleanRecord(String ProtdRecord) {
        boolean UnProtdRecord = false;
        byte[] BinProtdRecord = null;
        byte[] BinUnProtdRecord = null;

        if (ProtdRecord != null && ProtdRecord.length() > 0) {
            binaryLock.lock();
            try {
                cBinary.Reset();
                BinProtdRecord = Base64.decode(ProtdRecord, 4);
                BinUnProtdRecord = cBinary.Decodec(BinProtdRecord);
                if (BinUnProtdRecord.length > 1) {
                    if (vLog != null) {
                        vLog.LogMessage(2, 32, getClass().getSimpleName(), "Unprotected value Long length is " + String.valueOf(BinUnProtdRecord.length));
                    } else {
                        Logger.getLogger(getClass().getName()).log(Level.WARNING, "Unprotected value Long length is " + String.valueOf(BinUnProtdRecord.length));
                    }
                }
                // Only the first byte is checked; extra decoded bytes are logged above but
                // otherwise ignored.
                if (BinUnProtdRecord[0] == 15) {
                    UnProtdRecord = true;
                }
            } catch (IOException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } catch (UtilsException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } finally {
                binaryLock.unlock();
            }

        }
        return UnProtdRecord;
    }

    /**
     * Null or empty input returns null without touching cText. Otherwise the text is coded with
     * option 18, the same option used for the salt file.
     */
    public String ProtectRecord(String orgRecord) {
        String ProtdRecord = null;

        if (orgRecord != null && orgRecord.length() > 0) {
            textLock.lock();
            try {
                cText.Reset();
                ProtdRecord = cText.Codec(orgRecord, 18);
            } catch (UtilsException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } finally {
                textLock.unlock();
            }
        }
        return ProtdRecord;
    }

    /**
     * Reverses the String ProtectRecord. Decodec takes no option, so the same call serves any
     * option used at coding time. It returns null for null or empty input and on failure.
     */
    public String UnprotectRecord(String ProtdRecord) {
        String orgRecord = null;

        if (ProtdRecord != null && ProtdRecord.length() > 0) {
            textLock.lock();
            try {
                cText.Reset();
                orgRecord = cText.Decodec(ProtdRecord);

            } catch (UtilsException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } finally {
                textLock.unlock();
            }
        }
        return orgRecord;
    }

    /**
     * Codes raw bytes directly with option 18, with no Base64 step. This differs from the numeric
     * methods, which use option 52 and return a string.
     */
    public byte[] ProtectRecord(byte[] orgRecord) {
        byte[] ProtdRecord = null;

        if (orgRecord != null && orgRecord.length > 0) {
            binaryLock.lock();
            try {
                cBinary.Reset();
                ProtdRecord = cBinary.Codec(orgRecord, 18);
            } catch (UtilsException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } finally {
                binaryLock.unlock();
            }
        }
        return ProtdRecord;
    }

    /**
     * Reverses the byte-array ProtectRecord under binaryLock. It returns null for null or empty
     * input and on failure.
     */
    public byte[] UnprotectRecord(byte[] ProtdRecord) {
        byte[] orgRecord = null;

        if (ProtdRecord != null && ProtdRecord.length > 0) {
            binaryLock.lock();
            try {
                cBinary.Reset();
                orgRecord = cBinary.Decodec(ProtdRecord);

            } catch (UtilsException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } finally {
                binaryLock.unlock();
            }
        }
        return orgRecord;
    }

    /**
     * Codes the given file only if it exists and is not empty; either missing case is logged
     * instead. fileLock is held until coding finishes, so file operations run one at a time.
     */
    public void ProtectFile(FileManager LocalFile) {
        int Progress;

        if (LocalFile.Exists()) {
            if (LocalFile.getFileLength() > 0) {
                // Se inicializa el canal de datos

                fileLock.lock();
                try {
                    cFile.Reset();
                    // Codec is passed null as its second argument and option 9. It is then polled
                    // through isDone and Progress until it finishes.
                    cFile.Codec(LocalFile, null, 9);
                    // Se espera a que termine la codificacion, informando el progreso
                    int OldProgress = -1;
                    // Polls every 50 ms. If the sleep is interrupted, the exception is logged and
                    // the loop keeps polling.
                    while (!cFile.isDone()) {
                        Progress = cFile.Progress();
                        // A progress line is logged only when the value rises and is below 100.
                        // For example, readings 0, 0, 10, 10, 35 log 0, 10 and 35.
                        if (Progress > OldProgress && Progress < 100) {
                            if (vLog != null) {
                                vLog.LogMessage(1, 16, getClass().getSimpleName(), "Coding " + LocalFile.getFileName() + " [" + String.valueOf(Progress) + " %]");
                            } else {
                                Logger.getLogger(getClass().getName()).log(Level.INFO, "Coding " + LocalFile.getFileName() + " [" + String.valueOf(Progress) + " %]");
                            }
                            OldProgress = Progress;
                        }

                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e) {
                            if (vLog != null) {
                                vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                            } else {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                            }
                        }

                    }
                    // After isDone, a final Progress of 100 counts as success; any other value is
                    // logged as a coding error.
                    if (cFile.Progress() == 100) {
                        if (vLog != null) {
                            vLog.LogMessage(1, 16, getClass().getSimpleName(), "Coding " + LocalFile.getFileName() + " [" + String.valueOf(cFile.Progress()) + " %]");
                        } else {
                            Logger.getLogger(getClass().getName()).log(Level.INFO, "Coding " + LocalFile.getFileName() + " [" + String.valueOf(cFile.Progress()) + " %]");
                        }
                    } else {
                        if (vLog != null) {
                            vLog.LogMessage(2, 64, getClass().getSimpleName(), "Error Coding " + LocalFile.getFileName());
                        } else {
                            Logger.getLogger(getClass().getName()).log(Level.INFO, "Error Coding " + LocalFile.getFileName());
                        }
                    }

                } finally {
                    fileLock.unlock();
                }


            } else {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), LocalFile.getFileName() + " have ZERO size");
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.INFO, LocalFile.getFileName() + " have ZERO size");
                }
            }
        } else {
            if (vLog != null) {
                vLog.LogMessage(2, 64, getClass().getSimpleName(), LocalFile.getFileName() + " NO exist");
            } else {
                Logger.getLogger(getClass().getName()).log(Level.INFO, LocalFile.getFileName() + " NO exist");
            }
        }
    }

    /**
     * Mirrors ProtectFile: it calls Decodec with a null second argument and no option, under
     * fileLock, with the same polling and logging.
     */
    public void UnprotectFile(FileManager ProtectedLocalFile) {
        int Progress;

        if (ProtectedLocalFile.Exists()) {
            if (ProtectedLocalFile.getFileLength() > 0) {
                // Se inicializa el canal de datos

                fileLock.lock();
                try {
                    cFile.Reset();
                    cFile.Decodec(ProtectedLocalFile, null);
                    // Se espera a que termine la decodificacion, informando el progreso
                    int OldProgress = -1;
                    while (!cFile.isDone()) {
                        Progress = cFile.Progress();
                        // Uses the same rule as ProtectFile: log only a rising progress value
                        // below 100.
                        if (Progress > OldProgress && Progress < 100) {
                            if (vLog != null) {
                                vLog.LogMessage(1, 16, getClass().getSimpleName(), "Decoding " + ProtectedLocalFile.getFileName() + " [" + String.valueOf(Progress) + " %]");
                            } else {
                                Logger.getLogger(getClass().getName()).log(Level.INFO, "Decoding " + ProtectedLocalFile.getFileName() + " [" + String.valueOf(Progress) + " %]");
                            }
                            OldProgress = Progress;
                        }

                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e) {
                            if (vLog != null) {
                                vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                            } else {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                            }
                        }

                    }

                    // As with coding, only a final Progress of 100 counts as a successful decode.
                    if (cFile.Progress() == 100) {
                        if (vLog != null) {
                            vLog.LogMessage(1, 16, getClass().getSimpleName(), "Decoding " + ProtectedLocalFile.getFileName() + " [" + String.valueOf(cFile.Progress()) + " %]");
                        } else {
                            Logger.getLogger(getClass().getName()).log(Level.INFO, "Decoding " + ProtectedLocalFile.getFileName() + " [" + String.valueOf(cFile.Progress()) + " %]");
                        }
                    } else {
                        if (vLog != null) {
                            vLog.LogMessage(2, 64, getClass().getSimpleName(), "Error Decoding " + ProtectedLocalFile.getFileName());
                        } else {
                            Logger.getLogger(getClass().getName()).log(Level.INFO, "Error Decoding " + ProtectedLocalFile.getFileName());
                        }
                    }
                } finally {
                    fileLock.unlock();
                }

            } else {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), ProtectedLocalFile.getFileName() + " have ZERO size");
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.INFO, ProtectedLocalFile.getFileName() + " have ZERO size");
                }
            }
        } else {
            if (vLog != null) {
                vLog.LogMessage(2, 64, getClass().getSimpleName(), ProtectedLocalFile.getFileName() + " NO exist");
            } else {
                Logger.getLogger(getClass().getName()).log(Level.INFO, ProtectedLocalFile.getFileName() + " NO exist");
            }
        }
    }

    /**
     * Runs on the Hebra thread. It builds the three codecs from SALT only while CODECSOK is false,
     * holding all three locks so no protect call can take a lock while the fields are being
     * assigned.
     */
    @Override
    public void run() {

        boolean lCodecOK;
        // Inicializa la clase que servira para manejar data protegida
        synchronized (this) {
            // CODECSOK is copied under the monitor so the locks below are not taken while holding
            // this object's monitor.
            lCodecOK = CODECSOK;
        }
        if (!lCodecOK) {
            // Locks are taken in the order binary, text, file. Any code that needs several of them
            // should use the same order.
            binaryLock.lock();
            textLock.lock();
            fileLock.lock();

            try {
                cBinary = new CuaimaBinary(SALT, NUMBLOCKS);
                cText = new CuaimaText(SALT, NUMBLOCKS);
                cFile = new CuaimaFile(SALT, NUMBLOCKS, vLog);
                // Set only when all three constructors return. If a later one throws, the earlier
                // codecs stay assigned but CODECSOK remains false.
                lCodecOK = true;

            } catch (UtilsException e) {
                if (vLog != null) {
                    vLog.LogMessage(2, 64, getClass().getSimpleName(), e.getLocalizedMessage());
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            } finally {
                binaryLock.unlock();
                textLock.unlock();
                fileLock.unlock();
            }
            // Stored under the monitor so CodecIsReady, which is synchronized, sees the result.
            synchronized (this) {
                CODECSOK = lCodecOK;
            }
        }
    }
}
