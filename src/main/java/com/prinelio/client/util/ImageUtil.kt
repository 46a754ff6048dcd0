/*
 * Loads remote images into ImageViews with Glide after rewriting each URL so that the path segment
 * after "upload/" names a transformation plus a size chosen from screen density. Physician and
 * place results use their first media item, detail images use a single Media, and menu or about
 * images use a tag joined to a fixed prefix. Result and detail images fall back to a placeholder
 * drawable when there is no URL or loading fails, while menu and about images have no placeholder.
 */
package com.prinelio.client.util

import android.content.Context
import android.util.DisplayMetrics
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.prinelio.client.R
import com.prinelio.client.data.domain.Media
import com.prinelio.client.data.domain.MenuItem
import com.prinelio.client.data.domain.Physician
import com.prinelio.client.data.domain.Place
import java.io.File
import java.io.IOException
import timber.log.Timber

class ImageUtil {
    companion object {
        fun setResultImage(context: Context, resultImage: ImageView, physician: Physician) {
            // Only the first media item is shown; an empty list or a blank URL yields "" and so
            // the placeholder.
            val listImageUrl = getListImageUrl(context, physician.media, "t_piedmont_physician_list")
            setResultImage(listImageUrl, context, resultImage)
        }

        fun setResultImage(context: Context, resultImage: ImageView, place: Place) {
            val listImageUrl = getListImageUrl(context, place.media, "t_piedmont_place_list")
            setResultImage(listImageUrl, context, resultImage)
        }

        fun setDetailImage(context: Context, resultImage: ImageView, media: Media) {
            val imageUrl = getDetailImageUrl(context, media, "t_piedmont_place_detail")
            setResultImage(imageUrl, context, resultImage)
        }

        fun setFoodMenuImage(context: Context, itemImage: ImageView, menuItem: MenuItem) {
            // A null URL leaves the ImageView untouched, so it keeps whatever image it already
            // had.
            menuItem.imageUrl?.let { setImageFromUrl(context, it, itemImage, "menu_list") }
        }

        fun setAboutImage(context: Context, aboutImage: ImageView, url: String) {
            setImageFromUrl(context, url, aboutImage, "about")
        }

        fun getParkingImageFile(context: Context): File? {
            var imageFile: File? = null

            try {
                // Only resolves the File without creating it; the images directory is made if
                // missing and the mkdirs result is ignored.
                val imagesDirectory = File(context.filesDir, "images")
                imagesDirectory.mkdirs()

                imageFile = File(imagesDirectory, "parking_image.jpg")
            } catch (e: IOException) {
                Timber.e(e)
            }

            return imageFile
        }

        private fun setImageFromUrl(context: Context, url: String, image: ImageView, tag: String) {
            // The URL must contain "upload/", otherwise urlPieces has one element and urlPieces[1]
            // throws.
            val urlPieces = url.split("upload/")
            val imageUrl = "${urlPieces[0]}upload/t_piedmont_${tag}_${getScale(context)}/${urlPieces[1]}"

            Glide.with(context).load(imageUrl).into(image)
        }

        private fun setResultImage(listImageUrl: String, context: Context, resultImage: ImageView) {
            // Blank URLs skip Glide entirely; otherwise the same placeholder is shown while
            // loading and on error.
            if (listImageUrl.isNotBlank()) {
                Glide.with(context).load(listImageUrl)
                    .apply(
                        RequestOptions().placeholder(R.drawable.ic_result_placeholder).error(R.drawable.ic_result_placeholder)
                    )
                    .into(resultImage)
            } else {
                resultImage.setImageResource(R.drawable.ic_result_placeholder)
            }
        }

        private fun getListImageUrl(context: Context, media: List<Media>, transformation: String): String {
            return if (media.isNotEmpty() && media[0].imageUrl.isNotBlank()) {
                buildImageUrl(media[0], transformation, context)
            } else ""
        }

        private fun getDetailImageUrl(context: Context, media: Media, transformation: String): String {
            return if (media.imageUrl.isNotBlank()) {
                buildImageUrl(media, transformation, context)
            } else ""
        }

        private fun buildImageUrl(media: Media, transformation: String, context: Context): String {
            // For "a/upload/b.jpg" on a 640 dpi screen this returns
            // "a/upload/<transformation>_large/b.jpg"; as in setImageFromUrl, the URL needs
            // "upload/".
            val imageUrlPieces = media.imageUrl.split("upload/")
            return "${imageUrlPieces[0]}upload/${transformation}_${getScale(context)}/${imageUrlPieces[1]}"
        }


        private fun getScale(context: Context): String {
            val density = context.resources.displayMetrics.densityDpi

            // Above 480 dpi is large and 160 dpi or below is small, so exactly 480 or 320 dpi
            // gives medium.
            return when {
                density > DisplayMetrics.DENSITY_XXHIGH -> "large"
                density <= DisplayMetrics.DENSITY_MEDIUM -> "small"
                else -> "medium"
            }
        }
    }
}
