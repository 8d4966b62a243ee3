/*
 * Repository for User rows that adds nothing beyond what Repository provides over UserDao.
 */
package com.telvaro.tribu.core.model.room.user

import com.telvaro.tribu.core.model.room.Repository

class UserDisk(private val userDao: UserDao): Repository<User>(userDao)
