package com.talvevo.vcorganizer;

/** A task's attached file as the task screen lists it. */
public class AttachedFile extends AttachmentItem {
}
