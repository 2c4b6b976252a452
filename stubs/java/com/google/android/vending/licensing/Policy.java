// Stand-in for the Google Play licensing client: the Policy interface with the licence check's result codes.
package com.google.android.vending.licensing;

public interface Policy {

    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    /** Whether the app may be used on what the policy last learnt. */
    boolean allowAccess();
}
