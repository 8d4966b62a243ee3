package com.telvaro.tribu.core.model.room.profile;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import com.telvaro.tribu.core.model.room.BaseDao;
import com.telvaro.tribu.core.model.room.profile.model.Profile;

import io.reactivex.Single;

/**
 * Applies the BaseDao operations to Profile, and watches the stored profile of one user.
 */
@Dao
public interface ProfileDao extends BaseDao<Profile> {

    @Override
    @Query("SELECT * FROM profiles WHERE pk = :id LIMIT 1")
    Single<Profile> getById(int id);

    /**
     * Emits the stored profile with this id again each time the profiles table changes; null
     * while there is none.
     */
    @Query("SELECT * FROM profiles WHERE pk = :id LIMIT 1")
    LiveData<Profile> getCurrentUser(int id);
}
