package com.talvevo.vcorganizer;

class PlaceholderOne {
	
}
