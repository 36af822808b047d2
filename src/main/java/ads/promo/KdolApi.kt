/*
 * Declares three suspend POST calls on the shared Retrofit client, each sending its request object
 * as a JSON body and decoding the reply.
 */
package ads.promo

import retrofit2.http.Body
import retrofit2.http.POST

interface KdolApi {
    @POST("proc/proc_get_widget_1.kdol")
    suspend fun fetchRanking(@Body request: RankingRequest): List<Pair<String, String>>

    @POST("proc/proc_get_widget_2.kdol")
    suspend fun fetchBestRequest(@Body request: MyBestRequest): BestResponse

    @POST("proc/proc_get_widget_3.kdol")
    suspend fun fetchItems(@Body request: IdolListRequest): List<IdolItem>
}
