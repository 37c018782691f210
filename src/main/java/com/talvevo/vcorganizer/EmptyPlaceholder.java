/*
 * Empty class with no fields or methods.
 */
package com.talvevo.vcorganizer;

class EmptyPlaceholder {

}
