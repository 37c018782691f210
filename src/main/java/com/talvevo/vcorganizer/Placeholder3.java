/*
 * Empty package-private class with no members or behaviour.
 */
package com.talvevo.vcorganizer;

class Placeholder3 {}
