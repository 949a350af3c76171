/*
 * STAND-IN for the native library "LSAirKiss" (libLSAirKiss.so) that WifiConfigManager loads when
 * it is first used. The library of the Wi-Fi set-up SDK is not to be had here, and the app's
 * AirKiss sender (com.calrovia.common.airkiss.LSAirKiss) is plain Java that needs nothing from it,
 * so the stand-in is an empty shared library. The build compiles it for the machine into
 * target/native (pom.xml), which the tests and the start have on java.library.path.
 */
typedef int lsairkiss_stand_in;
