/*
 * Implements IDispatchersProvider by returning the standard kotlinx.coroutines Dispatchers on each
 * read, so code written against the interface can swap in other dispatchers.
 */
package com.cyvanor.cloudservices.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

class DispatchersProvider: IDispatchersProvider {
    override val main: MainCoroutineDispatcher
        get() = Dispatchers.Main

    override val default: CoroutineDispatcher
        get() = Dispatchers.Default

    override val io: CoroutineDispatcher
        get() = Dispatchers.IO

    override val unconfined: CoroutineDispatcher
        get() = Dispatchers.Unconfined

}
