package com.talvevo.vcorganizer;

public class VCONewsServiceRun {}
