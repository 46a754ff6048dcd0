/*
 * Reports whether any installed application has exactly this package name, by scanning the full
 * installed list.
 */
package com.prinelio.client.util

import android.content.pm.PackageManager

fun PackageManager.isAppInstalled(packageName: String): Boolean {
    val applications = getInstalledApplications(PackageManager.GET_META_DATA)
    return applications.any { it.packageName == packageName }
}
