package app.ext

import io.reactivex.rxjava3.core.Observable

/*
 * The scheduler shortcuts of AndroidExtensions.kt, for callers that pass the stream as an argument.
 */

fun <T> subscribeOnIo(observable: Observable<T>): Observable<T> = observable.subscribeOnIo()

fun <T> observeOnMain(observable: Observable<T>): Observable<T> = observable.observeOnMainThread()

/**
 * Work on the IO scheduler, results on the main thread.
 */
fun <T> applySchedulers(observable: Observable<T>): Observable<T> = observable.subscribeOnIo().observeOnMainThread()

fun <T> observeOnIo(observable: Observable<T>): Observable<T> = observable.observeOnIo()

fun <T> observeOnMainThread(observable: Observable<T>): Observable<T> = observable.observeOnMainThread()
