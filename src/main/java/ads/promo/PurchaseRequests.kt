/*
 * Sends purchase records as a JSON array in a POST to the site's base URL plus the endpoint, with
 * the session token as the Cookie header, and reduces the reply to a trimmed string.
 * SendRecordsRequest only logs that string along with its flags. SendPurchaseRequest writes it
 * into the caller's Ref holder, so the caller reads the answer once the blocking call returns.
 */
package ads.promo

import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.talrofen.kdol_flutter.util.AppState
import com.talrofen.kdol_flutter.util.ScriptRunner
import config.ApiConfig
import kotlin.jvm.internal.Ref
import org.json.JSONArray

/**
 * Posts purchase records to the site (blocking; BillingManager calls these on the IO dispatcher). The site answers
 * "1" when it accepts every record, "0" otherwise; a failed request answers "".
 */
private fun postRecords(endpoint: String, records: JSONArray): String {
    // responseString() runs the request synchronously and returns a triple; only the Result is
    // kept, and the request and response are dropped.
    val (_, _, result) = (ApiConfig.baseUrl + endpoint).httpPost()
        .jsonBody(records.toString())
        .header("Cookie" to AppState.sessionToken)
        .responseString()
    // Trimming means an answer sent as "1\n" comes back as "1".
    return when (result) {
        is Result.Failure -> ""
        is Result.Success -> result.value.trim()
    }
}

/** Restored history records: the answer is only logged, since the records were already consumed or acknowledged. */
val SendRecordsRequest: ((String, JSONArray, Boolean, Boolean) -> Unit)? = { endpoint, records, acknowledge, forSubscription ->
    val answer = postRecords(endpoint, records)
    ScriptRunner.logMessage("purchase records $endpoint (acknowledge=$acknowledge, subscription=$forSubscription): $answer")
}

/** One purchase token: the site's answer goes into the holder. */
val SendPurchaseRequest: ((String, JSONArray, Ref.ObjectRef<String>) -> Unit)? = { endpoint, records, answer ->
    answer.element = postRecords(endpoint, records)
}
