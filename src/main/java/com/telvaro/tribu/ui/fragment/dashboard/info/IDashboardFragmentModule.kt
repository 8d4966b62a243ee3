/*
 * Koin factories that build a new dashboard view or presenter on every injection, resolving the
 * presenter's five arguments from the graph.
 */
package com.telvaro.tribu.ui.fragment.dashboard.info

import org.koin.core.module.Module
import org.koin.dsl.module

val DashboardFragmentModule: Module = module {
  factory<DashboardFragmentView> {
    DashboardFragment()
  }
  factory<IDashboardFragmentPresenter> {
    DashboardFragmentPresenter(get(), get(), get(), get(), get())
  }
}
