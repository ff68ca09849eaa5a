// Working replacement for image-chooser-library's ChosenImage: where the chosen image's small copy was written.
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private final String fileThumbnailSmall;

    ChosenImage(String fileThumbnailSmall) {
        this.fileThumbnailSmall = fileThumbnailSmall;
    }

    /** Path of a JPEG copy of the image, at most 800 pixels on its longer side. */
    public String getFileThumbnailSmall() {
        return fileThumbnailSmall;
    }
}
