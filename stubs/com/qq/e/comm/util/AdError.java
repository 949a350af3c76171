/*
 * Stand-in for the ad SDK's AdError (an ad SDK that no registry reachable here serves). It is a
 * stand-in: the app only names the type.
 */
package com.qq.e.comm.util;

/** Why no ad was shown. */
public class AdError {
}
