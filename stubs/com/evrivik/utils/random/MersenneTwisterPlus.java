// Stand-in for the maker's utility library (not available): Mersenne Twister handed on to commons-math3.
package com.evrivik.utils.random;

import org.apache.commons.math3.random.MersenneTwister;

public class MersenneTwisterPlus extends MersenneTwister {

    public byte nextByte() {
        return (byte) nextInt();
    }
}
