/*
 * Wraps a private SharedPreferences file, named by preferenceName, with typed reads and writes.
 * Each write opens an editor, lets putValueToEditor choose the typed put by the value's runtime
 * type, and commits with apply(). apply() updates memory at once and writes to disk
 * asynchronously. getString, getValue, put and remove are aliases for the string getter, putValue
 * and removeValue.
 */
package com.velsarix.android

import android.content.Context
import android.content.SharedPreferences

class PNSharedPreferences(context: Context, preferenceName: String) {

  val preferences: SharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

  fun putValue(key: String, value: Any?) {
    preferences.edit().also {
      putValueToEditor(it, key, value)
    }.apply()
  }

  fun removeValue(key: String) {
    preferences.edit().also {
      it.remove(key)
    }.apply()
  }

  fun getStringValue(key: String): String? {
    return preferences.getString(key, null)
  }

  fun getString(key: String): String? = getStringValue(key)

  fun getValue(key: String): String? = getStringValue(key)

  fun put(key: String, value: Long) = putValue(key, value)

  fun remove(key: String) = removeValue(key)

  /**
   * The contains check separates a missing key, which returns null, from a stored 0.
   */
  fun getInteger(key: String): Int? {
    return if (preferences.contains(key)) {
      return preferences.getInt(key, 0)
    } else {
      null
    }
  }

  /**
   * A null default becomes 0.
   */
  fun getLong(key: String, default: Long?): Long {
    return preferences.getLong(key, default ?: 0)
  }

  private companion object {
    private fun putValueToEditor(editor: SharedPreferences.Editor, key: String, value: Any?) {
      when (value) {
        // A null value removes the key. Any other type, for example Double, throws
        // UnsupportedOperationException.
        null -> editor.remove(key)
        is String -> editor.putString(key, value)
        is Int -> editor.putInt(key, value)
        is Float -> editor.putFloat(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Long -> editor.putLong(key, value)
        else -> throw UnsupportedOperationException("Unsupported type ${value::class.qualifiedName} for key $key")
      }
    }
  }
}
