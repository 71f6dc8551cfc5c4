package com.qualatro.adapters

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.util.Base64
import android.util.Log

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Decodes the base64 PDF, saves it as fileName in the app's documents folder (its internal files
 * folder when there is no external storage) and opens it in the system PDF viewer through the
 * app's FileProvider. A file of the same name is replaced. With no viewer installed the file
 * stays saved and nothing is opened. Returns the saved file.
 */
fun generatePDFFromBase64(context: Context, base64: String, fileName: String): File {
    val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: context.filesDir
    val file = File(dir, fileName)
    // Invalid base64 throws IllegalArgumentException out of this function.
    FileOutputStream(file).use { it.write(Base64.decode(base64, Base64.DEFAULT)) }

    // The authority must match a FileProvider declared as "<package>.fileprovider", and its paths
    // must cover dir.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setDataAndType(uri, "application/pdf")
    // Without this grant, the viewer cannot read the content URI.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Log.e("", "" + e.message)
    }
    return file
}

/**
 * Today's date as "dd-MM-yyyy", e.g. "29-12-2024". It goes into file names, so it has no slashes.
 */
fun convertMillisToDDMMYYYY(): String {
    // Locale.ENGLISH keeps the digits ASCII, whatever the device locale.
    return SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Date())
}
