// Stand-in for the maker's utility library (not available): names the lock that guards a field.
package com.evrivik.utils.vthreads.annotations;

import java.lang.annotation.Documented;

@Documented
public @interface GuardedBy {
    String value();
}
