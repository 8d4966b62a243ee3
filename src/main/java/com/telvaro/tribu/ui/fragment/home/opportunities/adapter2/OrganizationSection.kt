/*
 * Groupie section that tracks an organization id and a nullable next value.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.adapter2

import com.xwray.groupie.Group
import com.xwray.groupie.Section

class OrganizationSection(group: Group? = null) : Section(group) {

    var organizationId: Int = 0
    var next: String? = null

}
