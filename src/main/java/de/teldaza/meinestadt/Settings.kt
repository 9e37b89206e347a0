/*
 * Holds user preferences and stores them as Gson JSON under Global.keys["settings"]. readSettings
 * copies each parsed field into this same instance, so references to it stay valid.
 */
package de.teldaza.meinestadt

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson

class Settings {

	var showInReadSection = 30
	var showNewsPerSource = true
	var numberNewsLines = 10
	var numberCalendarLines = 6
	var developerCode = ""

	/**
	 * store application settings permanently
	 */
	fun saveSettings(activity: AppCompatActivity) {
		Global.setKeyValue(activity, Global.keys["settings"]!!, Gson().toJson(this))
	}

	/**
	 * read application settings
	 */
	fun readSettings(activity: AppCompatActivity) {
		val json = Global.getKeyValue(activity, Global.keys["settings"]!!)
		// An empty stored value means nothing was saved yet, so the default values stay.
		if (json != "") {
			try {
				val settings = Gson().fromJson(json, Settings::class.java)
				showInReadSection = settings.showInReadSection
				showNewsPerSource = settings.showNewsPerSource
				numberNewsLines = settings.numberNewsLines
				numberCalendarLines = settings.numberCalendarLines
				developerCode = settings.developerCode
			} catch (e: Exception) {
				// On unreadable JSON the stored value is emptied, so the next read skips parsing;
				// fields keep their current values.
				Global.setKeyValue(activity, Global.keys["settings"]!!, "")
			}
		}
	}
}
