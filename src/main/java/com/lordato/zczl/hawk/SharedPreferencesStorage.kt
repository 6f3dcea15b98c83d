/*
 * Implements Hawk's Storage on a private SharedPreferences file named by tag, keeping every value
 * as text and committing each change synchronously.
 */
package com.lordato.zczl.hawk

import android.content.Context
import android.content.SharedPreferences

import com.orhanobut.hawk.Storage

class SharedPreferencesStorage(context: Context, tag: String) : Storage {

    private val preferences: SharedPreferences = context.getSharedPreferences(tag, Context.MODE_PRIVATE)

    /**
     * A fresh Editor is made on every access, so each write below opens and commits its own edit.
     */
    private val editor: SharedPreferences.Editor
        get() = preferences.edit()

    /**
     * 泛型1，T 表示一个类型，必须得有一个类型T,所以<T>
     * 泛型2，T 这时候就表示有一个类型T，所以 T...
     */
    override fun <T> put(key: String, value: T): Boolean {
        // A null value is stored as the text "null"; commit reports whether the write succeeded.
        return editor.putString(key, value.toString()).commit()
    }

    /**
     * 泛型1， <T> 表示指定了一个类型T
     * 泛型2，T 取出来的时候，也是表示一个T类型，所以值T
     */
    override fun <T> get(key: String): T {
        // The cast is unchecked, so a wrong type only fails where the caller uses the result.
        return preferences.getString(key, null) as T
    }

    override fun delete(key: String): Boolean {
        return editor.remove(key).commit()
    }

    override fun deleteAll(): Boolean {
        return editor.clear().commit()
    }

    override fun contains(key: String): Boolean {
        return preferences.contains(key)
    }

    override fun count(): Long {
        // Counts every entry in the file, including ones written by other code.
        return preferences.all.size.toLong()
    }
}
