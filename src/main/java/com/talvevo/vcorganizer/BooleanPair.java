/*
 * Holds two public boolean flags, both false until a caller sets them.
 */
package com.talvevo.vcorganizer;

public class BooleanPair {
    public boolean first = false;
    public boolean second = false;

}
