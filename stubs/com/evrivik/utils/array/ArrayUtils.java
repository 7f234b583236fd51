// Stand-in for the maker's utility library (not available): array resizing.
package com.evrivik.utils.array;

import java.lang.reflect.Array;

public class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * Returns a copy of OldArray (any array type) with NewLength elements
     */
    public static Object resizeArray(Object OldArray, int NewLength) {
        Object NewArray = Array.newInstance(OldArray.getClass().getComponentType(), NewLength);
        System.arraycopy(OldArray, 0, NewArray, 0, Math.min(Array.getLength(OldArray), NewLength));
        return NewArray;
    }
}
