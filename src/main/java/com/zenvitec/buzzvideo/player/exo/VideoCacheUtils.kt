package com.zenvitec.buzzvideo.player.exo

import android.content.Context

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util

import java.io.File

/**
 * Holds one SimpleCache per process. SimpleCache locks its folder, so a second instance over the
 * same directory fails.
 */
object VideoCacheUtils {
    /**
     * Volatile so the double-checked null test sees a fully constructed instance.
     */
    @Volatile
    private var cache: SimpleCache? = null

    private fun getCacheDirectory(
        context: Context,
        subDir: String?,
    ): File? {
        val baseDir: File = context.getCacheDir() ?: return null
        return subDir?.let { File(baseDir, it) } ?: baseDir
    }

    private fun findCacheDirectory(
        context: Context,
        subDir: String?,
        fallback: Boolean,
    ): File? {
        val primary = getCacheDirectory(context, subDir)
        // An existing internal directory wins even when external storage is writable, so the
        // location stays stable once created.
        if (primary != null && primary.exists()) {
            // 내부 캐시가 그대로 존재하면 그대로 사용
            return primary
        }

        if (!fallback) {
            // 외부 캐시를 지원하지 않으면 그냥 그대로 리턴
            return primary
        }

        // 외부 캐시 사용시 external cache를 확인
        val externalCacheDir = context.getExternalCacheDir()
        if (externalCacheDir != null && externalCacheDir.canWrite()) {
            // external cache를 cache directory 대신 사용
            return subDir?.let { File(externalCacheDir, it) } ?: externalCacheDir
        }

        // external cache도 사용못하면 기존에 사용하려했던 primary 사용
        return primary
    }

    private fun getVideoCacheDirectory(
        context: Context,
        fallback: Boolean,
    ): File {
        val mediaDir =
            findCacheDirectory(
                context,
                "buzz-videos",
                fallback,
            )!!
        if (!mediaDir.exists()) {
            mediaDir.mkdir()
        }
        return mediaDir
    }

    fun makeCacheDataSourceFactory(context: Context): CacheDataSourceFactory {
        // Everything built here uses the application context, not the caller's.
        val context: Context = context.applicationContext
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
        val userAgent = Util.getUserAgent(context, context.packageName)
        val upstreamFactory: DefaultDataSourceFactory = DefaultDataSourceFactory(context, userAgent, bandwidthMeter)
        if (cache == null) {
            synchronized(VideoCacheUtils::class.java) {
                // Evictor limit is 50 × 1024 × 1024 = 52,428,800 bytes. The first caller's context
                // picks the directory for all later calls.
                if (cache == null) {
                    // 50MB 캐시 생성
                    val evictor = LeastRecentlyUsedCacheEvictor((50L * 1024L * 1024L))

                    // Once the cache reaches the cache size, items are evicted with LRU.
                    // 지정한 캐시사이즈를 넘으면 LRU로 삭제
                    cache = SimpleCache(getVideoCacheDirectory(context, true), evictor)
                }
            }
        }

        // Flags: block on cache, ignore cache on error
        return CacheDataSourceFactory(cache, upstreamFactory, 3)
    }
}
