package com.prinelio.client.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.prinelio.client.data.domain.Manifest
import com.prinelio.client.data.event.ManifestErrorEvent
import com.prinelio.client.data.event.NewDataEvent
import com.prinelio.client.data.rest.RestClient
import com.prinelio.client.data.service.NetworkService
import com.prinelio.client.util.SettingsUtil
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Response
import timber.log.Timber

/**
 * Keeps the data sets under filesDir/manifests, one directory each, holding manifest.json,
 * config.json, places.json, physicians.json, HTML/ and the other files the manifest lists. The
 * manifest's content maps each file's path in the set to the URL it is downloaded from. The
 * directory in use is named by the "activeManifestDir" preference; a completely downloaded newer
 * set waits under "pendingManifestDir" until the next loadData. The set bundled in the APK's assets
 * (assets/manifest) is installed when no set is on disk, as on a fresh install.
 */
@Singleton
class ManifestRepository @Inject constructor(
    private val context: Context,
    private val restClient: RestClient,
    private val sharedPreferences: SharedPreferences,
    private val configRepository: ConfigRepository,
    private val placesRepository: PlacesRepository,
    private val physiciansRepository: PhysiciansRepository,
    private val networkService: NetworkService
) : BaseRepository(), ManifestDataSource {

    companion object {
        const val MANIFEST_DIRECTORY = "manifests"
        const val MANIFEST_FILE_NAME = "manifest.json"
        const val BUNDLED_DATA_ASSET = "manifest"
        private const val BUNDLED_DIRECTORY_NAME = "bundled"
        private const val DOWNLOAD_DIRECTORY_NAME = "download"
    }

    private val lock = Any()
    // Checks run one after the other, off the caller's thread.
    private val manifestExecutor = Executors.newSingleThreadExecutor()

    private lateinit var loadedManifest: Manifest

    override val manifest: Manifest
        get() = loadedManifest

    override val version: Int
        get() = loadedManifest.version

    override var currentManifestPath: String = ""
        private set

    @Volatile
    override var downloadProgress: Double = 0.0
        private set

    /**
     * Loads places, then physicians, then config (config resolves its site list through places)
     * from the active data set. Any failure gives false.
     */
    override fun loadData(): Boolean {
        return try {
            val dir = activeDataSet()
            val manifest = jacksonObjectMapper().readValue(File(dir, MANIFEST_FILE_NAME), Manifest::class.java)
            placesRepository.loadData(dir)
            physiciansRepository.loadData(dir)
            configRepository.loadData(dir)
            loadedManifest = manifest
            currentManifestPath = dir.absolutePath
            Timber.d("Loaded data set ${manifest.id} version ${manifest.version} (${manifest.lang}) from $currentManifestPath")
            true
        } catch (e: Exception) {
            Timber.e(e, "Unable to load data")
            false
        }
    }

    override fun checkForNewManifest(forceCheck: Boolean, reason: String, reasonId: String, newLanguage: Boolean) {
        manifestExecutor.execute { runManifestCheck(forceCheck, reason, reasonId, newLanguage) }
    }

    override fun checkForManifestRestart(): Boolean {
        synchronized(lock) {
            val pending = sharedPreferences.getString("pendingManifestDir", null) ?: return false
            return File(rootDirectory(), pending).isDirectory
        }
    }

    override fun checkManifestLanguage() {
        val osLanguage = Locale.getDefault().language
        if (manifest.lang != osLanguage && manifest.supportedLanguages.contains(osLanguage)) {
            SettingsUtil.apiLanguage = osLanguage
            checkForNewManifest(true, "api", "", true)
        }
    }

    /**
     * Asks the server for a new token, sending the current one; "" when that fails.
     */
    override val accessToken: String
        get() {
            return try {
                restClient.apiService.getAccessToken(bearerToken).execute().body()?.accessToken ?: ""
            } catch (e: Exception) {
                Timber.e(e)
                ""
            }
        }

    override val bearerToken: String
        get() = "Bearer ${sharedPreferences.getString("accessToken", "")}"

    override fun saveToken(token: String) {
        val editor = sharedPreferences.edit()
        editor.putString("accessToken", token)
        editor.apply()
    }

    private fun runManifestCheck(forceCheck: Boolean, reason: String, reasonId: String, newLanguage: Boolean) {
        Timber.d("Checking for a new manifest, reason: $reason $reasonId")
        sharedPreferences.edit().putLong("lastManifestCheck", System.currentTimeMillis()).apply()

        var downloadStarted = false
        try {
            if (sharedPreferences.getString("accessToken", "").isNullOrBlank()) {
                saveToken(accessToken)
            }
            // An "api" check (a new language, or the endpoints just selected) downloads its data set
            // even when the stored tag or the version still matches.
            val redownload = newLanguage || reason == "api"
            val etag = if (redownload) "" else sharedPreferences.getString("manifestEtag", "") ?: ""
            var response = requestManifest(etag)
            if (response.code() == 401) {
                response.errorBody()?.close()
                val token = accessToken
                if (token.isNotBlank()) {
                    saveToken(token)
                    response = requestManifest(etag)
                }
            }

            when (response.code()) {
                304 -> {
                    response.errorBody()?.close()
                    Timber.d("Manifest unchanged")
                }
                200 -> {
                    val manifestBytes = response.body()!!.bytes()
                    val newManifest = jacksonObjectMapper().readValue<Manifest>(manifestBytes)
                    val newEtag = response.headers().get("ETag") ?: ""
                    if (!redownload && isAlreadyOnDisk(newManifest)) {
                        Timber.d("Data set version ${newManifest.version} is already on the device")
                    } else {
                        downloadStarted = true
                        downloadDataSet(newManifest, manifestBytes)
                        sharedPreferences.edit().putLong("lastDataDownload", System.currentTimeMillis()).apply()
                        EventBus.getDefault().post(NewDataEvent(
                                if (forceCheck) NewDataEvent.FORCE_UPDATE_TYPE else NewDataEvent.SOFT_UPDATE_TYPE))
                    }
                    sharedPreferences.edit().putString("manifestEtag", newEtag).apply()
                }
                else -> {
                    response.errorBody()?.close()
                    Timber.e("Manifest check failed with code ${response.code()}")
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Manifest check failed")
            networkService.checkConnectivity(0L)
            if (forceCheck && downloadStarted) {
                EventBus.getDefault().post(ManifestErrorEvent())
            }
        }
    }

    private fun requestManifest(etag: String): Response<ResponseBody> {
        val dataVersion = if (::loadedManifest.isInitialized) loadedManifest.version.toString() else ""
        return restClient.apiService.getManifest(dataVersion, etag, SettingsUtil.getDataEndpointUrl()).execute()
    }

    /**
     * True when the loaded set, or a downloaded one waiting for the restart, has this version and
     * language.
     */
    private fun isAlreadyOnDisk(newManifest: Manifest): Boolean {
        if (::loadedManifest.isInitialized && loadedManifest.version == newManifest.version
                && loadedManifest.lang == newManifest.lang) {
            return true
        }
        val pending = synchronized(lock) { sharedPreferences.getString("pendingManifestDir", null) } ?: return false
        val pendingManifestFile = File(File(rootDirectory(), pending), MANIFEST_FILE_NAME)
        if (!pendingManifestFile.isFile) return false
        val pendingManifest = jacksonObjectMapper().readValue(pendingManifestFile, Manifest::class.java)
        return pendingManifest.version == newManifest.version && pendingManifest.lang == newManifest.lang
    }

    /**
     * Downloads every file the manifest lists into a new directory, which becomes the pending set
     * once all of them are written. Throws when a file cannot be had.
     */
    private fun downloadDataSet(newManifest: Manifest, manifestBytes: ByteArray) {
        val downloadDir = File(rootDirectory(), DOWNLOAD_DIRECTORY_NAME)
        downloadDir.deleteRecursively()
        downloadDir.mkdirs()
        downloadProgress = 0.0

        val files = newManifest.content.entries.toList()
        files.forEachIndexed { index, (path, url) ->
            val response = restClient.apiService.downloadFile(newManifest.version.toString(), url).execute()
            if (response.code() != 200) {
                response.errorBody()?.close()
                throw IOException("Download of $path failed with code ${response.code()}")
            }
            val file = File(downloadDir, path)
            file.parentFile.mkdirs()
            if (!writeResponseBodyToDisk(response.body()!!, file)) {
                throw IOException("Unable to write $path")
            }
            downloadProgress = (index + 1).toDouble() / files.size
        }
        File(downloadDir, MANIFEST_FILE_NAME).writeBytes(manifestBytes)

        val dataSetDir = File(rootDirectory(), "${newManifest.lang}_${newManifest.version}_${System.currentTimeMillis()}")
        if (!downloadDir.renameTo(dataSetDir)) {
            throw IOException("Unable to move the downloaded data set to $dataSetDir")
        }
        synchronized(lock) {
            sharedPreferences.getString("pendingManifestDir", null)?.let { File(rootDirectory(), it).deleteRecursively() }
            sharedPreferences.edit().putString("pendingManifestDir", dataSetDir.name).commit()
        }
        downloadProgress = 1.0
        Timber.d("Downloaded data set version ${newManifest.version} to $dataSetDir")
    }

    /**
     * Switches to a pending downloaded set, or installs the bundled set when none is on disk, and
     * returns the directory to load.
     */
    private fun activeDataSet(): File {
        synchronized(lock) {
            val root = rootDirectory()
            val editor = sharedPreferences.edit()
            var active = sharedPreferences.getString("activeManifestDir", null)
            val pending = sharedPreferences.getString("pendingManifestDir", null)
            if (pending != null && File(root, pending).isDirectory) {
                if (active != null && active != pending) File(root, active).deleteRecursively()
                active = pending
                editor.putString("activeManifestDir", active)
            }
            editor.remove("pendingManifestDir")
            if (active == null || !File(root, active).isDirectory) {
                active = BUNDLED_DIRECTORY_NAME
                val bundledDir = File(root, active)
                bundledDir.deleteRecursively()
                copyAssets(BUNDLED_DATA_ASSET, bundledDir)
                editor.putString("activeManifestDir", active)
                // The tag of a set that is gone no longer describes what is on the device.
                editor.remove("manifestEtag")
            }
            editor.commit()
            return File(root, active)
        }
    }

    private fun copyAssets(assetPath: String, target: File) {
        val children = context.assets.list(assetPath) ?: arrayOf()
        if (children.isEmpty()) {
            target.parentFile.mkdirs()
            context.assets.open(assetPath).use { input -> target.outputStream().use { input.copyTo(it) } }
        } else {
            target.mkdirs()
            children.forEach { copyAssets("$assetPath/$it", File(target, it)) }
        }
    }

    private fun rootDirectory(): File = File(context.filesDir, MANIFEST_DIRECTORY)
}
