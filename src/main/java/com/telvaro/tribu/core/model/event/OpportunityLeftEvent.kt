/*
 * Event built from an opportunity model and an index, neither kept as a property.
 */
package com.telvaro.tribu.core.model.event

import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel

class OpportunityLeftEvent(opportunityId: BaseOpportunityModel, index: Int)
