/*
 * Backs a RecyclerView list of PayStoreCreditCard with a ListAdapter, so submitted lists are
 * diffed instead of reloaded wholesale. DIFF_CALLBACK matches entries by card number and treats
 * them as changed when equality fails. Each row inflates a GivingCreditCardBinding, and the inner
 * view holder fills in the holder name, number and expiry.
 */
package com.vallenor.library.features.paystore

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.databinding.GivingCreditCardBinding
import com.vallenor.library.features.paystore.models.PayStoreCreditCard

class PayStoreCreditCardsListAdapter(
    private val fragment: PayStoreCheckoutFragment
) : ListAdapter<PayStoreCreditCard, PayStoreCreditCardsListAdapter.PayStoreViewHolder>(
    DIFF_CALLBACK
) {
    companion object {
        private val TAG = PayStoreCreditCardsListAdapter::class.java.simpleName
        private const val DEBUG = false

        /**
         * DiffUtil uses these checks in order: contents are compared only for pairs already judged
         * to be the same item.
         */
        val DIFF_CALLBACK: DiffUtil.ItemCallback<PayStoreCreditCard> =
            object : DiffUtil.ItemCallback<PayStoreCreditCard>() {
                override fun areItemsTheSame(
                    oldCreditCard: PayStoreCreditCard,
                    newCreditCard: PayStoreCreditCard
                ): Boolean {
                    // Identity is the card number alone, so two cards with equal numbers count as
                    // one item, and a changed number counts as a removal plus an insertion.
                    return oldCreditCard.cardNumber == newCreditCard.cardNumber
                }

                override fun areContentsTheSame(
                    oldCreditCard: PayStoreCreditCard,
                    newCreditCard: PayStoreCreditCard
                ): Boolean {
                    // This uses ==, which calls the type's equals; any difference that equals sees
                    // triggers a rebind.
                    return oldCreditCard == newCreditCard
                }
            }
    }

    override fun onBindViewHolder(viewHolder: PayStoreViewHolder, position: Int) {
        // getItem reads from the list most recently submitted through ListAdapter.
        viewHolder.onBindCreditCard(getItem(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayStoreViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return PayStoreViewHolder(
            GivingCreditCardBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    inner class PayStoreViewHolder(val binding: GivingCreditCardBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        /**
         * The number is shown exactly as stored, and the position argument does not affect the
         * row.
         */
        fun onBindCreditCard(creditCard: PayStoreCreditCard, position: Int) {
            binding.ccHolder.text = creditCard.cardHolderName
            binding.ccNumber.text = creditCard.cardNumber
            binding.ccExpDate.text = creditCard.cardExpiration
        }
    }
}
