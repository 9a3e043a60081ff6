/*
 * Holds the options a client is built with: capture behaviour, image size limits, cipher suites
 * and certificate pins for the main connection, and a separate set of login details, cipher suites
 * and pins for a BradenexJwt. The constructor and every setter are private, so instances come only
 * from getDefaultConfigs or from the nested Builder. Each Builder method writes straight into the
 * one instance the Builder created and returns the Builder for chaining. build returns that same
 * instance rather than a copy, so a Builder setter called after build still changes configs
 * already handed out. getBradenexJWT assembles a JWT object from the stored details on each call.
 */
package io.bradenex.bradenex_library.bradenex;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bradenex_jwt.BradenexJwt;
import okhttp3.CipherSuite;

@SuppressWarnings("unused")
public class BradenexConfigs {
    /**
     * Null means no timeout was given. The builder's int is boxed into this field.
     */
    @Nullable private Integer captureTimeout = null;
    /**
     * This flag and the three below start false and can only be switched on; no method here turns
     * them off.
     */
    private boolean manualCaptureFallback = false;
    private boolean developerMode = false;
    private boolean storeMode = false;
    private boolean unsupportedDocuments = false;
    /**
     * Height and width are null until setMaxDimensions, which sets both together.
     */
    @Nullable private Integer maxImageHeight = null;
    @Nullable private Integer maxImageWidth = null;
    /**
     * Cipher suites for the main connection, kept apart from jwtCipherSuite.
     */
    @Nullable private CipherSuite[] cipherSuite = null;
    /**
     * Holds one host with its pins. A second setCertificatePinning call replaces this pair rather
     * than adding another host.
     */
    @Nullable private Pair<String, String[]> hostPinsPair = null;
    @Nullable private String jwtLoginUrl = null;
    @Nullable private String jwtRefreshUrl = null;
    @Nullable private String jwtUsername = null;
    @Nullable private String jwtPassword = null;
    @Nullable private CipherSuite[] jwtCipherSuite = null;
    /**
     * Used only by getBradenexJWT and never exposed through a getter of its own.
     */
    @Nullable private Pair<String, String[]> jwtHostPinsPair = null;

    /**
     * Returns a new instance on each call with every option unset or false, the same as an empty
     * Builder.
     */
    public static BradenexConfigs getDefaultConfigs() {
        return new BradenexConfigs();
    }

    private BradenexConfigs() {}

    /**
     * Takes a primitive int, so a timeout set through the Builder can never be null once set.
     */
    private void setCaptureTimeout(int captureTimeout) {
        this.captureTimeout = captureTimeout;
    }

    private void setManualCaptureFallback() {
        manualCaptureFallback = true;
    }

    private void setDeveloperMode() {
        developerMode = true;
    }

    private void setStoreMode() {
        storeMode = true;
    }

    private void setUnsupportedDocuments() {
        unsupportedDocuments = true;
    }

    private void setMaxImageHeight(@Nullable Integer maxImageHeight) {
        this.maxImageHeight = maxImageHeight;
    }

    private void setMaxImageWidth(@Nullable Integer maxImageWidth) {
        this.maxImageWidth = maxImageWidth;
    }

    /**
     * Called with no arguments, varargs stores an empty array, not null, so getCipherSuite then
     * returns an empty array.
     */
    private void setCipherSuite(CipherSuite... cipherSuite) {
        this.cipherSuite = cipherSuite;
    }

    /**
     * With no pins the pair holds an empty array, not null.
     */
    private void setCertificatePinning(String host, String... pins) {
        hostPinsPair = new Pair<>(host, pins);
    }

    /**
     * All four values must be non-null, or getBradenexJWT returns null.
     */
    private void setBradenexJwtDetails(String loginUrl, String refreshUrl, String username, String password) {
        this.jwtLoginUrl = loginUrl;
        this.jwtRefreshUrl = refreshUrl;
        this.jwtUsername = username;
        this.jwtPassword = password;
    }

    /**
     * Takes a plain array, but the Builder's varargs call passes its array straight through.
     */
    private void setJwtCipherSuite(CipherSuite[] cipherSuite) {
        jwtCipherSuite = cipherSuite;
    }

    private void setJwtCertificatePinning(String host, String... pins) {
        jwtHostPinsPair = new Pair<>(host, pins);
    }

