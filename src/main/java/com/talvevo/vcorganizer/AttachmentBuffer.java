package com.talvevo.vcorganizer;

public class AttachmentBuffer {}
