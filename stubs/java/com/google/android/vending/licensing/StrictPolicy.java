// Stand-in for the Google Play licensing client: StrictPolicy, which allows access only after a LICENSED answer, and none comes here.
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {

    @Override
    public boolean allowAccess() {
        return false;
    }
}
