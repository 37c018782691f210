package com.talvevo.vcorganizer;

public interface EditNoteValueCallback {}
