/*
 * Holds two untyped slots, payload and delegate, that are filled by one of several constructors
 * and then read by methods that cast them to the types that constructor stored. The int passed to
 * the first constructor chooses its setup, and toString also branches on type. The uses that share
 * these slots are: decoding hexadecimal text through a lookup table, keeping per view holder flag
 * records, counting and releasing keyed locks, collecting spans over text, forwarding action mode
 * callbacks, Glide bitmap encoding and cache entries, and handling an update check response. No
 * method checks type before casting, so a holder must only be used through the methods that match
 * how it was built.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.util.Log
import android.view.Menu
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.emoji2.text.b0_2
import androidx.emoji2.text.c0_2
import androidx.emoji2.text.e0_2
import androidx.emoji2.text.s_2
import androidx.emoji2.text.v_2
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.y1_2
import app.http.UpdateInfo
import app.listeners.MultiCallback
import app.listeners.TaskRunnable2
import com.google.android.gms.tasks.Task
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceEncoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import e.g0_2
import e.y_2
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONException
import org.json.JSONObject
import view.children.b1_2
import view.children.t0_2
import app.util.h_2
import r.j_2
import ru.jalvatra.tapk.common.AppDatabase_Impl

/**
 * Holds two values whose meaning depends on [type].
 */
class TypedHolder : s_2, w3.b_2, okhttp3.Callback, ResourceEncoder<BitmapDrawable> {

    /**
     * Fixed at construction, and used to choose both the constructor branch and the toString
     * branch.
     */
    val type: Int
    var payload: Any? = null
    var delegate: Any? = null

    /**
     * Types 4, 9 and 19 pair a container in payload with a helper object in delegate, type 21
     * leaves both null, and every other value, 0 included, builds the table that decodeHex reads.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            4 -> {
                payload = j_2(0)
                delegate = r.g_2()
            }
            9 -> {
                payload = HashMap<Any?, Any?>()
                delegate = h2.c_2(0)
            }
            19 -> {
                payload = AtomicReference<Any?>()
                delegate = r.e_2(0)
            }
            21 -> {
                // nothing to set up
            }
            else -> {
                payload = byteArrayOf(48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102)
                // maps a hex digit character to its value, -1 for any other character
                val table = ByteArray(128)
                delegate = table
                // Filling with -1 first means any character that is not in the digit list looks up
                // as negative, and decodeHex rejects that.
                for (index in table.indices) {
                    table[index] = -1
                }
                var index = 0
                while (true) {
                    val digits = payload as ByteArray
                    if (index >= digits.size) {
                        break
                    }
                    // The character's position in the digit list becomes its value, so the
                    // character at position 11 maps to 11.
                    table[digits[index].toInt()] = index.toByte()
                    index++
                }
                // upper case letters decode like lower case ones
                table[65] = table[97]
                table[66] = table[98]
                table[67] = table[99]
                table[68] = table[100]
                table[69] = table[101]
                table[70] = table[102]
            }
        }
    }

    constructor(type: Int, delegate: Any?, payload: Any?, flag: Boolean) {
        this.type = type
        this.delegate = delegate
        this.payload = payload
    }

    constructor(payload: Any?, type: Int, delegate: Any?) {
        this.type = type
        this.payload = payload
        this.delegate = delegate
    }

    constructor(delegate: Any?, payload: Any?, extra: Any?, type: Int) {
        this.type = type
        this.delegate = delegate
        this.payload = payload
    }

    /**
     * Type 0 is set directly here, so the hex table is not built; the scheduled executor stays
     * local, and only the plain executor is kept in delegate.
     */
    constructor(context: Context) {
        type = 0
        val service = Executors.newSingleThreadScheduledExecutor()
        delegate = Executors.newSingleThreadExecutor()
        payload = context
        // runs once a day
        service.scheduleAtFixedRate(androidx.activity.i_2(20, this), 0L, 86400L, TimeUnit.SECONDS)
    }

