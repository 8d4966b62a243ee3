/*
 * Supplies Koin with a report interactor, resolving its four constructor arguments from the
 * calling scope by the type each parameter declares.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.report.IReportInteractor
import com.telvaro.tribu.core.api.report.ReportInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReportInteractorFactory : Function2<Scope, DefinitionParameters, IReportInteractor> {
    override fun invoke(scope: Scope, it: DefinitionParameters): IReportInteractor {
        return ReportInteractor(scope.get(), scope.get(), scope.get(), scope.get())
    }
}
