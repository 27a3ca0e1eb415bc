package com.dev.fiflaany.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dev.fiflaany.R
import com.dev.fiflaany.activities.AuthenticateAccount
import com.dev.fiflaany.extra.Keys

import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Shared helpers for JSON reading, server error text, dialogs, toasts, permissions and images,
 * called as Utils.NAME through the companion object. Helpers that take a nullable Context do
 * nothing (or answer false / null) when it is null.
 */
class Utils {

    companion object {
        private const val DEFAULT_ERROR_MESSAGE = "Something went wrong. Please try again."

        /**
         * True when the key is present and its value is not JSON null.
         */
        fun contains(jsonObject: JSONObject?, key: String): Boolean {
            return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key)
        }

        /**
         * Copies a download into [file] in 1 KB chunks and closes both streams. A download cut
         * short deletes the file, so a later share does not take it for a saved image, and the
         * failure goes on to the caller.
         */
        fun saveDownload(input: InputStream, file: File) {
            val output = FileOutputStream(file)
            val data = ByteArray(1024)
            var count: Int
            try {
                while (input.read(data).also { count = it } != -1) {
                    output.write(data, 0, count)
                }
                output.flush()
            } catch (e: Exception) {
                file.delete()
                throw e
            } finally {
                output.close()
                input.close()
            }
        }

        fun printLog(tag: String, msg: String) {
            Log.d(tag, msg)
        }

        /**
         * The text to show for a failed request, read from its error body: the server's
         * "response_message", else its "message". A body that is missing, not JSON, or holds
         * neither key gives a general message.
         */
        fun checkErrorMessage(errorBody: String?): String {
            if (errorBody.isNullOrEmpty()) return DEFAULT_ERROR_MESSAGE
            try {
                val jsonObject = JSONObject(errorBody)
                if (contains(jsonObject, Keys.response_message)) {
                    return jsonObject.getString(Keys.response_message)
                }
                if (contains(jsonObject, Keys.message)) {
                    return jsonObject.getString(Keys.message)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return DEFAULT_ERROR_MESSAGE
        }

        @Suppress("DEPRECATION")
        fun isNetworkAvailable(context: Context?): Boolean {
            if (context == null) return false
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }

        fun showToast(context: Context?, msg: String?) {
            if (context == null) return
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }

        /**
         * A message with an OK button that closes it.
         */
        fun showAlertDialog(context: Context?, msg: String?) {
            if (context == null) return
            AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
        }

        /**
         * A message whose OK button runs the listener. It cannot be cancelled, so the listener
         * always runs before the dialog goes away.
         */
        fun showAlertDialog(context: Context?, msg: String?, listener: DialogInterface.OnClickListener) {
            if (context == null) return
            AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show()
        }

        /**
         * A titled message with an OK button that closes it.
         */
        fun showAlertDialog(context: Context?, title: String, message: String) {
            if (context == null) return
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
        }

        /**
         * An error message under the app's name and icon, with an OK button that closes it.
         */
        fun showErrorDialog(context: Context?, msg: String?) {
            if (context == null) return
            AlertDialog.Builder(context)
                .setTitle(context.resources.getString(R.string.app_name))
                .setMessage(msg)
                .setNeutralButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .setIcon(R.mipmap.ic_launcher)
                .show()
        }

        @Suppress("DEPRECATION")
        fun isAppInstalledOrNot(context: Context?, packageName: String): Boolean {
            if (context == null) return false
            return try {
                context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        /**
         * True when read and write storage and the camera are all granted: the same three
         * permissions every caller asks for when this returns false.
         */
        fun checkStoragePermissions(context: Context?): Boolean {
            if (context == null) return false
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Clears every stored session value (token, user, flags) and opens the login screen as a
         * new task, so no earlier screen can be reached with Back.
         */
        fun logoutUser(context: Context?) {
            if (context == null) return
            SessionManager.getInstance(context).clearPreferenceData()
            val intent = Intent(context, AuthenticateAccount::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }

        fun hideSoftKeyboard(activity: Activity) {
            val view = activity.currentFocus ?: return
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }

        fun loadProfileImage(url: String?, imageView: ImageView) {
            Glide.with(imageView)
                .load(url)
                .placeholder(R.drawable.placeholder)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView)
        }

        /**
         * Saves the bitmap to the device's image collection and returns its content URI, or null
         * when it could not be saved.
         */
        @Suppress("DEPRECATION")
        fun getImageUri(context: Context?, bitmap: Bitmap): Uri? {
            if (context == null) return null
            val path = MediaStore.Images.Media.insertImage(
                context.contentResolver, bitmap, "IMG_" + System.currentTimeMillis(), null
            ) ?: return null
            return Uri.parse(path)
        }

        /**
         * The file path behind a content URI (its MediaStore DATA column); for a URI the content
         * resolver cannot answer, the URI's own path.
         */
        @Suppress("DEPRECATION")
        fun getRealPathFromURI(uri: Uri?, context: Context?): String? {
            if (uri == null || context == null) return uri?.path
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                if (columnIndex >= 0 && cursor.moveToFirst() && !cursor.isNull(columnIndex)) {
                    return cursor.getString(columnIndex)
                }
            }
            return uri.path
        }

        /**
         * Decodes the image file scaled down by a power of two while it stays at least reqWidth x
         * reqHeight pixels. Null when the file cannot be decoded.
         */
        fun decodeSampledBitmapFromFile(path: String?, reqWidth: Int, reqHeight: Int): Bitmap? {
            if (path == null) return null
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            var inSampleSize = 1
            if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
                val halfHeight = options.outHeight / 2
                val halfWidth = options.outWidth / 2
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }
            options.inSampleSize = inSampleSize
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(path, options)
        }
    }
}
