/*
 * Declares a month view class with no members beyond its BaseView parent.
 */
package com.talvevo.vcorganizer;

class EmptyMonthView extends BaseView {
}
