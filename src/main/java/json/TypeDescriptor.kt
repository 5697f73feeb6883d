package json

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * A full generic type, such as List<String>, for the mapper. Make one with TypeDescriptor<T>().
 */
class TypeDescriptor<T>(val type: Type)

inline fun <reified T> TypeDescriptor(): TypeDescriptor<T> = TypeDescriptor(object : TypeToken<T>() {}.type)

/** A JSON document whose whole type is [type], e.g. TypeDescriptor<List<String>>(). */
fun <T> listFromJson(json: String, type: TypeDescriptor<T>): T = JsonMapper.fromJson(json, type)
