/*
 * Fetches the QR code for the area's church and posts it to qrCode, with networkStatusQRCode
 * moving from RUNNING to SUCCESS or FAILED.
 */
package com.vallenor.library.features.paystore

import arrow.core.Either
import com.vallenor.library.util.NetworkState

/**
 * Run the loadQRCode operation on the view model.
 */
internal suspend fun PayStoreViewModel.runLoadQRCode() {
    networkStatusQRCode.postValue(NetworkState.Status.RUNNING)
    when (val response = repository.getQRCode(area.church)) {
        is Either.Right -> {
            qrCode.postValue(response.value)
            networkStatusQRCode.postValue(NetworkState.Status.SUCCESS)
        }
        is Either.Left -> {
            // On failure qrCode is not posted, so observers keep any earlier value.
            networkStatusQRCode.postValue(NetworkState.Status.FAILED)
        }
    }
}
