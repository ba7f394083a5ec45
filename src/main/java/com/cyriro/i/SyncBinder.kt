package com.cyriro.i

import com.cyriro.c.BaseActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs a stream off the main thread, delivers it on the main thread and disposes it with the activity.
 */
object SyncBinder {
    fun <T> bind(stream: Single<T>, activity: BaseActivity): Single<T> = stream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { activity.disposables.add(it) }
}

fun <T> Single<T>.bind(activity: BaseActivity): Single<T> = SyncBinder.bind(this, activity)
