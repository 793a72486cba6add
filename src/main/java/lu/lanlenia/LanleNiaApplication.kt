/*
 * Sets up the app's Hilt graph and gives Coil its image loader: 150 ms crossfades, a memory cache
 * capped at 20 percent and a disk cache capped at 3 percent, kept in its own cache subdirectory.
 */
package lu.lanlenia

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class LanleNiaApplication : Hilt_LanleNiaApplication(), ImageLoaderFactory {
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .crossfade(150)
        .memoryCache {
            MemoryCache.Builder(this)
                .maxSizePercent(0.20)
                .build()
        }
        .diskCache {
            DiskCache.Builder()
                .directory(cacheDir.resolve("article_image_cache"))
                .maxSizePercent(0.03)
                .build()
        }
        .build()
}
