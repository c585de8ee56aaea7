// Stand-in for the billing library's purchase (not served); the stand-in never makes one.
package com.android.billingclient.api;

public class Purchase {
}
