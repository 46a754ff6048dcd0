/*
 * Pairs a version pattern with a message and tests a dot-separated app version against that
 * pattern, part by part, as plain strings.
 */
package com.prinelio.client.data.domain

class Version(val version: String,
              val message: String) {

    // A "*" as the second or third part of version matches any value from that part on.
    fun doesMatch(appVersion: String) : Boolean {
        // The app version must have at least as many parts as the branch taken compares.
        return appVersion.split(".").let {appVersionParts ->
            version.split(".").let { versionParts ->
                if (versionParts.size > 1 && versionParts[1] == "*")
                    appVersionParts[0] == versionParts[0]
                else if (versionParts.size > 2 && versionParts[2] == "*")
                    appVersionParts[0] == versionParts[0] && appVersionParts[1] == versionParts[1]
                else if (versionParts.size >= 3)
                    appVersionParts[0] == versionParts[0] && appVersionParts[1] == versionParts[1] && appVersionParts[2] == versionParts[2]
                else
                    false
            }
        }
    }
}
