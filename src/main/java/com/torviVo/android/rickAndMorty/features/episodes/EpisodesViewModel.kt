/*
 * Loads episode lists and single episodes from the REST service and from the Firestore "Episodes"
 * collection, and hands the results to observers only through LiveData fields, never as return
 * values. The load methods call progressData.startProgress before their asynchronous call and
 * endProgress in their completion paths, then report through errorEvent, a data field or
 * navigationEvent. The character paths chain two calls. The API lookup of base episodes runs
 * first, and on success hands them to getExtendedEpisodesDataForCharacter, which reads all
 * Firestore episodes, merges them and posts a navigation event to the character screen. When
 * either step fails, navigation still happens, with fewer episodes or none.
 */
package com.torviVo.android.rickAndMorty.features.episodes

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.firestore.FirebaseFirestore
import com.torviVo.android.rickAndMorty.common.ProgressData
import com.torviVo.android.rickAndMorty.models.AnyEpisode
import com.torviVo.android.rickAndMorty.models.Character
import com.torviVo.android.rickAndMorty.models.ErrorData
import com.torviVo.android.rickAndMorty.models.ErrorEvent
import com.torviVo.android.rickAndMorty.models.MainFragmentNavigationEvent
import com.torviVo.android.rickAndMorty.networking.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Both services come in through the constructor, and episodesRef is built from firestore at
 * construction, so every Firestore read here targets the same collection.
 */
