package com.vallenor.library.features.paystore

import arrow.core.Either
import com.vallenor.library.features.paystore.models.PayStoreCreditCard
import com.vallenor.library.util.NetworkState

/**
 * Run the addCard operation on the view model.
 *
 * @param card The credit card to be added.
 */
internal suspend fun PayStoreViewModel.runAddCard(card: PayStoreCreditCard) {
    // RUNNING is posted before the request suspends, so observers can show progress meanwhile.
    networkStatusCreditCards.postValue(NetworkState.Status.RUNNING)

    when (val response = repository.addCreditCard(card)) {
        is Either.Right -> {
            creditCards.postValue(response.value)
            networkStatusCreditCards.postValue(NetworkState.Status.SUCCESS)
        }
        is Either.Left -> {
            // Only the status changes here; creditCards keeps its last value and the error is
            // dropped.
            networkStatusCreditCards.postValue(NetworkState.Status.FAILED)
        }
    }
}
