// Stand-in for Google Play services (the device's own services).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
