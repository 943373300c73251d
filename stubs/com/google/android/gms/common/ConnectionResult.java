/* Stand-in for Google Play services' connection result, handed to a failed connection's listener. */
package com.google.android.gms.common;

public class ConnectionResult {
}
