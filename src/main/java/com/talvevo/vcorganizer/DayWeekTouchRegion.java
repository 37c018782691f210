/*
 * A rectangle tied to one day index, used to hit-test touch points.
 */
package com.talvevo.vcorganizer;

class DayWeekTouchRegion {
	int day;
	float left, top, right, bottom;
	final DayWeekView view;
    public DayWeekTouchRegion(DayWeekView view, int day, float left, float top, float right, float bottom) {
    	this.view =  view;
    	this.day = day;
    	this.left = left; 
    	this.top = top; 
    	this.right = right; 
    	this.bottom = bottom;
    }
    public int getDay(){
    	return day;
    }
    public boolean contains(float x, float y) {
        // All four edges count as inside, so a point on an edge shared by two regions matches
        // both.
        return left <= x && x <= right && top <= y && y <= bottom;
    }
}
