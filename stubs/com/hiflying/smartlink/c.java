/*
 * Stand-in for the SmartLink Wi-Fi set-up SDK's listener "c" (obfuscated; no registry serves the
 * SDK). It is a stand-in: only the callbacks the app implements.
 */
package com.hiflying.smartlink;

/** Told how a Wi-Fi set-up goes. */
public interface c {
    /** A device joined the network. */
    void a(SmartLinkedModule module);

    /** The set-up finished. */
    void a();

    /** No device answered before the time-out. */
    void b();
}
