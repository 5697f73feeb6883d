package json

import java.io.Closeable

/**
 * Items parsed one at a time from a stream. close() releases the stream; it may be called before
 * the last item has been read.
 */
interface ItemIterator<T> : Iterator<T>, Closeable
