/*
 * Stateless helpers for dumping OkHttp traffic as text, reshaping strings for display and screen
 * readers, small list and null utilities, theme and accessibility lookups, and Retrofit calls. The
 * Retrofit helpers form a chain: queueExtension runs a call off the main thread and hands its
 * outcome back on the main thread, while handleResponse sorts a response into data, empty-body or
 * HTTP-error cases reported through a DataCallback.
 */
package app.helpers

import android.content.Context
import android.util.TypedValue
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import android.widget.Toast
import app.errors.DataCallback
import eus.euskotren.app.data.exception.InternalServerException
import eus.euskotren.app.data.exception.NoDataException
import eus.euskotren.app.data.exception.RestException
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import retrofit2.Call

/**
 * Writes the body of a rebuilt copy of the request into an okio Buffer and decodes it as UTF-8; no
 * body yields an empty string, and an IOException yields the fixed text "did not work".
 */
fun Request.requestBodyToString():String {
    return try {
        val copy = this.newBuilder().build();
        val buffer =  Buffer();
        copy.body?.writeTo(buffer);
        buffer.readUtf8();
    } catch (e: IOException) {
        "did not work";
    }
}

fun Request.requestToString():String {
    return "Headers : " + this.headers + "\n" +
    "Method: " + this.method + " " + this.url + "\n" +
    "Body : " + requestBodyToString();
}

/**
 * peekBody copies the body without consuming it, so the response can still be read after being
 * dumped.
 */
fun Response.responseToString():String {
    return "Headers : " + this.headers + "\n" +
            "Method: " + this.request.method + " " + this.request.url+"\n" +
            "Body : " + this.peekBody(Long.MAX_VALUE)?.string();
}

inline fun <reified T:Any> MutableList<T>.addNonNull(vararg elements:T?) {
    elements.forEach { x ->
        if (x!=null) {
            this.add(x);
        }
    }
}

/**
 * Splits on every character outside ASCII letters, digits and U+00C0–U+017F, capitalises each
 * piece and rejoins with the first separator found, or a space if none: "bus-stop_map" gives
 * "Bus-Stop-Map".
 */
fun String.joinWords():String {
    val split = this.split("[^a-zA-Z\\u00C0-\\u017F0-9]".toRegex());
    val spaces = "[^a-zA-Z\\u00C0-\\u017F0-9]".toRegex().find(this)?.value?:" ";
    return split.joinToString(spaces){it.capitalize()}; // capitalize the words
}

/**
 * Hyphens count as slashes, so "Home/Lines-Map" becomes "Home / Lines / Map".
 */
fun String.toBreadcrumb():String {
    return this.lowercase(Locale.getDefault()).trim().replace("-","/").split('/').joinToString(" / "){it.capitalize()};
}

fun <T:Any?> getNormalFlow(block: suspend FlowCollector<T>.() -> Unit): Flow<T> {
    return flow(block).flowOnRealmDispatcher()
}

fun <T> runBlocking(block: suspend CoroutineScope.() -> T): T {
    return kotlinx.coroutines.runBlocking(Dispatchers.IO, block)
}
// Returns the element at the given index, or null if it can't be read
fun <T>List<T>.getOrNull(index:Int):T? {
    return try {
        this[index];
    } catch (e: Exception) {
        null;
    }
}

/**
 * Follows every character with a space and inserts ", " before each index divisible by three;
 * "123456" gives "1 2 3 , 4 5 6" after trimming.
 */
fun groupPhoneNumber(phoneNumber: String):String {
    var string = "";
    for (i in phoneNumber.indices) {
        if (i>0&&i%3==0) {
            string+=", ";
        }
        string+= phoneNumber.get(i)+" ";
    }
    return string.trim();
}

fun Context.getThemeColorHex(color:Int):String {
    val typedValue= TypedValue();
    this.theme.resolveAttribute(color,typedValue,true);
    // Masking drops the alpha byte, so data 0x80112233 formats as "#112233".
    return String.format("#%06X", (0xFFFFFF and typedValue.data));
}

fun <T:Any?> ifNullRun(obj:T?,block:()->Unit):T? {
    if(obj==null) {
        block();
    }
    return obj;
}

fun String.isOne():Boolean {
    return this=="1";
}

fun Context.isAccessibilityEnabled():Boolean {
    val am = this.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?;
    if (am!=null&&am.isEnabled) {
        return am.isTouchExplorationEnabled;
    } else {
        return false;
    }
}

fun Context.showToast(message:CharSequence):Unit {
        Toast.makeText(this,message,Toast.LENGTH_LONG).show();
}

fun TextView.setTextWithDescription(string:String) {
    this.text = string;
    // The content description is the breadcrumb form, so "a-b" is read out as "A / B".
    this.contentDescription = string.toBreadcrumb();
}

fun <T> Call<T>.queueExtension(callback: ResultCallback<T>) {
    val call = this;
    // Runs execute synchronously in GlobalScope on IO, unbound to any lifecycle; outcomes are
    // posted to Main, and the try covers execute only, not the callbacks.
    GlobalScope.launch((Dispatchers.IO)) {
        try {
            val response = call.execute();
            GlobalScope.launch(Dispatchers.Main) {
                // Only status 500 becomes a failure; other error codes still go to onResponse.
                if (response.code() == 500) {
                    callback.onFailure(call, ErrorType.INTERNAL_SERVER.toString(), InternalServerException());
                } else {
                    callback.onResponse(call, response);
                }
            }
        } catch (t:Throwable) {
            GlobalScope.launch(Dispatchers.Main) {
                callback.onFailure(call,null, t);
            }
        }
    }
}

/**
 * Success with a body goes to returnDataFunction; success without one reports NoDataException, and
 * any other status reports a RestException with the code and an empty message.
 */
fun <T> handleResponse(
    response: retrofit2.Response<T>,
    callback: DataCallback<*>,
    returnDataFunction: (T) -> Unit
) {
    if (response.isSuccessful && response.body() != null) {
        returnDataFunction.invoke(response.body()!!);
    } else {
        if (response.isSuccessful) {
            callback.reportError(
                null,
                null,
                NoDataException()
            );
        } else {
            callback.reportError(
                null,
                null,
                RestException(response.code(), "")
            );
        }
    }
}
