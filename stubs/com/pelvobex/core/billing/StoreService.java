/*
 * Stand-in for the app store's billing service, which is not rebuilt: every purchase answers
 * unpaid. Only a test's own call to setPaidForTests may make it answer paid.
 */
package com.pelvobex.core.billing;

public class StoreService {

    private static boolean paidForTests;

    /** Whether the purchase of the product went through. */
    public static boolean purchase(String productId) {
        return paidForTests;
    }

    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }
}
