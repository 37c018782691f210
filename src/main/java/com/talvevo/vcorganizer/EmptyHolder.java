/*
 * Declares a class with no fields or methods, so it carries no state.
 */
package com.talvevo.vcorganizer;

class EmptyHolder {
}
