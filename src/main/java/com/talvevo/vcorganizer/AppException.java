/*
 * Checked exception type for application errors; it adds no fields or behavior of its own.
 */
package com.talvevo.vcorganizer;

public class AppException extends Exception  { 
}
