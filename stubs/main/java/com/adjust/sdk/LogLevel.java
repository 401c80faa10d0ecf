// Stand-in for Adjust's LogLevel (ad attribution): the attribution service can't be reached here;
// see Adjust.java.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
