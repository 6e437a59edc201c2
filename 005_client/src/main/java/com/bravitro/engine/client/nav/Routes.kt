/*
 * Defines every navigation destination as one case of a sealed interface that
 * kotlinx.serialization can encode and decode as a type-safe route. Screens without arguments are
 * data objects, and screens with arguments are data classes whose properties make up the route
 * payload. Every case except Privacy pins its serial name to a fixed string, so the encoded name
 * does not follow the Kotlin package. LocalFilePreview stores only one string and works out its
 * other values from it through FilePaths.
 */
package com.bravitro.engine.client.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Navigation destinations of the app, serialized as type-safe routes.
 */
@Serializable
sealed interface Routes {

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.SignIn")
    data object SignIn : Routes

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.Home")
    data object Home : Routes

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.SessionDetail")
    data class SessionDetail(
        val sessionId: String,
        // Not part of the serialized route; always null after decoding.
        @Transient
        val projectName: String? = null,
        val readOnly: Boolean = false,
        val openFiles: Boolean = false,
        val mediaOperationId: String? = null,
        val mediaIsImage: Boolean = true,
        val projectId: String? = null,
    ) : Routes

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.Offline")
    data object Offline : Routes

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.ProjectsList")
    data object ProjectsList : Routes

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.HooksList")
    data object HooksList : Routes

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.Settings")
    data object Settings : Routes

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.Skills")
    data object Skills : Routes

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.ProjectSkills")
    data class ProjectSkills(
        val projectId: String,
        val projectName: String,
    ) : Routes

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.UserKey")
    data object UserKey : Routes

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.ProjectDetail")
    data class ProjectDetail(val projectId: String) : Routes

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.ArtifactDetail")
    data class ArtifactDetail(
        val artifactId: String,
        val sessionId: String? = null,
        // Not part of the serialized route; always null after decoding.
        @Transient
        val projectName: String? = null,
        val projectId: String? = null,
    ) : Routes

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.LocalFilePreview")
    data class LocalFilePreview(val ref: String) : Routes {
        /**
         * These getters have no backing field, so they are not serialized and call FilePaths on
         * every read; if ref changes, both values follow it.
         */
        val absolutePath: String get() = FilePaths.absolutePath(ref)
        val name: String get() = FilePaths.fileName(ref)

        companion object {
            // The two parts are joined into one ref before the route is built, so only the joined
            // string is carried through navigation.
            fun fromParts(parent: String, child: String): LocalFilePreview {
                return LocalFilePreview(FilePaths.join(parent, child))
            }
        }
    }

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.AllFiles")
    data object AllFiles : Routes

    @Serializable
    data class Privacy(val section: String? = null) : Routes

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.Onboarding")
    data class Onboarding(val replay: Boolean = false) : Routes

    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.UpgradeRequired")
    data class UpgradeRequired(val reason: String? = null) : Routes

    /** The free daily picture, shown over the paywall to an account without a plan that picked a picture first. */
    @Serializable
    @SerialName("com.sharpshooter.client.engine.nav.Routes.DailyPicture")
    data object DailyPicture : Routes

    /**
     * The empty companion gives a Routes.Companion receiver that extension functions can target.
     */
    companion object
}
