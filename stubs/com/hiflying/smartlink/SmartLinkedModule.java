/*
 * Stand-in for the SmartLink Wi-Fi set-up SDK's SmartLinkedModule (obfuscated; no registry serves
 * the SDK). It is a stand-in: the app only names the type.
 */
package com.hiflying.smartlink;

/** A device that joined the Wi-Fi network during set-up. */
public class SmartLinkedModule {
}
