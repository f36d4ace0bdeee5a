/*
 * An available app version: a code to compare, a name, the APK link and the changelog.
 */
package rs.sonic.tester.update

data class UpdateInfo(val versionCode: Int, val versionName: String, val apkUrl: String, val changelog: String)
