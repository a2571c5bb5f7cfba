package com.cyvanor.library.appconfig

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.cyvanor.fms.IAppConfig
import com.cyvanor.library.appconfig.exceptions.NoAppConfigFoundException
import com.cyvanor.library.appconfig.exceptions.UnreachableServiceException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.TypeCastException

/**
 * Class for querying the `Cyvanor Launcher` for the current appconfig.
 */
object AppConfigManager {

    private const val TAG = "AppConfigManager"

    /**
     * Keep false in release builds; it only gates the verbose connection logs below.
     */
    internal const val DEBUG = false

    private val mDisposables = CompositeDisposable()
    private var serviceConnection: ServiceConnection? = null

    /**
     * Interface definition for a callback to be invoked
     * when the result appconfig is available.
     */
    interface ResultAppConfigCallback {
        /**
         * When the result appconfig is available, you get it in this callback.
         *
         * @param config The appconfig as a [String]
         */
        fun onSuccess(config: String?)

        /**
         * When an error occurs while trying to retrieve the result appconfig.
         *
         * @param error The associated error.
         */
        fun onError(error: Throwable)
    }

    /**
     * Initiate an async call to the `Cyvanor Launcher` in order to retrieve the current result appconfig.
     *
     * @param context
     * @param resultCallback
     */
    fun getAppConfig(context: Context, resultCallback: ResultAppConfigCallback) {
        // Binding must finish before the query can run, so the query is chained after the service
        // is delivered.
        val sequence = getAppConfigService(context).flatMap { service ->
            getAppConfig(context, service)
        }
        // The work runs on the io scheduler, and both callbacks are delivered on the Android main
        // thread.
        applyProcess(sequence, resultCallback)
    }

    /**
     * Release the AppconfigManager
     *
     * @param context
     */
    fun release(context: Context) {
        // Pending requests are disposed first so no callback fires after release; the manager can
        // still be used afterwards.
        mDisposables.clear()
        serviceConnection?.let {
            context.unbindService(it)
            serviceConnection = null
        }
    }

    private fun getAppConfig(context: Context, service: IAppConfig): Single<String> {
        return Single.create<String> { emitter ->
            val result = service.getConfigForPackage(context.packageName)
            if (result != null) {
                emitter.onSuccess(result)
            } else {
                // A null from the per-package call triggers the older call; only when both give
                // null does the caller get NoAppConfigFoundException.
                Log.w(TAG, "Maybe the FL is outdated, let's try the old call")
                val result = service.config
                if (result != null) {
                    emitter.onSuccess(result)
                } else {
                    emitter.onError(NoAppConfigFoundException())
                }
            }
        }
    }

    private fun getAppConfigService(context: Context): Single<IAppConfig> {
        return Single.create<IAppConfig> { emitter ->
            val intent = Intent()
            intent.component = ComponentName("com.cyvanor.fms", "com.cyvanor.fms.services.appconfig.AppConfigDispatcherService")
            // Only one connection is held at a time, so a previous binding is dropped before
            // binding again. An already unbound connection throws IllegalArgumentException, which
            // is ignored.
            serviceConnection?.let {
                try {
                    context.unbindService(it)
                } catch (e: IllegalArgumentException) {
                    // 'Service not registered'
                }
            }

            val connection: ServiceConnection = object : ServiceConnection {
                // Called when the connection with the service is established
                override fun onServiceConnected(className: ComponentName, service: IBinder) {
                    if (DEBUG) Log.d(TAG, "onServiceConnected name=$className service=$service")
                    val mService = IAppConfig.Stub.asInterface(service)
                    if (mService != null) {
                        // No result is delivered once the subscriber has gone, for example after
                        // release.
                        if (!emitter.isDisposed) {
                            emitter.onSuccess(mService)
                        }
                    } else {
                        if (!emitter.isDisposed) {
                            emitter.onError(TypeCastException("Cannot cast remote service to IAppConfig"))
                        }
                    }
                }

                // Called when the connection with the service disconnect unexpectedly
                override fun onServiceDisconnected(className: ComponentName) {
                    // A disconnect is only logged; a result already emitted is not withdrawn or
                    // retried.
                    if (DEBUG) Log.d(TAG, "onServiceDisconnected name=$className")
                }
            }
            // Stored so that release and the next request can unbind it.
            serviceConnection = connection

            // False means the service was not found or binding was not permitted; no connection
            // callback follows then.
            val canBind = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            if (!canBind) {
                emitter.onError(UnreachableServiceException("Service cannot be found or you don't have permissions to bind"))
            }
        }
    }

    private fun applyProcess(single: Single<String>, resultCallback: ResultAppConfigCallback) {
        val disposable = single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { resultCallback.onSuccess(it) }, // onSuccess
                        { resultCallback.onError(it) } // onError
                )
        // Tracked so release can cancel it.
        mDisposables.add(disposable)
    }
}
