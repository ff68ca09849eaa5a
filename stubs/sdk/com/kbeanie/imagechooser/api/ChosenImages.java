// Working replacement for image-chooser-library's ChosenImages: a multiple choice, which this replacement never makes (one image at a time).
package com.kbeanie.imagechooser.api;

public class ChosenImages {
}
