package com.talvevo.vcorganizer;

public class AttachmentManager {}
