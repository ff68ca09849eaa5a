// Stand-in for image-chooser-library's ChooserType: the chooser types, which are the request codes too.
package com.kbeanie.imagechooser.api;

public class ChooserType {
    public static final int REQUEST_PICK_PICTURE = 291;
    public static final int REQUEST_CAPTURE_PICTURE = 294;
}
