// Stand-in for the maker's utility library (not available): the checked exception of com.evrivik.utils, with an error code.
package com.evrivik.utils.exception;

public class UtilsException extends Exception {

    private final int Code;

    public UtilsException(String Message) {
        this(Message, 0);
    }

    public UtilsException(String Message, int Code) {
        super(Message);
        this.Code = Code;
    }

    /**
     * Error code given by the thrower (0 when none), e.g. ValhalaObfuscator.ERROR_*
     */
    public int getCode() {
        return Code;
    }
}
