package com.telvaro.tribu.core.util

import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavGraph

/**
 * Makes destinationId the start of the nested graph nodeId, so navigating to that graph opens
 * it; returns the same controller for the navigate call. An id that is not a graph changes nothing.
 */
fun NavController.changeNodeDestination(@IdRes nodeId: Int, @IdRes destinationId: Int): NavController {
    val root = graph
    val node = if (root.id == nodeId) root else root.findNode(nodeId)
    (node as? NavGraph)?.startDestination = destinationId
    return this
}

@JvmName("changeNodeDestinationOf")
fun changeNodeDestination(navController: NavController, @IdRes nodeId: Int, @IdRes destinationId: Int): NavController =
    navController.changeNodeDestination(nodeId, destinationId)