class EpisodesViewModel(
    val apiService: ApiService,
    val firestore: FirebaseFirestore
) : ViewModel() {

    /**
     * Shared by all load methods, so overlapping loads start and end progress on this one object.
     */
    val progressData = ProgressData()
    val errorEvent = MutableLiveData<ErrorEvent>()
    val navigationEvent = MutableLiveData<MainFragmentNavigationEvent>()
    val errorData = MutableLiveData<ErrorData>()
    /**
     * Filled only by loadAllEpisodes with the API list, which lacks the Firestore-only fields.
     */
    val episodesListData = MutableLiveData<ArrayList<AnyEpisode>>()
    val paginationStatus = MutableLiveData<Boolean>()
    /**
     * Written by both loadAllEpisodes and loadEpisodesFromFirestore, so the text shows the count
     * from whichever load completed last.
     */
    val wholeEpisodesListSizeData = MutableLiveData<String>()
    /**
     * Holds the episode for the detail view; it can receive null when the Firestore document does
     * not exist.
     */
    val episodeToViewData = MutableLiveData<AnyEpisode>()
    /**
     * Written by loadEpisodesFromFirestore and also by the character helper, so a character lookup
     * refreshes this list as a side effect.
     */
    val extendedEpisodesListData = MutableLiveData<ArrayList<AnyEpisode>>()

    val episodesRef = firestore.collection("Episodes")


    fun loadAllEpisodes() {
        progressData.startProgress()
        // The ids 1 through 51 are listed explicitly in one comma-separated string, so no episode
        // past 51 is requested.
        apiService.getSpecificEpisodes(
            "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33," +
                    "34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51"
        ).enqueue(
            object : Callback<ArrayList<AnyEpisode>> {

                override fun onResponse(
                    call: Call<ArrayList<AnyEpisode>>, response: Response<ArrayList<AnyEpisode>>
                ) {
                    progressData.endProgress()
                    val body = response.body()
                    // The && short-circuits, so body!! is only evaluated on a successful response.
                    // A successful but empty list is reported as UNSUCCESSFUL_RESPONSE.
                    if (response.isSuccessful && !body!!.isEmpty()) {
                        errorEvent.postValue(ErrorEvent.NO_ERROR)
                        episodesListData.postValue(body)
                        // postValue hands the value to the main thread later, so value read here
                        // can still be the list from before this response.
                        val currentList = episodesListData.value
                        if (currentList != null && currentList.isNotEmpty()) {
                            // A reload brings every episode again: they replace the ones held, so
                            // none is listed twice.
                            currentList.clear()
                            currentList.addAll(body)
                            episodesListData.postValue(currentList)
                        } else {
                            episodesListData.postValue(body)
                        }
                        // The season count is fixed text; only the episode count comes from the
                        // data. For example, 51 episodes gives "Total Seasons: 5\nTotal Episodes:
                        // 51".
                        wholeEpisodesListSizeData.postValue("Total Seasons: 5\nTotal Episodes: ${body.size}")
                    } else {
                        errorEvent.postValue(ErrorEvent.UNSUCCESSFUL_RESPONSE)
                    }
                }

                // A network or conversion failure posts FAILURE and leaves episodesListData
                // untouched, so observers keep showing the previous list.
                override fun onFailure(call: Call<ArrayList<AnyEpisode>>, t: Throwable) {
                    progressData.endProgress()
                    errorEvent.postValue(ErrorEvent.FAILURE)
                }
            })
    }

    fun openAnEpisodeFromFirestore(episode: AnyEpisode) {
        progressData.startProgress()
        // The Firestore document id is the episode's episodeString; the !! throws if that field is
        // null.
        episodesRef.document(episode.episodeString!!).get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // toObject gives null for a missing document, and that null is posted as is.
                    // Otherwise the Firestore object receives the API episode's base fields
                    // through setBaseEpisodeInfo.
                    val extendedEpisodeInfo =
                        task.result?.toObject(AnyEpisode::class.java)?.apply { setBaseEpisodeInfo(episode) }
                    episodeToViewData.postValue(extendedEpisodeInfo)
                } else {
                    // A failed read falls back to the API episode, which has no extended fields.
                    episodeToViewData.postValue(episode)
                }
                progressData.endProgress()
            }
            .addOnFailureListener { e ->
                progressData.endProgress()
                // A failed task reaches both this listener and the complete listener, so the
                // fallback episode is posted and progress ended from each.
                episodeToViewData.postValue(episode)
            }
    }

    fun loadEpisodesFromFirestore() {
        progressData.startProgress()
        // A Play Services complete listener fires for failed tasks too, whose result can't be
        // read: a failure is left to the failure listener, which ends progress and posts the error.
        episodesRef.get()
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) return@addOnCompleteListener
                // Progress ends here only on the success path; the failure listener ends it
                // otherwise.
                progressData.endProgress()
                val body =
                    task.result?.toObjects(AnyEpisode::class.java)
                        ?.toCollection(ArrayList())
                if (task.isSuccessful && body != null && !body.isEmpty()) {
                    // Only a non-empty list is published. For example, a read of 51 documents
                    // posts 51 episodes and "Total Episodes: 51".
                    extendedEpisodesListData.postValue(body)
                    wholeEpisodesListSizeData.postValue("Total Seasons: 5\nTotal Episodes: ${body.size}")
                } else {
                    errorEvent.postValue(ErrorEvent.UNSUCCESSFUL_RESPONSE)
                }
            }
            .addOnFailureListener { e ->
                progressData.endProgress()
                errorEvent.postValue(ErrorEvent.FAILURE)
            }

    }

    fun searchEpisodeByName(page: Int? = 1, query: String) {
    }

    /**
     * If some character has a speciffic episode, we will show a cardview on the corresponding episode as a list item.
     * What we are going to do is that, we will retrieve a specific [episode] for that character from API.
     * But for [episode] the API gives no [desc] (and as a result of this [image] and [videoId] as well), [link], and keywords.
     * So, [apiService.getSpecificEpisode] method will get episode info without [desc], [link], and keywords.
     * Then we will call [getExtendedEpisodesDataForCharacter] and give these info as the input to this function.
     * It loads the episodes from firestore and filters them to find the corresponding episode.
     * Then we will show the filtered episode (getting the corresponding episode from firestore),
     * cause it is the one with all needed data.
     * */
    fun getEpisodeForCharacter(
            character: Character,
            episodeIdStr: String, episodesIds: ArrayList<String>
    ) {
        progressData.startProgress()
        apiService.getSpecificEpisode(episodeIdStr)
                .enqueue(
                        object : Callback<AnyEpisode> {
                            override fun onResponse(
                                    call: Call<AnyEpisode>,
                                    response: Response<AnyEpisode>
                            ) {
                                // One episode is looked up by a single id, unlike the
                                // comma-separated list in getEpisodesForCharacter.
                                val baseEpisode = response.body()
                                if (response.isSuccessful && baseEpisode != null) {
                                    errorEvent.postValue(ErrorEvent.NO_ERROR)
                                    // The single episode is wrapped in a one-element list so the
                                    // same helper as the plural path can merge it.
                                    getExtendedEpisodesDataForCharacter(
                                            character, arrayListOf(baseEpisode), episodesIds
                                    )
                                } else {
                                    // A failed or empty response still navigates, to the variant
                                    // of the character screen that has no episode list.
                                    navigationEvent.postValue(
                                            MainFragmentNavigationEvent.ShowCharacterInfoScreenWithoutEpisodes(
                                                    character
                                            )
                                    )
                                }
                                // The helper has already called startProgress by this point,
                                // because its Firestore read is only queued before it returns.
                                progressData.endProgress()
                            }

                            override fun onFailure(
                                    call: Call<AnyEpisode>, t: Throwable
                            ) {
                                progressData.endProgress()
                                navigationEvent.postValue(
                                        MainFragmentNavigationEvent.ShowCharacterInfoScreenWithoutEpisodes(
                                                character
                                        )
                                )
                            }
                        }
                )
    }

    private fun getExtendedEpisodesDataForCharacter(
            character: Character,
            baseEpisodeInfoData: ArrayList<AnyEpisode>,
            episodesIds: ArrayList<String>
    ) {
        progressData.startProgress()
        episodesRef.get()
                .addOnCompleteListener { task ->
                    // A failed task has no result to read; the failure listener handles it.
                    if (!task.isSuccessful) return@addOnCompleteListener
                    // Reached only for a successful task, after the early return above.
                    progressData.endProgress()
                    val body =
                        task.result?.toObjects(AnyEpisode::class.java)
                            ?.toCollection(ArrayList())
                    if (task.isSuccessful && body != null && !body.isEmpty()) {
                        // The whole Firestore list is published even on this character path, so
                        // observers of the episode list are refreshed too.
                        extendedEpisodesListData.postValue(body)
                        val characterEpisodes = ArrayList<AnyEpisode>()
                        // Only API episodes whose id appears in episodesIds are kept, in API
                        // order. For example, API ids 1, 2 and 5 with episodesIds ["1","5"] take
                        // body[0] and body[4].
                        baseEpisodeInfoData.forEach { baseEpisodeInfo ->
                            if (episodesIds.contains(baseEpisodeInfo.id)) {
                                // Firestore episodes are looked up by position: episode id N sits at index N - 1
                                val extendedEpisodeInfo =
                                        body[baseEpisodeInfo.id!!.toInt() - 1].apply {
                                            // The element comes from the list just posted, not a
                                            // copy, so whatever these setters change is also
                                            // visible through extendedEpisodesListData.
                                            // setExtendedEpisodeInfo receives the object's own
                                            // desc, link, image and videoId, read after
                                            // setBaseEpisodeInfo has run.
                                            setBaseEpisodeInfo(baseEpisodeInfo)
                                            setExtendedEpisodeInfo(desc, link, image, videoId)
                                        }
                                characterEpisodes.add(extendedEpisodeInfo)
                            }
                        }
                        // characterEpisodes is empty when no fetched id is in episodesIds, and the
                        // screen is still opened with that empty list.
                        navigationEvent.postValue(
                                MainFragmentNavigationEvent.ShowCharacterInfoScreen(
                                        character, characterEpisodes
                                )
                        )
                    } else {
                        // If the Firestore read is empty, the character screen still opens with
                        // the API episodes, just without the extended fields.
                        navigationEvent.postValue(
                                MainFragmentNavigationEvent.ShowCharacterInfoScreen(
                                        character, baseEpisodeInfoData
                                )
                        )
                    }
                }
                .addOnFailureListener { e ->
                    progressData.endProgress()
                    // The failure path falls back to the same API-only episodes as an
                    // empty read.
                    navigationEvent.postValue(
                            MainFragmentNavigationEvent.ShowCharacterInfoScreen(
                                    character, baseEpisodeInfoData
                            )
                    )
                }
    }


    /**
     * episodesIdsStr is the comma-separated query sent to the API, while episodesIds is the list
     * used to filter the merged result.
     */
    fun getEpisodesForCharacter(
        character: Character,
        episodesIdsStr: String, episodesIds: ArrayList<String>
    ) {
        progressData.startProgress()
        apiService.getSpecificEpisodes(episodesIdsStr)
            .enqueue(
                object : Callback<ArrayList<AnyEpisode>> {
                    override fun onResponse(
                        call: Call<ArrayList<AnyEpisode>>,
                        response: Response<ArrayList<AnyEpisode>>
                    ) {
                        // isNullOrEmpty sends both a null and an empty body to the no-episodes
                        // screen.
                        if (response.isSuccessful && !response.body().isNullOrEmpty()) {
                            errorEvent.postValue(ErrorEvent.NO_ERROR)
                            val baseEpisodeData = response.body()!!
                            getExtendedEpisodesDataForCharacter(
                                character, baseEpisodeData, episodesIds
                            )
                            // As in the single-episode path, progress is ended after the helper
                            // has queued its Firestore read and started its own progress.
                            progressData.endProgress()
                        } else {
                            navigationEvent.postValue(
                                MainFragmentNavigationEvent.ShowCharacterInfoScreenWithoutEpisodes(
                                    character
                                )
                            )
                            progressData.endProgress()
                        }
                    }

                    // A network failure opens the character screen without episodes rather than
                    // posting an errorEvent.
                    override fun onFailure(call: Call<ArrayList<AnyEpisode>>, t: Throwable) {
                        progressData.endProgress()
                        navigationEvent.postValue(
                            MainFragmentNavigationEvent.ShowCharacterInfoScreenWithoutEpisodes(
                                character
                            )
                        )
                    }
                }
            )
    }

}
