package com.evnetec.ultrasshservice.logger;

/**
 * The tunnel's state, set by the tunnel's side and read by the screens.
 */
public class SkStatus {
    /**
     * Volatile, so a write on one thread is seen by reads on others.
     */
    private static volatile boolean tunnelActive = false;

    public static void setTunnelActive(boolean active) {
        tunnelActive = active;
    }

    public static boolean isTunnelActive() {
        return tunnelActive;
    }
}
