/*
 * Checks that ImageSaver.saveImage applies a JPEG's EXIF orientation before writing it. The test
 * writes a 40×20 JPEG to the cache and tags it rotate-90. It captures the bytes saved through
 * Robolectric's content resolver shadow, decodes them and expects a 20 px wide, 40 px high
 * picture.
 */
package com.talrofen.kdol_flutter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.talrofen.kdol_flutter.util.ImageSaver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageSaverTest {
    /** A photo whose EXIF says "rotate 90" is saved turned upright (one without a rotation is MainActivityTest.pictureIsDownloadedToTheGallery). */
    @Test
    fun exifRotationIsAppliedBeforeSaving() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val turned = File(RuntimeEnvironment.getApplication().cacheDir, "turned.jpg")
        turned.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(turned.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }
        // A stream is registered for the media URI, so the bytes the saver writes are collected
        // here instead of going to a file.
        val output = ByteArrayOutputStream().also { shadowOf(resolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), it) }

        assertTrue(ImageSaver.saveImage(resolver, turned.path, "KDOL"))
        val saved = BitmapFactory.decodeByteArray(output.toByteArray(), 0, output.size())
        // Width and height are swapped because 40×20 turned by 90° becomes 20×40.
        assertEquals(20 to 40, saved.width to saved.height)
    }
}
