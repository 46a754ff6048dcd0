/*
 * Checks whether this app version is listed as unsupported or end-of-life in a version list, and
 * posts an EventBus event if it is. The list is downloaded and cached under the app's files
 * directory when forced, when no cached file exists, or when DateUtil reports the stored check
 * time past the given duration. Otherwise the cached file is parsed. A non-200 response or a
 * failed write falls back to a bundled asset copy, while an exception yields no list. The
 * timestamp is stored only after a list is parsed, so a failed fetch leaves the next call to fetch
 * again.
 */
package com.prinelio.client.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.prinelio.client.data.domain.VersionList
import com.prinelio.client.data.event.NewDataEvent
import com.prinelio.client.data.rest.ApiService
import com.prinelio.client.data.service.NetworkService
import com.prinelio.client.util.DateUtil
import com.prinelio.client.util.SettingsUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import javax.inject.Inject
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class VersionFileRepository @Inject constructor(private val apiService: ApiService,
                                                private val sharedPreferences: SharedPreferences,
                                                private val appContext: Context,
                                                private val networkService: NetworkService
) : BaseRepository(), VersionFileDataSource {

    companion object {
        const val VERSION_FILE_DIRECTORY = "data/versionFile"
        const val VERSION_FILE_NAME = "version.json"
    }

    override fun performAppVersionCheck(forceCheck: Boolean) {
        // The coroutine starts on the UI dispatcher. Network and disk work is handed to async
        // below, and await suspends here without blocking the main thread.
        launch(UI) {
            val start = System.currentTimeMillis()
            Timber.d("Starting version file check")

            if (shouldUpdateVersionFile() || forceCheck) {
                Timber.d("Updating version file")
                // async with no context argument uses the library's default background pool, so
                // the blocking execute() and the file write run off the main thread. The block
                // yields the parsed VersionList or null.
                val versionList = async {
                    try {
                        val apiResponse = apiService.getVersionFile(SettingsUtil.getVersionFileUrl()).execute()

                        if (apiResponse.code() == 200) {
                            val dir = File(appContext.filesDir, VERSION_FILE_DIRECTORY)
                            // mkdirs creates the nested directory path when it is missing and
                            // returns false without error when it already exists.
                            dir.mkdirs()

                            val jsonFile = File(dir, VERSION_FILE_NAME)

                            // writeResponseBodyToDisk comes from BaseRepository. When it returns
                            // false, the bundled asset is parsed instead of the file on disk.
                            return@async if (writeResponseBodyToDisk(apiResponse.body()!!, jsonFile)) {
                                // Read from downloaded file
                                val ins = BufferedInputStream(FileInputStream(jsonFile))
                                val objectMapper = jacksonObjectMapper()
                                objectMapper.readValue<VersionList>(ins)
                            } else {
                                // Read from assets file
                                val ins = BufferedInputStream(appContext.assets.open("data/version.json"))
                                val objectMapper = jacksonObjectMapper()
                                objectMapper.readValue<VersionList>(ins)
                            }

                        } else {
                            // Read from assets file
                            val ins = BufferedInputStream(appContext.assets.open("data/version.json"))
                            // A non-200 status also parses the bundled asset, which still yields a
                            // list and so still updates the check timestamp.
                            val objectMapper = jacksonObjectMapper()
                            return@async objectMapper.readValue<VersionList>(ins)
                        }
                    } catch(e: Exception) {
                        // Any exception, whether from the network call, the file write or the JSON
                        // parse, triggers a connectivity check and ends with null. In that case
                        // nothing is posted and the timestamp stays unchanged.
                        networkService.checkConnectivity(0L)
                        Timber.e(e)

                        return@async null
                    }
                }

                // Only a non-null list is checked and stamps lastVersionFileCheck with the current
                // time, which shouldUpdateVersionFile reads on the next call.
                versionList.await()?.let {
                    checkVersionList(it)

                    // Update persistence
                    val editor = sharedPreferences.edit()
                    editor.putLong("lastVersionFileCheck", System.currentTimeMillis())
                    editor.apply()
                }
            } else {
                // This branch is reached only when the local file exists. A file that cannot be
                // read or parsed is only logged, and no event is posted.
                try {
                    val file = File(appContext.filesDir, "$VERSION_FILE_DIRECTORY/$VERSION_FILE_NAME")
                    val ins = BufferedInputStream(FileInputStream(file))

                    val objectMapper = jacksonObjectMapper()
                    val versionList = objectMapper.readValue<VersionList>(ins)

                    checkVersionList(versionList)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }

            Timber.d("Version file check ran in ${System.currentTimeMillis() - start} ms")
        }
    }

    /**
     * Compares the fixed version string against the notSupported entries first, and against the
     * endOfLife entries only if none of those matched. Within a list, forEach keeps overwriting
     * the event, so the last matching entry's message wins. At most one event is posted, and none
     * when nothing matches.
     */
    private fun checkVersionList(list: VersionList) {
        // Find our versions
        var newEvent: NewDataEvent? = null

        list.notSupported.forEach {
            if (it.doesMatch("1.0.2.922")) {
                newEvent = NewDataEvent("appNotSupported", false, it.message)
            }
        }

        if (newEvent == null) {
            list.endOfLife.forEach {
                if (it.doesMatch("1.0.2.922")) {
                    newEvent = NewDataEvent("appEndOfLife", false, it.message)
                }
            }
        }

        newEvent?.let {
            EventBus.getDefault().post(it)
        }
    }

    private fun shouldUpdateVersionFile(): Boolean {
        // Defaults to 0 when no check time was ever stored.
        val lastCheck = sharedPreferences.getLong("lastVersionFileCheck", 0)
        // Either condition alone forces a refresh, so a missing cached file triggers a download
        // even when the duration test on the stored time fails.
        return DateUtil.greaterThanDuration(lastCheck, 1440L) || !localVersionFileExists()
    }

    private fun localVersionFileExists(): Boolean {
        // This is the same path the download writes to, built from the two companion constants.
        return File(appContext.filesDir, "$VERSION_FILE_DIRECTORY/$VERSION_FILE_NAME").exists()
    }
}
