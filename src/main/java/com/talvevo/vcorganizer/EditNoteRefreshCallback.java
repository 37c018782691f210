package com.talvevo.vcorganizer;

public interface EditNoteRefreshCallback {}
