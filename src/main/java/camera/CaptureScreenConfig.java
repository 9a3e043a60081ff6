/*
 * Holds the title and subtitle ids, capture type and button settings for a capture screen; the ids
 * and cancel flag start from the constructor and the defaults and can later be overridden by
 * optional metadata.
 */
package camera;

import androidx.annotation.Nullable;

import io.bradenex.bradenex_library.capture.CaptureScreenMetaData;

public final class CaptureScreenConfig {
    public int titleId;
    public int subTitleId;
    public final int captureType;
    public final boolean hideCaptureButtons;
    public boolean cancelButtonEnabled = false;

    public CaptureScreenConfig(final int titleId, final int subtitleId, final int captureType, final boolean hideCaptureButtons) {
        this.titleId = titleId;
        this.subTitleId = subtitleId;
        this.captureType = captureType;
        this.hideCaptureButtons = hideCaptureButtons;
    }

    /**
     * Null metadata leaves every field unchanged; otherwise each non-null id replaces the current
     * one.
     */
    public final void applyMetaData(@Nullable final CaptureScreenMetaData metaData) {
        if (metaData == null) return;

        if (metaData.getTitleId() != null) titleId = metaData.getTitleId();
        if (metaData.getSubTitleId() != null) subTitleId = metaData.getSubTitleId();

        // Unlike the ids, this flag is overwritten whenever metadata is given, so applying
        // metadata can turn an enabled cancel button back off.
        cancelButtonEnabled = metaData.isDefaultCancelButtonEnabled();
    }
}
