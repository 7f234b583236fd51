// Stand-in for the maker's utility library (not available): writes messages out through java.util.logging.
// Levels as its callers use them: 16 information, 32 warning, 64 error.
package com.evrivik.utils.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggerManager {

    public void LogMessage(int Channel, int LogLevel, String Source, String Message) {
        Level JulLevel = LogLevel >= 64 ? Level.SEVERE : LogLevel >= 32 ? Level.WARNING : Level.INFO;
        Logger.getLogger(Source).log(JulLevel, "[channel " + Channel + "] " + Message);
    }
}
