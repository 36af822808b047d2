/*
 * Copies an image file into the device media store, first rotating its pixels to match the EXIF
 * orientation tag. saveImage reads the file, passes the bytes through rotateByExif, picks a target
 * folder, inserts a MediaStore row and streams the bytes into it. Before Android Q it also sets
 * the absolute DATA path and writes a thumbnail row; from Q onward it sets RELATIVE_PATH instead.
 * Failures during the insert and write return false.
 */
package com.talrofen.kdol_flutter.util

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.exifinterface.media.ExifInterface
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream

object ImageSaver {
    /**
     * Encodes at quality 100 and recycles the bitmap, so the caller must not draw from it
     * afterwards.
     */
    private fun compressJpeg(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val byteArray = stream.toByteArray()
        bitmap.recycle()
        return byteArray
    }

    /**
     * Returns the path when it already exists or mkdirs succeeds, and null only when creation
     * fails; an existing regular file at that path also counts as present.
     */
    private fun ensureDirectory(dirPath: String): String? {
        val directory = File(dirPath)
        if (!directory.exists()) {
            if (directory.mkdirs()) {
                return directory.path
            }
            return null
        }
        return directory.path
    }

    /**
     * Only the three pure rotations map to a nonzero angle; NORMAL, mirrored and transposed values
     * give 0, which makes rotateByExif leave the image as it is.
     */
    private fun orientationToDegrees(orientation: Int): Int {
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    /**
     * With no album, uses the public Pictures or Movies folder; with an album such as "Trips",
     * uses a "Trips" folder at the storage root. If the chosen folder cannot be created, it falls
     * back to the storage root itself.
     */
    private fun resolveSaveDirectory(albumName: String?, type: MediaType): String {
        val basePath = Environment.getExternalStorageDirectory().path
        if (albumName.isNullOrEmpty()) {
            val dirType = if (type == MediaType.image) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_MOVIES
            val dirPath = Environment.getExternalStoragePublicDirectory(dirType).path
            val dir = ensureDirectory(dirPath)
            if (dir != null) {
                return dir
            }
        } else {
            val dir = ensureDirectory("$basePath${File.separator}$albumName")
            if (dir != null) {
                return dir
            }
        }
        return basePath
    }

    private fun readFileBytes(file: File): ByteArray {
        val length = file.length().toInt()
        val data = ByteArray(length)
        BufferedInputStream(FileInputStream(file)).use { stream ->
            stream.read(data, 0, length)
        }
        return data
    }

    /**
     * Returns null when no rotation applies, including when the EXIF cannot be read, so saveImage
     * keeps the original bytes; otherwise it decodes, rotates and re-encodes as JPEG whatever the
     * source format was.
     */
    private fun rotateByExif(data: ByteArray, path: String): ByteArray? {
        var degrees = 0
        try {
            degrees = orientationToDegrees(readExifOrientation(path))
        } catch (e: IOException) {
            Log.d("FileUtils", e.toString())
        }
        if (degrees == 0) {
            return null
        }
        val original = BitmapFactory.decodeByteArray(data, 0, data.size)
        val matrix = Matrix()
        matrix.preRotate(degrees.toFloat())
        // For 90 or 270 degrees the width and height swap, so a 4000x3000 image becomes 3000x4000;
        // filtering smooths the resampled pixels.
        val rotated = Bitmap.createBitmap(original, 0, 0, original.width, original.height, matrix, true)
        original.recycle()
        val compressed = compressJpeg(rotated)
        rotated.recycle()
        return compressed
    }

    private fun readExifOrientation(path: String): Int {
        val exif = ExifInterface(path)
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    }

    /**
     * Scales to exactly 50x50 regardless of aspect ratio: a 512x384 source gets factors of about
     * 0.0977 and 0.1302. It then inserts a MICRO_KIND row tied to the image id and writes the JPEG
     * into it, ignoring any write error.
     */
    private fun saveThumbnail(resolver: ContentResolver, bitmap: Bitmap, imageId: Long) {
        val matrix = Matrix()
        matrix.setScale(50f / bitmap.width, 50f / bitmap.height)
        val scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

        val values = ContentValues()
        values.put(MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.MICRO_KIND)
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, imageId.toInt())
        values.put(MediaStore.Images.Thumbnails.HEIGHT, scaled.height)
        values.put(MediaStore.Images.Thumbnails.WIDTH, scaled.width)

        val uri = resolver.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values)
        
        try {
            if (uri != null) {
                resolver.openOutputStream(uri)?.use { scaled.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            }
        } catch (ignored: Exception) {
        }
    }

    fun saveImage(contentResolver: ContentResolver, path: String, albumName: String?): Boolean {
        val sourceFile = File(path)
        val extension = MimeTypeMap.getFileExtensionFromUrl(sourceFile.toString())
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        
        val imageBytes = readFileBytes(sourceFile)
        
        var dataToSave = rotateByExif(imageBytes, path) ?: imageBytes
        
        val saveDirectory = File(resolveSaveDirectory(albumName, MediaType.image))
        val fileName = sourceFile.name
        val filePath = File(saveDirectory, fileName).absolutePath

        val values = ContentValues()
        // Before Android Q the row names the absolute file path; from Q the provider places the
        // file itself from RELATIVE_PATH.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATA, filePath)
        }
        values.put(MediaStore.MediaColumns.TITLE, sourceFile.name)
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        // DATE_ADDED and DATE_MODIFIED are MediaStore second counts, while DATE_TAKEN below is in
        // milliseconds.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000)
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.name)
        values.put(MediaStore.MediaColumns.SIZE, sourceFile.length())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
            // With album "Trips" this gives Pictures/Trips, and with no album plain Pictures,
            // independent of the folder chosen by resolveSaveDirectory.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, if (albumName.isNullOrEmpty()) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_PICTURES + File.separator + albumName)
        }

        // Starts as the images collection URI and is replaced by the new row's URI, or by null
        // when the insert fails.
        var imageUri: Uri? = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        
        try {
            imageUri = contentResolver.insert(imageUri!!, values)
            
            if (dataToSave == null) {
                if (imageUri != null) {
                    contentResolver.delete(imageUri, null, null)
                }
                return true
            }

            var outputStream: OutputStream? = null
            if (imageUri != null) {
                outputStream = contentResolver.openOutputStream(imageUri)
            }

            if (outputStream != null) {
                outputStream.use { stream ->
                    stream.write(dataToSave)
                }
            }

            // Before Q, this fetches the system's MINI_KIND thumbnail for the new id and stores a
            // 50x50 MICRO_KIND copy of it.
            if (imageUri != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val imageId = ContentUris.parseId(imageUri)
                val thumbnail = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, imageId, MediaStore.Images.Thumbnails.MINI_KIND, null)
                saveThumbnail(contentResolver, thumbnail, imageId)
            }
            
            return true
            
        } catch (e: IOException) {
            contentResolver.delete(imageUri!!, null, null)
            return false
        } catch (e: Throwable) {
            return false
        }
    }
}
