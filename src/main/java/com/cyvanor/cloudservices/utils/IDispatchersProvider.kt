/*
 * Names the coroutine dispatchers code takes for main, default, IO and unconfined work.
 */
package com.cyvanor.cloudservices.utils

import kotlinx.coroutines.CoroutineDispatcher

interface IDispatchersProvider {
    val main: CoroutineDispatcher
    val default: CoroutineDispatcher
    val io: CoroutineDispatcher
    val unconfined: CoroutineDispatcher
}
