/*
 * Keeps the selected area of a church as LiveData. selectArea stores the church and posts an area
 * id, and area maps that id through church.getAreaById. networkStatus follows the area's own
 * status LiveData when the area is an AbstractBasicFeedArea. Because the id is posted, area
 * changes on the main thread after selectArea returns.
 */
package com.vallenor.library.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.area.AbstractBasicFeedArea
import com.vallenor.library.model.Church
import com.vallenor.library.util.NetworkState

open class AreaViewModel<A : AbstractArea>(application: Application): AndroidViewModel(application) {

    companion object {
        private val DEBUG: Boolean = false
        private val TAG: String = AreaViewModel::class.java.simpleName
    }

    /**
     * The area mapping reads this with !! only for non-blank ids. Only selectArea posts such ids,
     * and it sets this field first.
     */
    private var church : Church? = null

    private val areaIdLiveData = MutableLiveData<String>()
    /**
     * The cast works because map returns a MediatorLiveData, which is a
     * MutableLiveData. A null or blank id, as posted by resetArea, maps to a null area.
     */
    open val area: MutableLiveData<A> = areaIdLiveData.map {
        if(!it.isNullOrBlank())
            @Suppress("UNCHECKED_CAST") (church!!.getAreaById(it) as A?)
        else
            null
    } as MutableLiveData<A>

    @JvmField
    val networkStatus: MutableLiveData<NetworkState.Status> = area.switchMap {
        // Areas of any other type get a new MutableLiveData with no value, so observers receive no
        // status.
        if(it is AbstractBasicFeedArea) {
            it.networkStatusLiveData
        }
        else {
            MutableLiveData<NetworkState.Status>()
        }
    } as MutableLiveData<NetworkState.Status>

    fun selectArea(church: Church, areaId: String) : Boolean {
        this.church = church
        // Repeated ids and blank ids are skipped. The comparison uses the last delivered value, so
        // a postValue that is still pending is not taken into account.
        if(areaIdLiveData.value != areaId && !areaId.isBlank())
            areaIdLiveData.postValue(areaId)
        return false
    }

    fun resetArea() {
        areaIdLiveData.postValue(null)
    }
}
