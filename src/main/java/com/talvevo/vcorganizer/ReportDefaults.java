/*
 * Empty final class with no members or behaviour.
 */
package com.talvevo.vcorganizer;

public final class ReportDefaults {}
