// Stand-in for Google Play in-app billing (not served by any registry): a plain billing service that answers unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

public final class InAppBilling {
    private static boolean purchased = false;

    private InAppBilling() {
    }

    public static boolean isPurchased(Context context) {
        return purchased;
    }

    /** Asks for the purchase; no billing service is reachable here, so it stays unpaid. */
    public static boolean purchase(Activity activity) {
        return purchased;
    }

    /** Only a test's own call sets the purchase state. */
    public static void setPurchased(boolean paid) {
        purchased = paid;
    }
}
