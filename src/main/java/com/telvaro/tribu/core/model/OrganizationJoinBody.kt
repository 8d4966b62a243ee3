package com.telvaro.tribu.core.model

/**
 * Body of a plain group join (organizations/{org_id}/groups/{group_id}/join/), which carries no
 * form fields: it is sent as an empty JSON object.
 */
class OrganizationJoinBody
