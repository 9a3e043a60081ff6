/*
 * Holds the JWT login settings. The URLs and credentials are fixed at construction, while
 * cipherSuite and hostPinsPair stay mutable so they can be set afterwards.
 */
package bradenex_jwt;

import android.util.Pair;

import okhttp3.CipherSuite;

/**
 * Where and as whom the JWT manager logs in and refreshes. Cipher suites and pins stay null
 * unless BradenexConfigs sets them, and then follow the API client's rules.
 */
public final class BradenexJwt {
    public final String loginUrl;
    public final String refreshUrl;
    public final String username;
    public final String password;
    public CipherSuite[] cipherSuite;
    /**
     * A host paired with its pins.
     */
    public Pair<String, String[]> hostPinsPair;

    public BradenexJwt(String loginUrl, String refreshUrl, String username, String password) {
        this.loginUrl = loginUrl;
        this.refreshUrl = refreshUrl;
        this.username = username;
        this.password = password;
    }
}
