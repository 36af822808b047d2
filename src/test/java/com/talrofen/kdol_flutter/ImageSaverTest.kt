package com.talrofen.kdol_flutter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.talrofen.kdol_flutter.util.ImageSaver
import org.junit.Assert.assertArrayEquals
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
    /** A photo whose EXIF says "rotate 90" is saved turned upright; one without a rotation is saved byte for byte. */
    @Test
    fun exifRotationIsAppliedBeforeSaving() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val dir = RuntimeEnvironment.getApplication().cacheDir
        fun photo(name: String, orientation: Int): File {
            val file = File(dir, name)
            file.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString()); saveAttributes() }
            return file
        }
        val outputs = (1..2).map { ByteArrayOutputStream().also { out -> shadowOf(resolver).registerOutputStream(Uri.parse("content://media/external/images/media/$it"), out) } }

        val turned = photo("turned.jpg", ExifInterface.ORIENTATION_ROTATE_90)
        assertTrue(ImageSaver.saveImage(resolver, turned.path, "KDOL"))
        val saved = BitmapFactory.decodeByteArray(outputs[0].toByteArray(), 0, outputs[0].size())
        assertEquals(20 to 40, saved.width to saved.height)

        val upright = photo("upright.jpg", ExifInterface.ORIENTATION_NORMAL)
        assertTrue(ImageSaver.saveImage(resolver, upright.path, "KDOL"))
        assertArrayEquals(upright.readBytes(), outputs[1].toByteArray())
    }
}
