/*
 * Preloads ad images and reports, as a flow that emits one Boolean, whether the required ones are
 * ready. prepare takes the main image URL from the media type as required and the icon and image
 * URLs as optional, then hands both lists to prepareAll. prepareAll builds one load flow per URL
 * not yet available, collects the required flows before the optional ones under one shared
 * timeout, and stores each loaded bitmap in the map. getBitmap reads that map first and then the
 * loader's cache.
 */
package com.kakao.adfit.ads.image

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import com.kakao.adfit.a.BitmapLoader
import com.kakao.adfit.a.LoadResult
import com.kakao.adfit.a.LoaderProvider
import com.kakao.adfit.m.Logger2
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.merge

internal class ImagePreparer(private val loader: BitmapLoader) {
    constructor(context: Context) : this(LoaderProvider.getInstance(context).bitmapLoader)

    /**
     * Keyed by URL and filled by getBitmap, prepareAll and loadAsync; nothing here removes
     * entries.
     */
    private val cache = HashMap<String, Bitmap>()

    suspend fun prepare(media: AdMedia): Flow<Boolean> {
        val type = media.type
        // Only ImageType, or WrappedType with an image, yields a required URL; any other type
        // gives null, which listOfNotNull drops, so the result then depends on no image.
        val url = when (type) {
            is AdMedia.ImageType -> type.url
            is AdMedia.WrappedType -> type.image?.url
            else -> null
        }

        // Icon comes before image; failures of these URLs are only logged as warnings and never
        // produce false.
        val candidates = mutableListOf<String>().apply {
            media.icon?.let { add(it.url) }
            media.image?.let { add(it.url) }
        }

        return prepareAll(listOfNotNull(url), candidates, timeout = 3000)
    }

    suspend fun prepareAll(
        required: List<String>,
        optional: List<String> = emptyList(),
        timeout: Long = 3_000L,
    ): Flow<Boolean> {
        // The start time is read only when logging is on, because elapsed time is only logged
        // then.
        val startAt = if (Logger2.isEnabled()) {
            Logger2.debug("Image preparing started. [${required.size} / ${optional.size}]")
            SystemClock.elapsedRealtime()
        } else 0L

        val requiredFlows = startLoading(required)
        val optionalFlows = startLoading(optional)

        // When every URL is already cached, or both lists are empty, true is emitted without
        // starting any load.
        if (requiredFlows.isEmpty() && optionalFlows.isEmpty()) {
            if (Logger2.isEnabled()) {
                Logger2.debug("Image preparing is already finished.")
            }
            return flowOf(true)
        }

        return flow {
            // Set once a required image fails, so that false is emitted only once.
            var isNotAHandledError = false
            try {
                // One timeout covers both phases, and optional loads start only after all required
                // flows finish: with timeout 3000 and required images taking 2500 ms, optional
                // ones get 500 ms. A timeout or other exception is swallowed, and the check below
                // decides the result.
                withTimeout(timeout) {
                    if (requiredFlows.isNotEmpty()) {
                        requiredFlows.merge().collect { result ->
                            when (result) {
                                is ImageResult.Success -> cache[result.url] = result.bitmap
                                is ImageResult.Failure -> {
                                    Logger2.error("Required image preparing failed. [url = ${result.url}]")
                                    if (!isNotAHandledError) {
                                        isNotAHandledError = true
                                        emit(false)
                                    }
                                }
                            }
                        }
                    }
                    if (optionalFlows.isNotEmpty()) {
                        optionalFlows.merge().collect { result ->
                            when (result) {
                                is ImageResult.Success -> cache[result.url] = result.bitmap
                                is ImageResult.Failure -> Logger2.warning("Optional image preparing failed. [url = ${result.url}]")
                            }
                        }
                    }
                }
            } catch (_: Exception) {
            }

            if (!isNotAHandledError) {
                // Required URLs still missing after a timeout make this false: with required a and
                // b, a loaded and b cut off by the timeout, false is emitted.
                val isAllRequired = required.all { cache[it] != null }
                if (isAllRequired) {
                    if (Logger2.isEnabled()) {
                        val elapsed = SystemClock.elapsedRealtime() - startAt
                        Logger2.debug("Image preparing completed. [${cache.size} / ${required.size + optional.size}] [elapsed = ${elapsed}ms]")
                    }
                    emit(true)
                } else {
                    if (Logger2.isEnabled()) {
                        val elapsed = SystemClock.elapsedRealtime() - startAt
                        Logger2.debug("Image preparing failed. [${cache.size} / ${required.size + optional.size}] [elapsed = ${elapsed}ms]")
                    }
                    emit(false)
                }
            }
        }
    }

    /**
     * URLs already found through getBitmap are skipped; each remaining URL becomes a cold flow
     * that emits exactly one Success or Failure when collected.
     */
    private fun startLoading(urls: List<String>): List<Flow<ImageResult>> = urls
        .takeIf { it.isNotEmpty() }
        ?.mapNotNull { url ->
            if (getBitmap(url) != null) {
                return@mapNotNull null
            }
            flow {
                loadBitmapWithTimeout(url)?.let {
                    emit(ImageResult.Success(url, it))
                } ?: emit(ImageResult.Failure(url))
            }
        }
        ?.takeIf { it.isNotEmpty() }
        ?: emptyList()

    private sealed class ImageResult(val url: String) {
        class Success(url: String, val bitmap: Bitmap) : ImageResult(url)
        class Failure(url: String) : ImageResult(url)
    }

    fun getBitmap(url: String): Bitmap? = cache[url]
        ?: run {
            val bitmap = loader.getCached(url)
            if (bitmap != null) {
                // Copying a loader-cache hit into the map lets later calls skip the loader.
                cache[url] = bitmap
            }
            bitmap
        }

    suspend fun loadAsync(url: String, timeout: Long): Flow<Bitmap> {
        // load is called as soon as loadAsync runs, before the returned flow is collected.
        val results = loader.load(url)
        return flow {
            withTimeout(timeout) {
                // Only the first loader result counts; a Failure rethrows its error, and any other
                // result emits nothing, so first() in loadBitmapWithTimeout throws.
                when (val result = results.first()) {
                    is LoadResult.Success<*> -> {
                        val bitmap = result.value as Bitmap
                        cache[url] = bitmap
                        emit(bitmap)
                    }

                    is LoadResult.Failure -> throw result.error
                    else -> {}
                }
            }
        }
    }

    /**
     * Any exception, including a timeout, a load failure or an empty flow, becomes null.
     */
    suspend fun loadBitmapWithTimeout(url: String, timeout: Long = 3_000L): Bitmap? {
        return try {
            loadAsync(url, timeout).first()
        } catch (_: Exception) {
            null
        }
    }
}
