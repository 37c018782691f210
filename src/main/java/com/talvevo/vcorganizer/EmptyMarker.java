/*
 * Declares a class with no fields, methods or supertype besides Object.
 */
package com.talvevo.vcorganizer;

class EmptyMarker {
}
