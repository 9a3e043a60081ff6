package io.bradenex.bradenex_library.capture;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

/**
 * Result object on successful capture.
  */
public class CaptureResult {

    private static final String TAG = "CaptureResult";
    /**
     * Always PNG. No setter exists, so every result reports the same extension.
     */
    private final String extension = "PNG";
    private final int captureType;
    private final ArrayList<Bitmap> capturedFramesArrayList;
    /**
     * Null until setDocumentName succeeds. pageNumber is 0 until set.
     */
    private String documentName;
    private int pageNumber;
    private Bitmap rawImage;

    /**
     * @param captureType               Type of document captured
     * @param capturedFramesArrayList   List of captured frames
     * @param rawImage                  Raw part of image (Document plus background)
      */
    public CaptureResult(int captureType, ArrayList<Bitmap> capturedFramesArrayList, Bitmap rawImage) {
        this.captureType = captureType;
        // The list is stored as given, not copied, so later changes by the caller show up here.
        this.capturedFramesArrayList = capturedFramesArrayList;
        this.rawImage = rawImage;
    }

    /**
     * The image contains the Document along with the background
     *
     * @return Bitmap of image that is captured with a background
      */
    public Bitmap getRawImage() {
        return rawImage;
    }

    public int getCaptureType() {

        return captureType;
    }

    /**
     * This method returns the last captured frame as a {@link Bitmap}
     *
     * @return the bitmap of captured document
      */
    public Bitmap getCapturedBitmap() {

        // Takes the last element. An empty list throws IndexOutOfBoundsException.
        return capturedFramesArrayList.get(capturedFramesArrayList.size()-1);
    }

    /**
     * This returns the arraylist of captured frames
     *
     * @return {@link ArrayList<Bitmap>}
      */
    public ArrayList<Bitmap> getCapturedFramesArrayList() {

        // Returns the stored list itself, so callers that modify it change this result.
        return capturedFramesArrayList;
    }

    /**
     * This method returns the name of the document.
     *
     * @return {@link String} Name of the document.
      */
    public String getDocumentName() {
        return documentName;
    }

    /**
     * Use this method to set the name of the document that you want to scan.
     * This method only takes English alphabets as input and leaves the name unchanged if anything else is given
     *
     * @param name of the document that will be scanned.
     * @return true if the name is set successfully.
     *         false if the name is NOT set successfully.
      */
    public boolean setDocumentName (String name) {
        // The whole string must match and needs at least one letter. Empty strings, spaces and
        // digits are rejected, and a null name throws NullPointerException.
        if(name.matches("[a-zA-Z]+")) {
            this.documentName = name;
        } else {
            // On rejection the earlier name, or null, is kept.
            Log.e(TAG, "Failed to set document name, it should be a String of english alphabets only");
            return false;
        }
        return true;
    }

    /**
     * This method returns the page number.
     *
     * @return {@link Integer} Page Number
      */
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * If you manually want to set the page number, use this method.
     *
     * @param pageNumber to be set.
      */
    public void setPageNumber(int pageNumber) {
        // No range check: zero and negative values are stored as given.
        this.pageNumber = pageNumber;
    }

    /**
     * Extension of the captured document.
     *
     * @return {@link String} extension
      */
    public String getExtension() {
        return extension;
    }
}
