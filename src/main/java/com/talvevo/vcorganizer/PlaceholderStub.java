/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.talvevo.vcorganizer;

class PlaceholderStub {
}
