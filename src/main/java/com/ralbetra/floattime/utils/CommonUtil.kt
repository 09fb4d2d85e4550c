/*
 * Runs Task objects either on a lazily created five-thread scheduled pool or on a Handler bound to
 * the main looper, immediately or after a delay. Each Task builds its single Runnable once at
 * construction, so execute, post, postDelayed and removeCallbacks all refer to the same instance.
 */
package com.ralbetra.floattime.utils

import android.os.Handler
import android.os.Looper
import app.fragment.listener.DelayedTask
import java.util.concurrent.Executors

object CommonUtil {
    @JvmStatic
    fun <T> execute(task: Task<T>) {
        threadPool.execute(task.runnable)
    }

    /**
     * Nothing in this object shuts the pool down.
     */
    private val threadPool by lazy {
        Executors.newScheduledThreadPool(5)
    }

    class Task<T>(@JvmField val value: T, @JvmField val onError : (Throwable) -> Unit, @JvmField val onRun: (T) -> Unit) {
        /**
         * The same runnable instance is reused so removeCallbacks can cancel what post or
         * postDelayed queued.
         */
        val runnable : Runnable = DelayedTask(this)
    }
    @JvmStatic
    fun getMainThread(): Handler {
        return mainThread
    }

    @get:JvmName("mainLooperHandler")
    private val mainThread by lazy {
        Handler(Looper.getMainLooper())
    }

    @JvmStatic
    fun <T> post(task: Task<T>) {
        getMainThread().post(task.runnable)
    }

    @JvmStatic
    fun <T> postDelayed(delay: Long, task: Task<T>) {
        // The delay is in milliseconds, as Handler.postDelayed expects.
        getMainThread().postDelayed(task.runnable, delay)
    }

    @JvmStatic
    fun <T> removeCallbacks(task: Task<T>) {
        // Cancels only queued posts of this runnable; a run already in progress continues.
        getMainThread().removeCallbacks(task.runnable)
    }
}

/**
 * A task that runs [block]; what it throws goes to CreateTaskErrorHandler.
 */
fun createTask(block: () -> Unit) = CommonUtil.Task(Unit, CreateTaskErrorHandler) { block() }
