/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.talvevo.vcorganizer;

class EmptyPlaceholder2 {
}
