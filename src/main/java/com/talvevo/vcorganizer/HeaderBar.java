package com.talvevo.vcorganizer;

public class HeaderBar {}
