// Working replacement for image-chooser-library's ImageChooserListener: told, off the main thread, what was chosen.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);

    void onImagesChosen(ChosenImages images);
}
