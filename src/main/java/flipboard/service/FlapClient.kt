package flipboard.service

import app.di.ApplicationGraph
import dagger.hilt.internal.GeneratedComponentManagerHolder
import flipboard.model.BoardsResponse
import flipboard.model.SearchResultCategory
import flipboard.model.SearchResultItem
import flipboard.model.UserCommsItem
import flipboard.model.flapresponse.SectionSearchResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale

/**
 * The API client: builds [FlipboardApi] on the app's HTTP client against the base URL setting
 * ([FlipboardManager.flapBaseUrl]), and is rebuilt when that setting changes.
 */
class FlapClient(private val manager: FlipboardManager) {

    @Volatile
    private var built: Pair<String, FlipboardApi>? = null

    /** The base URL setting, with the trailing slash Retrofit needs. */
    fun baseUrl(): String = manager.flapBaseUrl.let { if (it.endsWith("/")) it else "$it/" }

    fun getApi(): FlipboardApi {
        val baseUrl = baseUrl()
        built?.let { (url, api) -> if (url == baseUrl) return api }
        val api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(apiHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(FlipboardApi::class.java)
        built = baseUrl to api
        return api
    }

    /**
     * The shared HTTP client with the API's own interceptors (the user's id for {uid}, the common
     * parameters and headers), the ones the application graph's API service runs.
     */
    private fun apiHttpClient(): OkHttpClient {
        val graph = ((manager.appContext as GeneratedComponentManagerHolder).generatedComponent() as ApplicationGraph).viewModelGraph()
        return manager.networkManager.httpClient.newBuilder().addInterceptor(graph.flapInterceptor).addInterceptor(graph.networkInterceptor).build()
    }

    val api: FlipboardApi
        @JvmName("api") get() = getApi()

    fun getClient(): FlipboardApi = getApi()

    /** The user's boards, as the server lists them. */
    val boardsObservable: Observable<BoardsResponse>
        get() = getApi().allBoards

    val client: FlipboardApi
        @JvmName("client") get() = getApi()

    /** The URL of a static remote file, such as "config.json". */
    fun buildUrl(fileName: String): String = baseUrl() + STATIC_PATH + fileName

    /**
     * Fetches a static remote file. The stored validators go out as If-None-Match and
     * If-Modified-Since (left out when null), so an unchanged file comes back as 304.
     */
    fun fetchRemoteFile(fileName: String, eTag: String?, lastModified: String?): Observable<Response<ResponseBody>> {
        val locale = Locale.getDefault()
        return getApi().getStaticFileWithHeaders(fileName, eTag, lastModified, locale.language, locale.toString(), emptyMap())
    }

    /** Full search: the categories of results for [query]. */
    fun fullTextSearch(query: String): Observable<List<SearchResultCategory>> = getApi().searchSections(query, null).map { it.stream }

    /** The next page of one category, named by its [moreResult] key. */
    fun searchSectionsSeeMore(query: String, moreResult: String): Observable<List<SearchResultCategory>> =
        getApi().searchSections(query, moreResult).map { it.stream }

    fun typeaheadSearch(query: String, type: String): Observable<SectionSearchResponse> = getApi().typeaheadSearch(query, type)

    /** Results from the social networks the server searches for the app. */
    fun thirdPartySearch(query: String): Single<List<SearchResultItem>> =
        getApi().searchSections(query, "social").firstOrError().map { result -> result.stream.flatMap { it.searchResultItems } }

    /** The user comm [id] from the server; completes empty when the server has none. */
    fun userComm(id: String): Observable<UserCommsItem> =
        getApi().getUserComms(id).concatMapIterable { response -> response.results.filter { it.id == id }.take(1) }

    /** Receives the parsed response of an API call as [T]. */
    interface ResponseCallback<T>

    companion object {
        const val STATIC_PATH = "v1/static/"
    }
}