    /**
     * Returns null unless login URL, refresh URL, username and password are all set. Cipher suite
     * and pinning are copied onto the BradenexJwt only when set; otherwise it keeps its own
     * values.
     */
    @Nullable
    public BradenexJwt getBradenexJWT() {
        if (jwtLoginUrl == null || jwtRefreshUrl == null || jwtUsername == null || jwtPassword == null)
            return null;

        // A new BradenexJwt per call, so two calls give two distinct objects built from the same
        // details.
        BradenexJwt jwt = new BradenexJwt(jwtLoginUrl, jwtRefreshUrl, jwtUsername, jwtPassword);

        if (jwtCipherSuite != null) {
            jwt.cipherSuite = jwtCipherSuite;
        }

        if (jwtHostPinsPair != null) {
            jwt.hostPinsPair = jwtHostPinsPair;
        }

        return jwt;
    }

    @Nullable
    public Integer getCaptureTimeout() {
        return captureTimeout;
    }

    public boolean isManualCaptureFallback() {
        return manualCaptureFallback;
    }

    public boolean isDeveloperMode() {
        return developerMode;
    }

    public boolean isStoreMode() {
        return storeMode;
    }

    public boolean isUnsupportedDocuments() {
        return unsupportedDocuments;
    }

    @Nullable
    public Integer getMaxImageHeight() {
        return maxImageHeight;
    }

    @Nullable
    public Integer getMaxImageWidth() {
        return maxImageWidth;
    }

    @Nullable
    public CipherSuite[] getCipherSuite() {
        return cipherSuite;
    }

    @Nullable
    public Pair<String, String[]> getCertificatePinning() {
        return hostPinsPair;
    }

    /**
     * One Builder wraps exactly one config instance, created in its constructor and shared by
     * every setter and by build.
     */
    public final static class Builder {
        @NonNull private final BradenexConfigs bradenexConfigs;

        public Builder() {
            bradenexConfigs = new BradenexConfigs();
        }

        /**
         * Repeated calls return the same object, not fresh copies.
         */
        public BradenexConfigs build() {
            return bradenexConfigs;
        }

        public Builder setCaptureTimeout(int captureTimeout) {
            bradenexConfigs.setCaptureTimeout(captureTimeout);
            return this;
        }

        public Builder enableManualCaptureFallback() {
            bradenexConfigs.setManualCaptureFallback();
            return this;
        }

        public Builder enableDeveloperMode() {
            bradenexConfigs.setDeveloperMode();
            return this;
        }

        public Builder enableStoreMode() {
            bradenexConfigs.setStoreMode();
            return this;
        }

        public Builder enableUnsupportedDocuments() {
            bradenexConfigs.setUnsupportedDocuments();
            return this;
        }

        /**
         * Width comes first in the parameters. For example, setMaxDimensions(1280, 720) stores
         * width 1280 and height 720; the order of the two inner calls does not matter.
         */
        public Builder setMaxDimensions(int maxImageWidth, int maxImageHeight) {
            bradenexConfigs.setMaxImageHeight(maxImageHeight);
            bradenexConfigs.setMaxImageWidth(maxImageWidth);
            return this;
        }

        public Builder setCipherSuite(CipherSuite... cipherSuite) {
            bradenexConfigs.setCipherSuite(cipherSuite);
            return this;
        }

        public Builder setCertificatePinning(String host, String... pins) {
            bradenexConfigs.setCertificatePinning(host, pins);
            return this;
        }

        /**
         * The four values are stored as given, with no null check here.
         */
        public Builder setBradenexJwtDetails(String loginUrl, String refreshUrl, String username, String password) {
            bradenexConfigs.setBradenexJwtDetails(loginUrl, refreshUrl, username, password);
            return this;
        }

        public Builder setJwtCipherSuite(CipherSuite... cipherSuite) {
            bradenexConfigs.setJwtCipherSuite(cipherSuite);
            return this;
        }

        /**
         * Kept separately from setCertificatePinning and applied only to the BradenexJwt built by
         * getBradenexJWT.
         */
        public Builder setJwtCertificatePinning(String host, String... pins) {
            bradenexConfigs.setJwtCertificatePinning(host, pins);
            return this;
        }
    }
}
