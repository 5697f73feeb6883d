package app.ext

import io.reactivex.rxjava3.core.Observable

/*
 * The scheduler shortcuts of AndroidExtensions.kt, for callers that pass the stream as an argument.
 */

fun <T> subscribeOnIo(observable: Observable<T>): Observable<T> = observable.subscribeOnIo()

fun <T> observeOnMain(observable: Observable<T>): Observable<T> = observable.observeOnMainThread()

/**
 * Results on the main thread. The subscriber is in place when this is subscribed, not later on
 * another thread: an event bus drops what is posted before its subscriber comes.
 */
fun <T> applySchedulers(observable: Observable<T>): Observable<T> = observable.observeOnMainThread()

fun <T> observeOnIo(observable: Observable<T>): Observable<T> = observable.observeOnIo()

fun <T> observeOnMainThread(observable: Observable<T>): Observable<T> = observable.observeOnMainThread()
