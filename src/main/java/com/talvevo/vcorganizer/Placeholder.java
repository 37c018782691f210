/*
 * Declares an empty package-private class with no members.
 */
package com.talvevo.vcorganizer;

class Placeholder
{

}
