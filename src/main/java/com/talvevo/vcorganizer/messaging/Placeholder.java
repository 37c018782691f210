package com.talvevo.vcorganizer.messaging;

/**
 * Empty package-private class; nothing in this package refers to it.
 */
class Placeholder {
}
