/*
 * Empty class with no fields or methods; it carries no behavior.
 */
package com.talvevo.vcorganizer;

class ContactStub {
}
