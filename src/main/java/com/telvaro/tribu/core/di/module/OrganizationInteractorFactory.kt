/*
 * Supplies Koin with an organization interactor built from four dependencies looked up in the
 * calling scope.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.organization.OrganizationInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OrganizationInteractorFactory :
        Function2<Scope, DefinitionParameters,
                IOrganizationInteractor> {
    override fun invoke(scope: Scope, it: DefinitionParameters): IOrganizationInteractor {
        // Each lookup is typed by its constructor position and fails when the scope lacks a
        // matching definition.
        return OrganizationInteractor(scope.get(), scope.get(), scope.get(), scope.get())
    }
}
