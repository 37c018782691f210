/*
 * An empty class with no fields or methods.
 */
package com.talvevo.vcorganizer;

class UnusedPlaceholder {
}
