// Stand-in for the in-app billing helper's IabResult (obfuscated as com.a.a.a.a.d).
package com.a.a.a.a;

public class d {
    private final int response;
    private final String message;

    d(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** isSuccess. */
    public boolean b() {
        return response == c.BILLING_RESPONSE_RESULT_OK;
    }

    /** isFailure. */
    public boolean c() {
        return !b();
    }

    @Override
    public String toString() {
        // Shows the raw response code, where IabHelper's IabResult shows a text description of it.
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
