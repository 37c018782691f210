package com.talvevo.vcorganizer;

/** Fixed settings of the phone-to-phone (V2V) sync (its ports, the build switch) and the colour-bar width. */
public class V2vConfig {
    /** UDP port the discover service broadcasts and listens on. */
    public static int broadcastPort = 38384;
    /** TCP port of the discover service. */
    public static int discoverPort = 38385;
    /** TCP port of the sync service (the USB sync also listens on 38383). */
    public static int syncPort = 38386;
    /** Width in pixels of the category colour bar beside list rows and event text. */
    public static int colorBarWidth = 6;
    /** Build switch of the V2V-only edition; off in this build. */
    public static boolean enabled = false;
}
