/*
 * Declares an empty package-private class with no fields, methods or behaviour.
 */
package com.talvevo.vcorganizer.WorkManager;

class WorkPlaceholder {
}
