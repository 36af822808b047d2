package com.talrofen.kdol_flutter.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.talrofen.kdol_flutter.util.ScriptRunner.evaluateOnMainThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object MediaDownloader {
    fun downloadToAlbum(activity: Activity, filePath: String, albumName: String) {
        // Below Q, this requests permission and returns without saving, so the caller must call
        // again once permission is granted. From Q, inserting into MediaStore needs no write
        // permission.
        if (!hasStoragePermission(activity) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
            AppState.isLoading = false
            return
        }

        // Saves on the IO dispatcher, then resumes on Main to update state and call into the
        // WebView. The page is told only of a saved image; a failed save only ends the loading.
        CoroutineScope(Dispatchers.Main).launch {
            val operation = async(Dispatchers.IO) {
                try { ImageSaver.saveImage(activity.contentResolver, filePath, albumName) } catch (e: Exception) { false }
            }
            
            val saved = operation.await()
            
            AppState.isLoading = false
            if (saved) evaluateOnMainThread("kdol_download_msg(1)")
        }
    }

    fun hasStoragePermission(activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }
}
