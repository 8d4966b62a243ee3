/*
 * Provides disk storage for Organization records by handing the organization DAO to the generic
 * Repository base class.
 */
package com.telvaro.tribu.core.model.room.organization

import com.telvaro.tribu.core.model.room.Repository
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.model.room.user.UserDao

class OrganizationDisk(private val orgDao: OrganizationDao,
                       private val userDao: UserDao): Repository<Organization>(orgDao)
