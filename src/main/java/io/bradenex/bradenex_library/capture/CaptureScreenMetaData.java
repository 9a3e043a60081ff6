package io.bradenex.bradenex_library.capture;

import androidx.annotation.Nullable;

/**
 * Customizes one capture screen. A null title or subtitle keeps the screen's own text.
 */
public class CaptureScreenMetaData {
    @Nullable
    private final Integer titleId;
    @Nullable
    private final Integer subTitleId;
    private final boolean defaultCancelButtonEnabled;

    /**
     * @param titleId                    string resource of the title, or null
     * @param subTitleId                 string resource of the subtitle, or null
     * @param defaultCancelButtonEnabled whether the screen shows its cancel button
     */
    public CaptureScreenMetaData(@Nullable Integer titleId, @Nullable Integer subTitleId, boolean defaultCancelButtonEnabled) {
        this.titleId = titleId;
        this.subTitleId = subTitleId;
        this.defaultCancelButtonEnabled = defaultCancelButtonEnabled;
    }

    @Nullable
    public Integer getTitleId() {
        return titleId;
    }

    @Nullable
    public Integer getSubTitleId() {
        return subTitleId;
    }

    public boolean isDefaultCancelButtonEnabled() {
        return defaultCancelButtonEnabled;
    }
}
