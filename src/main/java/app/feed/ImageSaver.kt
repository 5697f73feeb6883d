/*
 * Saves a feed item's largest image into the device's MediaStore image collection and reports the
 * outcome. `saveWithPermission` is the entry point: on Android 10 and later it calls `saveImage`
 * directly, and below that it first asks for the storage write permission. `saveImage` submits a
 * usage event and shows a "saving_image" progress dialog. It then fetches the image, streams it
 * into a new MediaStore row and, on the main thread, posts a `SavedImageNotification`, dismisses
 * the dialog by tag and shows a toast. On error it dismisses the dialog and offers a retry that
 * calls `saveImage` again with the same arguments.
 */
package app.feed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.fragment.app.DialogFragment

import com.google.android.material.snackbar.Snackbar

import app.ext.PendingIntentFlags
import app.ext.getColorCompat

import app.rx.ActionCallback

import notifications.AppNotification

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import io.reactivex.rxjava3.core.Observable

import flipboard.activities.BaseActivity
import flipboard.gui.section.ItemTextHelper
import flipboard.model.FeedItem
import flipboard.service.AppManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

import okio.sink

import dialogs.BaseDialogFragment
import dialogs.ConfirmDialogFragment
import dialogs.DialogActionListener
import dialogs.ProgressDialogFragment as SavingDialogFragment

import java.io.IOException

import tracking.ItemDisplayStyle

import res.ColorRes
import res.DrawableRes
import res.StringRes

object ImageSaver {
    /**
     * Only gates the "Image saved" info log below. Its name is appended to the log tag unless it
     * is `LogCategory.main`.
     */
    var log = LogCategory.create("imageSave")
        private set

    /**
     * Center-crops to a square on the shorter side and scales it down to 512 px when larger. For
     * example, 1200x800 gives offsetLeft (1200-800)/2 = 200, an 800x800 crop and scale 512/800 =
     * 0.64, so the result is 512x512. A 400x600 image gives offsetTop 100 and a 400x400 crop with
     * no scaling.
     */
    private fun createSquareBitmap(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val cropWidth: Int
        val cropHeight: Int
        val offsetTop: Int
        val offsetLeft: Int
        if (width > height) {
            offsetLeft = (width - height) / 2
            cropWidth = height
            cropHeight = height
            offsetTop = 0
        } else {
            offsetTop = (height - width) / 2
            cropWidth = width
            cropHeight = width
            offsetLeft = 0
        }
        var matrix: Matrix? = null
        // A crop of exactly 512 is not scaled, and `matrix` stays null so `createBitmap` copies
        // without transforming.
        if (cropWidth > 512f) {
            val scale = 512f / cropWidth
            matrix = Matrix()
            matrix.setScale(scale, scale)
        }
        return Bitmap.createBitmap(bitmap, offsetLeft, offsetTop, cropWidth, cropHeight, matrix, true)
    }

