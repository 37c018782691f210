package com.talvevo.vcorganizer;

/**
 * One attendee of an event: the name and the type code EditAttendee uses (0 organizer,
 * 1 required, 2 optional, 3 resource).
 */
public class Attendee {
    public String name;
    public int type = 1;
}
