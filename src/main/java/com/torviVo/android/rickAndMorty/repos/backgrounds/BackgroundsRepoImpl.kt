/*
 * Reads the Backgrounds Firestore collection, shuffles it, and moves a random subset into a top
 * list, posting both lists to LiveData that observers reach through the two getters.
 * getMainBackgrounds starts the read and hands a non-empty result to getTopBackground, which does
 * the split and posts both values.
 */
package com.torviVo.android.rickAndMorty.repos.backgrounds

import androidx.lifecycle.MutableLiveData

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.torviVo.android.rickAndMorty.local_db.Constants
import com.torviVo.android.rickAndMorty.models.Background

import java.util.ArrayList

class BackgroundsRepoImpl(private val firestore: FirebaseFirestore):
    BackgroundsRepo{

    private val backgroundsRef: CollectionReference =
        firestore.collection("Backgrounds")

    private val topBackgroundsData = MutableLiveData<ArrayList<Background>>()
    private val mainBackgroundsData = MutableLiveData<ArrayList<Background>>()

    override fun getTopBackgroundsData(): MutableLiveData<ArrayList<Background>> {
        return topBackgroundsData
    }

    override fun getMainBackgroundsData(): MutableLiveData<ArrayList<Background>> {
        return mainBackgroundsData
    }

    /**
     * Returns as soon as the listener is registered; the split and posting happen later in the
     * callback, and a failed or empty read posts nothing, leaving both LiveData values as they
     * were.
     */
    override suspend fun getMainBackgrounds(){
        backgroundsRef.get()
            .addOnCompleteListener {
                val mainBackgroundsList =
                    (if (it.isSuccessful) it.result else null)?.toObjects(Background::class.java)?.shuffled() as ArrayList<Background>?
                if (!mainBackgroundsList.isNullOrEmpty()) {
                    getTopBackground(
                        mainBackgroundsList
                    )
                }
            }
    }

    override fun getTopBackground(mainBackgroundsList: ArrayList<Background>){
        val topMainBackgrounds = ArrayList<Background>()
        if (mainBackgroundsList.isEmpty()){
            return
        }
        // Move up to five random backgrounds from the main list to the top list
        repeat(minOf(Constants.TOP_BACKGROUNDS_AMOUNT, mainBackgroundsList.size)){
            val randomSelectedObject = mainBackgroundsList.random()
            topMainBackgrounds.add(randomSelectedObject)
            // Removes from the caller's list in place, so each pick shrinks the pool and the list
            // later posted as main holds only what was not picked.
            mainBackgroundsList.remove(randomSelectedObject)
        }
        getTopBackgroundsData().postValue(topMainBackgrounds)
        getMainBackgroundsData().postValue(mainBackgroundsList)
    }


}
