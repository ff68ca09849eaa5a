// Working replacement for image-chooser-library's ChooserException: the picker or camera could not be started.
package com.kbeanie.imagechooser.exceptions;

public class ChooserException extends Exception {
    public ChooserException(String message) {
        super(message);
    }
}
