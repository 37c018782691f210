package com.talvevo.vcorganizer;

/** Whether a delete went through. */
public class DeleteStatus {
    public boolean deleted;
}
