/*
 * Profile repository over ProfileDao that reads the current user by the id kept in
 * ApplicationPreferences and saves edited profiles.
 */
package com.telvaro.tribu.core.model.room.profile

import androidx.lifecycle.LiveData

import com.telvaro.tribu.core.model.room.Repository
import com.telvaro.tribu.core.model.room.profile.model.Profile
import com.telvaro.tribu.core.preference.ApplicationPreferences

class ProfileDisk(private val profileDao: ProfileDao): Repository<Profile>(profileDao) {

	fun getCurrentUser(): LiveData<Profile> {
		// The stored id is read on every call.
		return profileDao.getCurrentUser(ApplicationPreferences.currentProfileId)
	}

	fun updateUser(profile: Profile) {
		// Saving an edit goes through the DAO's add method.
		profileDao.add(profile)
	}
}
