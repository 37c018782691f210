/*
 * Holds a public string key and value pair with no behaviour.
 */
package com.talvevo.vcorganizer;

public class KeyValue {
    public String key;
    public String value;
}
