package com.talvevo.vcorganizer;

class PlaceholderTwo {
	
}
