/*
 * Serves a character list screen. It loads characters page by page and searches them by name
 * through ApiService, fetches the characters of a location or episode before opening its info
 * screen, and sends feedback to Firestore. Each public method launches a coroutine whose private
 * process method moves to Dispatchers.IO, starts progress and enqueues a Retrofit call. The
 * callbacks run later and report only through postValue on the LiveData fields. charactersListData
 * collects page after page, and paginationStatus tells the observer whether another page may be
 * requested, so later pages must be asked for only after earlier ones arrive.
 */
package com.torviVo.android.rickAndMorty.features.characters

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torviVo.android.rickAndMorty.common.ProgressData
import com.torviVo.android.rickAndMorty.local_db.Constants
import com.torviVo.android.rickAndMorty.models.AnyEpisode
import com.torviVo.android.rickAndMorty.models.Character
import com.torviVo.android.rickAndMorty.models.ErrorData
import com.torviVo.android.rickAndMorty.models.ErrorEvent
import com.torviVo.android.rickAndMorty.models.Location
import com.torviVo.android.rickAndMorty.models.MainFragmentNavigationEvent
import com.torviVo.android.rickAndMorty.models.PaginatedCharactersResponse
import com.torviVo.android.rickAndMorty.networking.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The remote config is used only for the version JSON URL, ApiService for every character request,
 * and Firestore only for feedback.
 */
