package com.talvevo.vcorganizer;

class ReportPlaceholder {}
