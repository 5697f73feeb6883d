package json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.JsonStreamParser
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.lang.reflect.Type

/**
 * The app's one JSON mapper (Gson): whole documents to and from strings, bytes, streams and
 * files, and item streams read one value at a time.
 *
 * Numbers read into untyped maps and lists become Long when they are whole and Double otherwise.
 */
object JsonMapper {

    private val gson: Gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()

    /** The configured Gson, for converters that need it (e.g. Retrofit's). */
    @JvmStatic
    fun mapper(): Gson = gson

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T? = json?.let { gson.fromJson(it, type) }

    @JvmStatic
    fun <T> fromJson(json: String, type: TypeDescriptor<T>): T = gson.fromJson<T>(json, type.type)

    @JvmStatic
    fun <T> fromJson(bytes: ByteArray?, type: Class<T>): T? = bytes?.let { fromJson(ByteArrayInputStream(it), type) }

    /** Reads one document from [input] and closes it; null input gives null. */
    @JvmStatic
    fun <T> fromJson(input: InputStream?, type: Class<T>): T? =
        input?.let { stream -> reader(stream).use { gson.fromJson(it, type) } }

    /** A JSON array of [elementType] values, as a mutable list. */
    @JvmStatic
    fun <T> listFromJson(json: String, elementType: TypeDescriptor<T>): MutableList<T> {
        val listType = TypeToken.getParameterized(MutableList::class.java, elementType.type).type
        return gson.fromJson<MutableList<T>>(json, listType) ?: ArrayList()
    }

    @JvmStatic
    fun <T> readString(json: String, type: Class<T>): T? = gson.fromJson(json, type)

    @JvmStatic
    fun <T> readBytes(bytes: ByteArray, type: Class<T>): T? = fromJson(bytes, type)

    /** For generic types, e.g. a TypeToken's type; the caller casts the result. */
    @JvmStatic
    fun readBytesAs(bytes: ByteArray?, type: Type): Any? =
        bytes?.let { reader(ByteArrayInputStream(it)).use { r -> gson.fromJson<Any?>(r, type) } }

    @JvmStatic
    fun <T> readFile(file: File, type: Class<T>): T? = fromJson(file.inputStream(), type)

    /**
     * Writes [value] as JSON to a temporary file beside [file] and then renames it over [file], so
     * a reader never sees half a document.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun writeFile(value: Any?, file: File) {
        val temp = File(file.parentFile, file.name + ".tmp")
        temp.bufferedWriter(Charsets.UTF_8).use { gson.toJson(value, it) }
        if (!temp.renameTo(file)) {
            temp.delete()
            throw IOException("could not replace $file")
        }
    }

    /**
     * Items of a stream of JSON values, one after another or inside one top-level array. Each
     * value is first read into a tree and then mapped to [type].
     */
    @JvmStatic
    fun <T> iterate(input: InputStream, type: Class<T>): ItemIterator<T> {
        val reader = reader(input)
        val parser = JsonStreamParser(reader)
        return object : ParsingIterator<T>(reader) {
            private var arrayItems: Iterator<com.google.gson.JsonElement>? = null

            override fun readNext(): T? {
                arrayItems?.let { items ->
                    return if (items.hasNext()) gson.fromJson(items.next(), type) else null
                }
                if (!parser.hasNext()) return null
                val element = parser.next()
                if (element.isJsonArray) {
                    arrayItems = element.asJsonArray.iterator()
                    return readNext()
                }
                return gson.fromJson(element, type)
            }
        }
    }

    /**
     * Same as [iterate], but maps each item straight from Gson's streaming reader without an
     * intermediate tree.
     */
    @JvmStatic
    fun <T> iterateWithGsonReader(input: InputStream, type: Class<T>): ItemIterator<T> {
        val reader = reader(input)
        val jsonReader = JsonReader(reader).apply { isLenient = true }
        return object : ParsingIterator<T>(reader) {
            private var inArray = false

            override fun readNext(): T? {
                var token = jsonReader.peek()
                if (!inArray && token == JsonToken.BEGIN_ARRAY) {
                    jsonReader.beginArray()
                    inArray = true
                    token = jsonReader.peek()
                }
                if (inArray && token == JsonToken.END_ARRAY) {
                    jsonReader.endArray()
                    inArray = false
                    token = jsonReader.peek()
                }
                if (token == JsonToken.END_DOCUMENT) return null
                return gson.fromJson(jsonReader, type)
            }
        }
    }

    /** Items of a response body read one at a time, see [iterate]. */
    @JvmStatic
    fun <T> fromJsonStreaming(input: InputStream, type: Class<T>): ItemIterator<T> = iterate(input, type)

    private fun reader(input: InputStream): Reader = InputStreamReader(input, Charsets.UTF_8).buffered()

    /**
     * Reads one item ahead. A value that cannot be parsed ends the stream: next() then throws
     * NoSuchElementException with the parse error as its cause, and hasNext() is false after it.
     */
    private abstract class ParsingIterator<T>(private val source: Reader) : ItemIterator<T> {
        private var nextItem: T? = null
        private var error: Exception? = null
        private var done = false

        /** The next item, or null at the end of the stream. */
        abstract fun readNext(): T?

        private fun fill() {
            if (done || nextItem != null || error != null) return
            try {
                nextItem = readNext()
                if (nextItem == null) done = true
            } catch (e: JsonParseException) {
                error = e
            } catch (e: IOException) {
                error = e
            } catch (e: IllegalStateException) {
                error = e
            }
        }

        override fun hasNext(): Boolean {
            fill()
            return nextItem != null || error != null
        }

        override fun next(): T {
            fill()
            error?.let {
                error = null
                done = true
                throw NoSuchElementException("could not parse item: ${it.message}").apply { initCause(it) }
            }
            val item = nextItem ?: throw NoSuchElementException()
            nextItem = null
            return item
        }

        override fun close() {
            done = true
            try {
                source.close()
            } catch (ignored: IOException) {
            }
        }
    }
}
