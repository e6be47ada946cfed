/*
 * Stand-in for Android-Image-Cropper's crop view (not served here): only its guideline modes.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        OFF, ON
    }
}