    @SuppressLint("MissingPermission")
    fun saveImage(act: BaseActivity, feedItem: FeedItem, section: Section?) {
        // Items that may not be saved are reported and dropped before any usage event, dialog or
        // network request.
        if (!feedItem.isImageSaveAllowed()) {
            LocationErrorReporter.report(IllegalStateException("Trying to save invalid image"))
            return
        }

        // The event is submitted before the fetch, so it is recorded whether or not the save later
        // succeeds.
        val usageEventBuilder = UsageEvent.create(
                UsageEvent.EventAction.save_image,
                UsageEvent.EventCategory.general
        )

        if (section != null) {
            usageEventBuilder.set(UsageEvent.CommonEventData.section_id, section.sectionId)
        }
        usageEventBuilder
                .set(UsageEvent.CommonEventData.item_id, feedItem.idString)
                .set(UsageEvent.CommonEventData.item_type, feedItem.type)
                .set(UsageEvent.CommonEventData.url, feedItem.sourceURL)
                .set(UsageEvent.CommonEventData.display_style, ItemDisplayStyle.forItem(feedItem))
                .submit()

        val largestImage = feedItem.largestUrl!!
        // The dialog is shown under the "saving_image" tag, which the success and error handlers
        // below use to find and dismiss it.
        showSavingDialog(act)

        val profileCache = ImageManager.create(act)
        profileCache.withFallbackUrl(largestImage).fetchResponse()
                .map { responseBody ->
                    val imageName = ItemTextHelper.titleOrDefault(feedItem, act.getString(StringRes.app_name)) + "-" + System.currentTimeMillis()
                    // The current time in milliseconds appended to the title gives repeated saves
                    // of the same item different names.
                    try {
                        try {
                            val contentValues = ContentValues()
                            contentValues.put(MediaStore.MediaColumns.TITLE, imageName)
                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName)
                            // The stored MIME type comes from the HTTP response, not from the
                            // image URL.
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, responseBody.contentType().toString())
                            // Keeps the entry hidden from other apps until the image data is written
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1)
                            }
                            val contentResolver = AppManager.instance.appContext.contentResolver
                            // Returns null if MediaStore could not create the row. In that case
                            // nothing is written, Uri.EMPTY is emitted and no notification is posted.
                            val imageUri = contentResolver.insert(
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        // From Android 10 the primary external volume is named
                                        // explicitly; older versions use the legacy external
                                        // images URI.
                                        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                                    } else {
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                    },
                                    contentValues
                            )

                            if (imageUri != null) {
                                try {
                                    // A null stream is turned into an IOException so the catch
                                    // below also removes the empty row.
                                    val output = contentResolver.openOutputStream(imageUri)
                                            ?: throw IOException("Failed to open output stream to save image")
                                    output.use {
                                        // `readAll` copies the whole response source into the
                                        // file, and `use` closes the output stream even if the
                                        // copy throws.
                                        responseBody.source().readAll(it.sink())
                                    }
                                } catch (e: IOException) {
                                    // Deletes the half-written row so no broken image stays in the
                                    // gallery, then rethrows to the outer handler.
                                    contentResolver.delete(imageUri, null, null)
                                    throw e
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    // Clearing first makes the update change only IS_PENDING and
                                    // leaves the title, name and MIME type untouched.
                                    contentValues.clear()
                                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                                    contentResolver.update(imageUri, contentValues, null, null)
                                }
                                if (log.isEnabled) {
                                    Log.i(if (log == LogCategory.main) LogCategory.tag else LogCategory.tag + ": " + log.name,
                                            "Image saved to $imageUri")
                                }
                            }
                            // The emitted value is the new image URI, or Uri.EMPTY when the insert
                            // failed.
                            imageUri ?: Uri.EMPTY
                        } catch (e: IOException) {
                            if (LogCategory.main.isEnabled) {
                                Log.w(LogCategory.tag, "image save failed", e)
                            }
                            // Wrapping makes the failure leave `map` as a stream error, which
                            // reaches the `doOnError` handler below.
                            throw RuntimeException(e)
                        }
                    } finally {
                        // The body is closed on every path. A failure to close is only logged, so
                        // it never replaces the saved URI or the original error.
                        try {
                            responseBody.close()
                        } catch (e: Exception) {
                            if (LogCategory.main.isEnabled) {
                                Log.w(LogCategory.tag, "couldn't close response body", e)
                            }
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { uri ->
                    if (uri != Uri.EMPTY) {
                        // Notification id 5 on the "general_flipboard" channel. It is skipped for
                        // Uri.EMPTY, where no row was created.
                        SavedImageNotification(5, uri).post(act, "general_flipboard")
                    }
                }
                .doOnNext { uri ->
                    if (act.isActive) {
                        // Dialog lookups run only while the activity is active; the toast below is
                        // shown either way.
                        val fragment = act.supportFragmentManager
                                .findFragmentByTag("saving_image") as DialogFragment?
                        if (fragment != null) {
                            fragment.dismiss()
                        }
                    }
                    act.toastHelper.showMessage(act.getString(StringRes.image_saved))
                }
                .doOnError { e ->
                    if (act.isActive) {
                        val fragment = act.supportFragmentManager
                                .findFragmentByTag("saving_image") as BaseDialogFragment?
                        if (fragment != null) {
                            fragment.dismiss()
                        }

                        val confirmationDialog = ConfirmDialogFragment()
                        confirmationDialog.setTitle(StringRes.image_saving_failed)
                        // The retry dialog cannot be dismissed by touching outside it, so the user
                        // must choose save or cancel.
                        confirmationDialog.setDismissible(false)
                        confirmationDialog.setPositiveButton(StringRes.save) // try again
                        confirmationDialog.setNegativeButton(StringRes.cancel)
                        confirmationDialog.setListener(object : DialogActionListener() {
                            override fun onPositive(dialog: DialogFragment) {
                                // A retry repeats the whole flow, including a new usage event and
                                // a new progress dialog.
                                saveImage(act, feedItem, section)
                            }
                        })
                        confirmationDialog.show(act.supportFragmentManager, "save_failed")
                    }
                }
                .subscribe(ActionCallback())

    }

    @JvmStatic
    fun saveWithPermission(act: BaseActivity, feedItem: FeedItem, effectiveSection: Section?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 MediaStore takes the app's own images without a storage permission,
            // and the write permission is never granted to an app targeting Android 13 or later.
            saveImage(act, feedItem, effectiveSection)
            return
        }
        // The request emits whether the permission was granted. A grant leads straight into
        // `saveImage`, and a refusal shows a snackbar linking to the app's system settings page.
        act.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .doOnNext { hasPermission ->
                    if (hasPermission) {
                        saveImage(act, feedItem, effectiveSection)
                    } else {
                        val snackbar = Snackbar.make(act.containerView, StringRes.image_save_permission, Snackbar.LENGTH_INDEFINITE)
                        snackbar.setAction(StringRes.settings) { view ->
                            val intent = Intent()
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            // A "package" URI naming this app makes the details screen open for
                            // this app rather than as a list.
                            val uri = Uri.fromParts("package", act.packageName, null)
                            intent.data = uri
                            act.startActivity(intent)
                        }
                        // This replaces the indefinite length given to `make`, so the snackbar
                        // hides after 8 seconds.
                        snackbar.setDuration(8000)
                        snackbar.show()
                    }
                }
                .subscribe(ActionCallback())
    }

    /**
     * The dialog is indeterminate and cannot be cancelled, so it stays until the save stream
     * dismisses it by its "saving_image" tag.
     */
    private fun showSavingDialog(act: BaseActivity) {
        if (act.isActive) {
            val saveFragment = SavingDialogFragment()
            saveFragment.setMessage(StringRes.saving)
            saveFragment.setIndeterminate(true)
            saveFragment.setCancelEnabled(false)
            saveFragment.show(act.supportFragmentManager, "saving_image")
        }
    }

    /**
     * Builds a notification for a saved image with a tap-to-open action, a share action and a
     * big-picture preview. `i` is passed unchanged to `AppNotification`.
     */
    class SavedImageNotification(i: Int, private val imageUri: Uri) : AppNotification(i) {
        override fun buildNotification(context: Context, channelId: String): Observable<Notification> {
            val openIntent = Intent(Intent.ACTION_VIEW)
            openIntent.setDataAndType(imageUri, "image/*") // image/png, image/jpeg, etc
            // Lets the receiving viewer read the content URI without holding a storage permission
            // of its own.
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val openAction = PendingIntent.getActivity(context, 0, openIntent, PendingIntentFlags.withMutabilityFlag(0, false))

            // Both PendingIntents use request code 0, but their intent actions differ, so Android
            // keeps them as separate PendingIntents.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
            val shareAction = PendingIntent.getActivity(context, 0, shareIntent, PendingIntentFlags.withMutabilityFlag(PendingIntent.FLAG_UPDATE_CURRENT, false))

            // Decodes the whole saved image from MediaStore on the calling thread. `ImageDecoder`
            // is used from API 28, and `getBitmap` before that.
            val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.decodeBitmap(ImageDecoder.createSource(AppManager.instance.appContext.contentResolver, imageUri))
            } else {
                MediaStore.Images.Media.getBitmap(AppManager.instance.appContext.contentResolver, imageUri)
            }
            val builder = NotificationCompat.Builder(context, "general_flipboard")
                    .setContentIntent(openAction)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(StringRes.image_saved))
                    .addAction(DrawableRes.ic_share, context.getString(StringRes.share_to), shareAction)
                    .setSmallIcon(DrawableRes.ic_notification)
                    .setColor(getColorCompat(context, ColorRes.accent))

            // The collapsed large icon is the 512-px-capped square crop, and the expanded view
            // shows the full bitmap.
            val style = NotificationCompat.BigPictureStyle()
                    .bigLargeIcon(createSquareBitmap(bitmap))
                    .bigPicture(bitmap)
            // The notification is built synchronously, and the Observable only wraps the finished
            // object.
            return Observable.just(builder.setStyle(style).build())
        }

    }
}
