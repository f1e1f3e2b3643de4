/*
 * Retrofit calls for a measurement web service: subscribe, list and revoke a notification
 * callback, and fetch the measure groups changed since a time. Gson parses getValues replies into
 * Measures, whose groups give millisecond timestamps and whose measures give scaled float values.
 */
package net.cachapa.libra.data.sync.withings

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import io.reactivex.Completable
import io.reactivex.Observable
import kotlin.math.pow
import retrofit2.http.GET
import retrofit2.http.Query

interface ValuesGateway {

    /**
     * As a Completable, the call reports only success or failure, and any response body is
     * dropped.
     */
    @GET("notify?action=subscribe")
    fun subscribe(
        @Query("callbackurl") callbackUrl: String = "https://notifications.example/withings",
        @Query("appli") appli: Int = 1
    ): Completable

    @GET("notify?action=list")
    fun listSubscriptions(
        @Query("callbackurl") callbackUrl: String = "https://notifications.example/withings",
        @Query("appli") appli: Int = 1
    ): Completable

    @GET("notify?action=revoke")
    fun unsubscribe(
        @Query("callbackurl") callbackUrl: String = "https://notifications.example/withings",
        @Query("appli") appli: Int = 1
    ): Completable

    /**
     * Emits one parsed Measures for each request.
     */
    @GET("measure?action=getmeas")
    fun getValues(
        @Query("lastupdate") lastUpdate: Long,
        @Query("category") category: Int = 1
    ): Observable<Measures>

    @Keep
    class Measures(val body: Body) {
        @Keep
        class Body(
            val updatetime: Long,
            val measuregrps: List<Group>
        ) {
            @Keep
            class Group(
                private val date: Long, // Timestamp in EPOCH seconds
                val measures: List<Measure>
            ) {
                @Keep
                class Measure(
                    val type: Int,
                    @SerializedName("value") private val intValue: Float,
                    private val unit: Int
                ) {
                    /**
                     * The value is intValue times ten to the power of unit, so 7235 with unit -2
                     * gives 72.35.
                     */
                    fun getValue() =
                        (intValue * 10.0.pow(unit)).toFloat()
                }

                /**
                 * Turns the group's epoch seconds into the milliseconds that Entry timestamps use.
                 */
                val timestamp
                    get() = date * 1000L
            }
        }
    }
}