class CharactersViewModel(
  private val remoteConfig: FirebaseRemoteConfig,
  private val apiService: ApiService,

  private val firestore: FirebaseFirestore,

  ) : ViewModel() {

  /**
   * Each request started in this class calls endProgress in both its response and failure paths,
   * so every startProgress has a matching end.
   */
  val progressData = ProgressData()
  val errorEvent = MutableLiveData<ErrorEvent>()
  val navigationEvent = MutableLiveData<MainFragmentNavigationEvent>()
  val errorData = MutableLiveData<ErrorData>()
  val versionJsonUrlData = MutableLiveData<String>()

  /**
   * Holds the list being shown. Browsing appends to it whenever it is already non-empty, whatever
   * page was asked for; search replaces it on page 1 and appends on later pages.
   */
  val charactersListData = MutableLiveData<ArrayList<Character>>()
  /**
   * True only when the last response had a next page that is within the page count. Every error
   * and failure path posts false.
   */
  val paginationStatus = MutableLiveData<Boolean>()
  /**
   * Built from the response's count, so a count of 20 gives "Total Characters: 20". A missing
   * count shows as the text "null".
   */
  val wholeCharactersListSizeData = MutableLiveData<String>()
  /**
   * Only search results set this title.
   */
  val headerViewTitleData = MutableLiveData<String>()

  /**
   * postFeedback adds one new document to this collection on each call.
   */
  val complaintsRef = firestore.collection("retards")

  /**
   * The first page is requested as soon as the view model is created, and the remote config is
   * fetched for the version JSON's URL.
   */
  init {
    viewModelScope.launch {
      getCharacters()
    }
    // A complete listener runs whether or not the fetch succeeded, so the posted URL is whatever
    // value is active for the parameter at that point.
    remoteConfig.fetchAndActivate().addOnCompleteListener {
      versionJsonUrlData.postValue(remoteConfig.getString(Constants.REMOTE_CONFIG_VERSION_JSON_PARAM))
    }
  }

  /**
   * The page is passed to the API as given; only the default is 1.
   */
  private suspend fun getCharactersProcess(page: Int? = 1) {
    withContext(Dispatchers.IO) {
      // enqueue returns at once, so the IO context covers only starting the call. The callbacks
      // run outside it, which is why every result goes through postValue.
      progressData.startProgress()
      val charactersCall = apiService.getCharacters(page)
      charactersCall.enqueue(object : Callback<PaginatedCharactersResponse> {
        override fun onResponse(
          call: Call<PaginatedCharactersResponse>,
          response: Response<PaginatedCharactersResponse>
        ) {
          progressData.endProgress()
          val responseBody = response.body()
          // A successful response with empty or missing results takes the error branch, the same
          // as an HTTP error.
          if (response.isSuccessful && !responseBody?.results.isNullOrEmpty()) {

            // The new page is appended in place to the current list object, and that same object
            // is posted again.
            if (!charactersListData.value.isNullOrEmpty()) {
              val localCharactersList = charactersListData.value
              response.body()?.let { localCharactersList?.addAll(it.results) }
              charactersListData.postValue(localCharactersList)
            }else {
              charactersListData.postValue(response.body()?.results)
            }

            val totalCharactersCount = response.body()?.info?.count
            wholeCharactersListSizeData.postValue(
              "Total Characters: $totalCharactersCount"
            )

            // With no next link, or no info or page count, this is the last page: paginationStatus
            // turns off.
            if (responseBody?.info != null &&
              responseBody.info?.next != null &&
              responseBody.info?.pages != null
            ) {
              // The next page number is the tail of the "next" URL
              val nextPage = responseBody.info!!.next!!.replace(
                Constants.CHARACTER_PAGINATED_URL_PREFIX,
                ""
              ).toIntOrNull()

              // Pagination stays on only while the next page is within the page count, e.g. next 3
              // with 42 pages posts true. A next link that doesn't parse turns it off.
              if (nextPage != null) {
                // The page count comes as a string and is parsed. For example, "42" with a next
                // page of 3 posts true.
                val pagesCount = responseBody.info?.pages?.toIntOrNull()
                paginationStatus.postValue(nextPage <= pagesCount!!)
              } else {
                paginationStatus.postValue(false)
              }
            } else paginationStatus.postValue(false)
          } else {
            // On an unsuccessful response the current list is left as it was, and only the error
            // and the stopped pagination are posted.
            errorEvent.postValue(ErrorEvent.UNSUCCESSFUL_RESPONSE)
            errorData.postValue(ErrorData.CharacterListNotLoaded(response.message()))
            paginationStatus.postValue(false)
          }
        }
        override fun onFailure(call: Call<PaginatedCharactersResponse>, t: Throwable) {
          errorEvent.postValue(ErrorEvent.FAILURE)
          progressData.endProgress()
          paginationStatus.postValue(false)
        }
      })
    }
  }


  /**
   * The id string goes to getSpecificCharacters unchanged.
   */
  fun getCharactersForLocation(location: Location, charactersIdsStr: String) {
    viewModelScope.launch {
      getCharactersForLocationProcess(location, charactersIdsStr)
    }
  }

  private suspend fun getCharactersForLocationProcess(location: Location, charactersIdsStr: String) {
    withContext(Dispatchers.IO) {
      progressData.startProgress()
      val charactersCall = apiService.getSpecificCharacters(charactersIdsStr)
      charactersCall.enqueue(object : Callback<ArrayList<Character>> {
        override fun onResponse(
          call: Call<ArrayList<Character>>,
          response: Response<ArrayList<Character>>
        ) {
          // Only this path posts NO_ERROR. Every other outcome still navigates to the location
          // screen, but without characters.
          if (response.isSuccessful && !response.body().isNullOrEmpty()) {
            errorEvent.postValue(ErrorEvent.NO_ERROR)
            navigationEvent.postValue(
              MainFragmentNavigationEvent.ShowLocationInfoScreen(
                location,
                response.body()!!
              )
            )
          } else {
            navigationEvent.postValue(MainFragmentNavigationEvent.ShowLocationInfoScreen(location))
          }
          // Progress ends after the navigation event has been posted.
          progressData.endProgress()
        }
        // A network failure posts no error event; the screen opens without characters instead.
        override fun onFailure(call: Call<ArrayList<Character>>, t: Throwable) {
          progressData.endProgress()
          navigationEvent.postValue(MainFragmentNavigationEvent.ShowLocationInfoScreen(location))
        }
      })
    }
  }




  /**
   * Works like the location variant, but its result opens the episode info screen.
   */
  fun getCharactersForEpisode(episode: AnyEpisode, charactersIdsStr: String) {
    viewModelScope.launch {
      getCharactersForEpisodeProcess(episode, charactersIdsStr)
    }
  }

  private suspend fun getCharactersForEpisodeProcess(episode: AnyEpisode, charactersIdsStr: String) {
    withContext(Dispatchers.IO) {
      progressData.startProgress()
      val charactersCall = apiService.getSpecificCharacters(charactersIdsStr)
      charactersCall.enqueue(object : Callback<ArrayList<Character>> {
        override fun onResponse(
          call: Call<ArrayList<Character>>,
          response: Response<ArrayList<Character>>
        ) {
          // An empty or missing body is handled like an HTTP error and navigates without
          // characters.
          if (response.isSuccessful && !response.body().isNullOrEmpty()) {
            errorEvent.postValue(ErrorEvent.NO_ERROR)
            navigationEvent.postValue(
              MainFragmentNavigationEvent.ShowEpisodeInfoScreen(
                episode,
                response.body()!!
              )
            )
          } else {
            navigationEvent.postValue(MainFragmentNavigationEvent.ShowEpisodeInfoScreen(episode))
          }
          progressData.endProgress()
        }

        override fun onFailure(call: Call<ArrayList<Character>>, t: Throwable) {
          progressData.endProgress()
          navigationEvent.postValue(MainFragmentNavigationEvent.ShowEpisodeInfoScreen(episode))
        }
      })
    }
  }

  /**
   * Requests a single character with getSpecificCharacter rather than a list.
   */
  fun getCharacterForEpisode(episode: AnyEpisode, charactersIdsStr: String) {
    viewModelScope.launch {
      getCharacterForEpisodeProcess(episode, charactersIdsStr)
    }
  }

  private suspend fun getCharacterForEpisodeProcess(episode: AnyEpisode, charactersIdsStr: String) {
    withContext(Dispatchers.IO) {
      progressData.startProgress()
      val charactersCall = apiService.getSpecificCharacter(charactersIdsStr)
      charactersCall.enqueue(object : Callback<Character> {
        override fun onResponse(
          call: Call<Character>,
          response: Response<Character>
        ) {
          // The single character is wrapped in a one-item list, so the episode screen gets the
          // same type as from the multi-character request.
          if (response.isSuccessful && response.body() != null) {
            errorEvent.postValue(ErrorEvent.NO_ERROR)
            navigationEvent.postValue(
              MainFragmentNavigationEvent.ShowEpisodeInfoScreen(
                episode,
                arrayListOf(response.body()!!)
              )
            )
          } else {
            navigationEvent.postValue(MainFragmentNavigationEvent.ShowEpisodeInfoScreen(episode))
          }
          progressData.endProgress()
        }

        override fun onFailure(call: Call<Character>, t: Throwable) {
          progressData.endProgress()
          navigationEvent.postValue(MainFragmentNavigationEvent.ShowEpisodeInfoScreen(episode))
        }
      })
    }
  }

  /**
   * The single-character counterpart of getCharactersForLocation.
   */
  fun getCharacterForLocation(location: Location, charactersIdsStr: String) {
    viewModelScope.launch {
      getCharacterForLocationProcess(location, charactersIdsStr)
    }
  }

  private suspend fun getCharacterForLocationProcess(location: Location, charactersIdsStr: String) {
    withContext(Dispatchers.IO) {
      progressData.startProgress()
      val charactersCall = apiService.getSpecificCharacter(charactersIdsStr)
      charactersCall.enqueue(object : Callback<Character> {
        override fun onResponse(
          call: Call<Character>,
          response: Response<Character>
        ) {
          // A non-null body is enough here, since the response holds one Character rather than a
          // list.
          if (response.isSuccessful && response.body() != null) {
            errorEvent.postValue(ErrorEvent.NO_ERROR)
            navigationEvent.postValue(
              MainFragmentNavigationEvent.ShowLocationInfoScreen(
                location,
                arrayListOf(response.body()!!)
              )
            )
          } else {
            navigationEvent.postValue(MainFragmentNavigationEvent.ShowLocationInfoScreen(location))
          }
          progressData.endProgress()
        }

        override fun onFailure(call: Call<Character>, t: Throwable) {
          progressData.endProgress()
          navigationEvent.postValue(MainFragmentNavigationEvent.ShowLocationInfoScreen(location))
        }
      })
    }
  }

  /**
   * Runs on the caller's thread with no coroutine; the Firestore task completes asynchronously.
   */
  fun postFeedback(feedback: String, rate: Float) {
    progressData.startProgress()

    // The rate is stored as a Float next to the feedback text in one document.
    val complaint: HashMap<String, Any> = hashMapOf(
      "feedback" to feedback,
      "rate" to rate
    )
    // The success and failure listeners do the same thing, so the user sees the thanks screen even
    // when the write fails.
    complaintsRef.add(complaint)
      .addOnSuccessListener {
        progressData.endProgress()
        navigationEvent.postValue(MainFragmentNavigationEvent.ThanksForFeedback(rate))
      }
      .addOnFailureListener {
        progressData.endProgress()
        navigationEvent.postValue(MainFragmentNavigationEvent.ThanksForFeedback(rate))
      }
  }

  /**
   * Called from init with page 1. Because existing items are kept, each later page is added after
   * them.
   */
  fun getCharacters(page: Int? = 1) {
    viewModelScope.launch {
      getCharactersProcess(page)
    }
  }

  private suspend fun searchCharacterByNameProcess(
    page: Int? = 1,
    query: String
  ) {
    withContext(Dispatchers.IO) {
      progressData.startProgress()
      val charactersCall = apiService.searchCharacter(page, query)
      charactersCall.enqueue(object : Callback<PaginatedCharactersResponse> {
        override fun onResponse(
          call: Call<PaginatedCharactersResponse>,
          response: Response<PaginatedCharactersResponse>
        ) {
          progressData.endProgress()
          val responseBody = response.body()
          // NO_ERROR is posted only when results arrived, before the list is updated.
          if (response.isSuccessful && !responseBody?.results.isNullOrEmpty()) {
            errorEvent.postValue(ErrorEvent.NO_ERROR)
            // A new search's results replace the current list; its later pages are appended to
            // them, as the scroll listener's row count expects.
            if ((page ?: 1) > 1) {
              // A later page of the same search is appended in place to the current value, and
              // that value is posted again.
              charactersListData.value?.addAll(responseBody!!.results)
              charactersListData.postValue(charactersListData.value)
            } else {
              // A first page replaces whatever list was shown, including browsed characters.
              charactersListData.postValue(null)
              charactersListData.postValue(responseBody?.results)
            }
            val totalCharactersCount = response.body()?.info?.count
            wholeCharactersListSizeData.postValue(
              "Total Results: $totalCharactersCount"
            )

            if (responseBody?.info != null &&
              responseBody.info?.next != null &&
              responseBody.info?.pages != null
            ) {
              // Strip the URL prefix and the name filter, as the API encodes it, to get the next
              // page number
              val nextPage = responseBody.info?.next?.replace(
                Constants.CHARACTER_PAGINATED_URL_PREFIX,
                ""
              )?.substringBefore(
                "&name="
              )?.toIntOrNull()

              // After the prefix is removed, a next link that leaves "3&name=rick" gives 3, which
              // is then compared with the page count. A link that leaves no number turns
              // pagination off.
              if (nextPage != null) {
                val pagesCount = responseBody.info?.pages?.toIntOrNull()
                paginationStatus.postValue(nextPage <= pagesCount!!)
              } else {
                paginationStatus.postValue(false)
              }

              // The title is posted in both branches, so every successful search shows its query.
              headerViewTitleData.postValue(
                "Search: $query"
              )
            } else {
              // The only or last page of the results: nothing more to ask for.
              headerViewTitleData.postValue("Search: $query")
              paginationStatus.postValue(false)
            }

          } else {
            // No errorEvent is posted here. The list keeps its previous content, and the observer
            // learns of the empty result only from errorData.
            errorData.postValue(ErrorData.NoCharactersFound(query))
            paginationStatus.postValue(false)
          }
        }
        override fun onFailure(call: Call<PaginatedCharactersResponse>, t: Throwable) {
          // A network failure reports the same NoCharactersFound as an empty search.
          errorData.postValue(ErrorData.NoCharactersFound(query))
          progressData.endProgress()
          paginationStatus.postValue(false)
        }
      })
    }
  }

  /**
   * Page 1 starts a new search that replaces the list. The caller passes higher pages with the
   * same query to extend it.
   */
  fun searchCharacterByName(page: Int? = 1, query: String) {
    viewModelScope.launch {
      searchCharacterByNameProcess(page, query)
    }
  }

}
