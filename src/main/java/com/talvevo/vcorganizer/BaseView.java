/*
 * Declares an empty abstract base class that the view classes extend.
 */
package com.talvevo.vcorganizer;

abstract class BaseView {
}