    /**
     * Starts an empty list of "name=value" strings that add fills and the type 12 branch of
     * toString joins.
     */
    constructor(owner: Any?) {
        type = 12
        delegate = owner
        payload = ArrayList<String>()
    }

    constructor(database: AppDatabase_Impl) {
        type = 16
        payload = database
        // The set compares members by reference through IdentityHashMap, so two distinct objects
        // that are equal to each other are both kept.
        delegate = Collections.newSetFromMap(IdentityHashMap<Any?, Boolean>())
    }

    constructor(source: u.d_2) {
        type = 20
        delegate = source
    }

    constructor(editText: EditText) {
        type = 1
        payload = editText
        val watcher = d1.i_2(editText)
        delegate = watcher
        editText.addTextChangedListener(watcher)
        // The shared factory is created at most once: the null check is repeated inside the lock
        // on d1.a_2.a, so two threads cannot both build it.
        if (d1.a_2.b == null) {
            synchronized(d1.a_2.a) {
                if (d1.a_2.b == null) {
                    val factory = d1.a_2()
                    try {
                        // Passing false loads the class without running its static initializer,
                        // and if the lookup fails d1.a_2.c is simply left as it was.
                        d1.a_2.c = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            d1.a_2::class.java.classLoader
                        )
                    } catch (ignored: Throwable) {
                        // the watcher class is optional
                    }
                    d1.a_2.b = factory
                }
            }
        }
        // Every EditText passed to this constructor gets the same shared factory.
        editText.setEditableFactory(d1.a_2.b)
    }

    private fun noOp(first: Long, second: Long) {}

    /**
     * When bit 4 of metadata.c is set, the span is skipped but true is still returned. Every path
     * that does not throw returns true.
     */
    override fun a(sequence: CharSequence, start: Int, end: Int, metadata: b0_2): Boolean {
        if ((metadata.c and 4) > 0) {
            return true
        }
        // The wrapper is created on first use, reusing the sequence if it is already Spannable and
        // otherwise copying it. Later calls add spans to that same wrapper.
        if (payload as e0_2? == null) {
            payload = e0_2(if (sequence is Spannable) sequence else SpannableString(sequence))
        }
        // the span factory must be set
        delegate as b5.f
        val span = c0_2(metadata)
        (payload as e0_2).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return true
    }

    override fun onFailure(call: okhttp3.Call, e: IOException) {}

    @Suppress("UNCHECKED_CAST")
    fun add(value: Any?, name: String?) {
        // For example, add(3, "count") stores "count=3", and a null name gives "null=3".
        val field = "$name=$value"
        (payload as ArrayList<String>).add(field)
    }

    /**
     * Fetches or creates the record for the holder, stores info as its post info in c, and sets
     * flag 8 without clearing any other bits.
     */
    fun setPostInfo(holder: RecyclerView.ViewHolder?, info: RecyclerView.ItemAnimator.ItemHolderInfo?) {
        val records = payload as j_2
        var record = records.get(holder) as y1_2?
        if (record == null) {
            record = y1_2.a()
            records.put(holder, record)
        }
        record!!.c = info
        record.a = record.a or 8
    }

    /**
     * Reads the first length characters of text, two per output byte, so decodeHex(4, text)
     * returns 2 bytes.
     */
    fun decodeHex(length: Int, text: String): ByteArray {
        val table = delegate as ByteArray
        // A negative length, or a length longer than text, is rejected before any character is
        // read.
        if (length < 0 || text.length - length < 0) {
            throw IndexOutOfBoundsException("invalid offset and/or length specified")
        }
        if ((length and 1) != 0) {
            throw IOException("a hexadecimal encoding must have an even number of characters")
        }
        val size = length ushr 1
        val bytes = ByteArray(size)
        var position = 0
        for (index in 0 until size) {
            val second = position + 1
            val high = table[text[position].code]
            position += 2
            // The first character of each pair gives the high four bits. For example, values 1 and
            // 15 give (1 shl 4) or 15 = 31. If either value is -1 the result is negative, because
            // -1 or x is -1 and (-1 shl 4) has its sign bit set.
            val value = table[text[second].code].toInt() or (high.toInt() shl 4)
            if (value < 0) {
                throw IOException("invalid characters encountered in Hex string")
            }
            bytes[index] = value.toByte()
        }
        return bytes
    }

    /** Multiplies the 16-byte block in place using the precomputed table. */
    fun multiply(block: ByteArray) {
        // Treats high and low as one 128-bit value. It starts from the table entry for the last
        // byte and works toward byte 0.
        val table = delegate as Array<LongArray>
        val first = table[block[15].toInt() and 0xff]
        var high = first[0]
        var low = first[1]
        for (index in 14 downTo 0) {
            val entry = table[block[index].toInt() and 0xff]
            // These are the 8 bits that the right shift pushes out of low. They are folded back
            // into high by the xors with shifts of 0, 1, 2 and 7.
            val carry = low shl 56
            low = ((low ushr 8) or (high shl 56)) xor entry[1]
            high = (high ushr 8) xor entry[0] xor carry xor (carry ushr 1) xor (carry ushr 2) xor (carry ushr 7)
        }
        // The high half goes back at offset 0 and the low half at offset 8, overwriting the input
        // block.
        j7.l_2.U(high, block, 0)
        j7.l_2.U(low, block, 8)
    }

    /**
     * Forwards the destroy call to the wrapped callback first, then clears the delegate's action
     * mode state and asks for insets to be applied again.
     */
    fun onDestroyActionMode(mode: androidx.appcompat.view.ActionMode?) {
        val wrapper = payload as j.e_2.a_2
        wrapper.a.onDestroyActionMode(wrapper.a(mode))
        val appCompatDelegate = delegate as g0_2
        if (appCompatDelegate.w != null) {
            appCompatDelegate.l_3.decorView.removeCallbacks(appCompatDelegate.x)
        }
        // Any previous animator held in y is passed to b() before the new one replaces it, so only
        // the newest animator is kept in y.
        if (appCompatDelegate.v != null) {
            val previous: b1_2? = appCompatDelegate.y
            previous?.b()
            val animator: b1_2 = t0_2.a(appCompatDelegate.v)
            animator.a(0.0f)
            appCompatDelegate.y = animator
            animator.d(y_2(2, this))
        }
        appCompatDelegate.u = null
        val group: ViewGroup? = appCompatDelegate.B
        // reads the static map, initializing its class
        t0_2.a
        // Throws NullPointerException if B is null, and at that point u has already been cleared.
        ViewCompat.requestApplyInsets(group!!)
        appCompatDelegate.L()
    }

    /**
     * Returns the span wrapper built by a(), or null if a() never added a span.
     */
    override fun getResult(): Any? {
        return payload as e0_2?
    }

    fun onPrepareActionMode(mode: androidx.appcompat.view.ActionMode?, menu: Menu?): Boolean {
        val group: ViewGroup? = (delegate as g0_2).B
        // reads the static map, initializing its class
        t0_2.a
        ViewCompat.requestApplyInsets(group!!)
        val wrapper = payload as j.e_2.a_2
        val callback = wrapper.a
        val actionMode = wrapper.a(mode)
        val menus: j_2 = wrapper.d
        // Each menu is wrapped only once. The wrapper is cached in wrapper.d and reused on later
        // prepare calls.
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = k.c0_2(wrapper.b, menu as androidx.core.internal.view.SupportMenu)
            menus.put(menu, wrappedMenu)
        }
        return callback.onPrepareActionMode(actionMode, wrappedMenu)
    }

    /**
     * Returns b for flag 4 or c for flag 8, but only when that bit is set. A missing record or an
     * unset bit returns null, even for an invalid flag.
     */
    fun popInfo(holder: RecyclerView.ViewHolder?, flag: Int): RecyclerView.ItemAnimator.ItemHolderInfo? {
        val records = payload as j_2
        val index = records.d(holder)
        if (index >= 0) {
            val record = records.j(index) as y1_2?
            if (record != null) {
                val flags = record.a
                if ((flags and flag) != 0) {
                    val remaining = flags and flag.inv()
                    record.a = remaining
                    val info: RecyclerView.ItemAnimator.ItemHolderInfo?
                    if (flag == 4) {
                        info = record.b
                    } else {
                        if (flag != 8) {
                            throw IllegalArgumentException("Must provide flag PRE or POST")
                        }
                        info = record.c
                    }
                    // The entry is dropped once neither bit 4 nor bit 8 remains, even if bit 1 is
                    // still set. For example, flags 9 with flag 8 leaves 1, so the record is
                    // removed, reset and handed to y1_2.d.d.
                    if ((remaining and 0xc) == 0) {
                        records.h(index)
                        record.a = 0
                        record.b = null
                        record.c = null
                        y1_2.d.d(record)
                    }
                    return info
                }
            }
        }
        return null
    }

    fun put(modelClass: Class<*>?, resourceClass: Class<*>?, transcodeClass: Class<*>?, list: List<*>?) {
        // Writes to the cache under the lock of the cache object itself. Null model or resource
        // classes throw, but transcodeClass may be null.
        synchronized(delegate as r.e_2) {
            (delegate as r.e_2).put(com.bumptech.glide.util.MultiClassKey(modelClass!!, resourceClass!!, transcodeClass), list)
        }
    }

    /**
     * use closes the response on every path, including after a parse error.
     */
    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        val client = delegate as v_2
        try {
            response.use {
                val body: okhttp3.ResponseBody? = response.body
                if (response.isSuccessful && body != null) {
                    // Only a successful response with a body is parsed. An empty or non-JSON body
                    // is caught below as a JSONException.
                    val result: UpdateInfo = v_2.o(client, JSONObject(body.string()))
                    if (result.show) {
                        val handler = client.d as Handler
                        val callback = payload as MultiCallback
                        // The callback is posted to the handler only when result.show is true.
                        // JSON and IO errors are printed, not rethrown.
                        handler.post(TaskRunnable2(callback, 20, result))
                    }
                }
            }
        } catch (exception: JSONException) {
            exception.printStackTrace()
        } catch (exception: IOException) {
            exception.printStackTrace()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun release(safeKey: String?) {
        // Looks up and decrements the count while holding this holder's monitor. The lock itself
        // is unlocked only after that block ends.
        val lock = synchronized(this) {
            val locks = payload as HashMap<Any?, Any?>
            val held = locks.get(safeKey) as h2.b_2?
            com.bumptech.glide.util.Preconditions.checkNotNull(held, "Argument must not be null")
            held!!
            val count = held.b
            if (count < 1) {
                throw IllegalStateException(
                    "Cannot release a lock that is not held, safeKey: " + safeKey +
                        ", interestedThreads: " + held.b
                )
            }
            // For example, a count of 2 drops to 1 and the entry stays. A count of 1 drops to 0,
            // so the entry is removed and passed to the delegate's b.
            val remaining = count - 1
            held.b = remaining
            if (remaining == 0) {
                val removed = locks.remove(safeKey) as h2.b_2
                if (!removed.equals(held)) {
                    throw IllegalStateException(
                        "Removed the wrong lock, expected to remove: " + held +
                            ", but actually removed: " + removed + ", safeKey: " + safeKey
                    )
                }
                (delegate as h2.c_2).b(removed)
            }
            held
        }
        // Runs on every successful release, whether or not other threads still count on the same
        // entry.
        lock.a.unlock()
    }

    fun clearDisappearedFlag(holder: RecyclerView.ViewHolder?) {
        // Clears only bit 1 and leaves bits 4 and 8 as they are. A holder with no record is
        // ignored.
        val record = (payload as j_2).get(holder) as y1_2? ?: return
        record.a = record.a and 1.inv()
    }

    /**
     * With TRANSFORMED, Glide uses this encoder for the transformed resource.
     */
    override fun getEncodeStrategy(options: Options): EncodeStrategy {
        return EncodeStrategy.TRANSFORMED
    }

    /**
     * When the task completes, the entry keyed by payload is removed from the delegate's map,
     * whatever the task's outcome.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<*>) {
        ((delegate as h_2).c as MutableMap<Any?, Any?>).remove(payload as w3.e_2?)
    }

    /**
     * Removes the holder from both stores: the indexed old-holders collection in delegate, and the
     * record map in payload.
     */
    fun removeViewHolder(holder: RecyclerView.ViewHolder?) {
        val oldHolders = delegate as r.g_2
        var index = oldHolders.h() - 1
        while (index >= 0) {
            // Scans from the last index down and compares by identity. Only the first match found
            // from the end is marked.
            if (holder !== oldHolders.i(index)) {
                index--
                continue
            }
            val values = oldHolders.c
            val value = values[index]
            // The slot is overwritten with the shared marker instead of being removed. Field a is
            // set only if the slot did not already hold that marker.
            val deleted = r.h_2.a
            if (value !== deleted) {
                values[index] = deleted
                oldHolders.a = true
            }
            break
        }
        val record = (payload as j_2).remove(holder) as y1_2?
        if (record != null) {
            record.a = 0
            record.b = null
            record.c = null
            y1_2.d.d(record)
        }
    }

    /**
     * Unwraps the drawable's bitmap into a BitmapResource backed by the pool in payload, and lets
     * the BitmapEncoder write it to the file.
     */
    override fun encode(resource: Resource<BitmapDrawable>, file: File, options: Options): Boolean {
        val drawableResource = resource
        return (delegate as BitmapEncoder).encode(
            BitmapResource((drawableResource.get() as BitmapDrawable).bitmap, (payload as BitmapPool?)!!),
            file,
            options
        )
    }

    override fun toString(): String {
        when (type) {
            12 -> {
                // For example, with entries "a=1" and "b=2" the result is SimpleName{a=1, b=2},
                // where SimpleName is the simple class name of delegate.
                val builder = StringBuilder(100)
                builder.append(delegate!!.javaClass.simpleName)
                builder.append('{')
                val fields = payload as ArrayList<*>
                val size = fields.size
                for (index in 0 until size) {
                    builder.append(fields.get(index) as String?)
                    if (index < size - 1) {
                        builder.append(", ")
                    }
                }
                return builder.append('}').toString()
            }
            17 -> return "Bounds{lower=" + (payload as androidx.core.graphics.Insets?) + " upper=" + (delegate as androidx.core.graphics.Insets?) + "}"
            20 -> {
                var text = "[ "
                // Lists the first nine entries of payload.h. When payload is null, no entries are
                // listed before "] ".
                if (payload as u.f? != null) {
                    for (index in 0 until 9) {
                        text = text + (payload as u.f).h[index] + " "
                    }
                }
                return u.e_2.b(text, "] ").append(payload as u.f?).toString()
            }
            else -> return super.toString()
        }
    }

    companion object {
        @JvmField
        var instance: TypedHolder? = null

        @JvmStatic
        fun getPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences("app_set_id_storage", 0)
        }

        @JvmStatic
        @Throws(q3.d_2::class)
        fun updateLastUsedTime(context: Context) {
            val preferences = getPreferences(context)
            val currentTimeMillis = System.currentTimeMillis()
            // commit writes synchronously and returns false on failure, which is logged and then
            // rethrown as q3.d_2.
            if (!preferences.edit().putLong("app_set_id_last_used_time", currentTimeMillis).commit()) {
                Log.e("AppSet", "Failed to store app set ID last used time for App " + context.packageName)
                throw q3.d_2("Failed to store the app set ID last used time.")
            }
        }
    }
}
