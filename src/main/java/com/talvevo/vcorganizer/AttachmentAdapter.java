package com.talvevo.vcorganizer;

public class AttachmentAdapter {}
