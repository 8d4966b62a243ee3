package com.telvaro.tribu.core.model.room.organization;

import com.telvaro.tribu.core.model.room.BaseDao;
import com.telvaro.tribu.core.model.room.organization.model.Organization;

/**
 * The BaseDao operations typed to Organization. Organizations are no longer stored (schema 8
 * dropped their table), so the database provides no implementation of it.
 */
public interface OrganizationDao extends BaseDao<Organization> {

}
