package com.talvevo.vcorganizer;

public class AttachmentSyncState {}
