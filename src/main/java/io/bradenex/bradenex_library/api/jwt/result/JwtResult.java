package io.bradenex.bradenex_library.api.jwt.result;

/**
 * The tokens of a login or refresh.
 */
public class JwtResult {
    private final String access;
    private final String refresh;

    public JwtResult(String access, String refresh) {
        this.access = access;
        this.refresh = refresh;
    }

    public String getAccessToken() {
        return access;
    }

    public String getRefreshToken() {
        return refresh;
    }
}
