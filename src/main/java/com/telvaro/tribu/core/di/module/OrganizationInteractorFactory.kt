package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.organization.IOrganizaionInteractor
import com.telvaro.tribu.core.api.organization.OrganizationInteracotr
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Each of the four arguments is resolved by its parameter's type. A missing definition fails only
 * when this runs.
 */
internal object OrganizationInteractorFactory :
        Function2<Scope, DefinitionParameters,
                IOrganizaionInteractor> {
    override fun invoke(scope: Scope, it: DefinitionParameters): IOrganizaionInteractor {
        return OrganizationInteracotr(scope.get(), scope.get(), scope.get(), scope.get())
    }
}
