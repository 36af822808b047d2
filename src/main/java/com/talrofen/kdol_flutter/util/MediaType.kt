/*
 * The constant names are lowercase, so name() yields "image" and "video".
 */
package com.talrofen.kdol_flutter.util

/** What ImageSaver stores: the default album is Pictures for an image, Movies otherwise. */
enum class MediaType {
    image,
    video
}
