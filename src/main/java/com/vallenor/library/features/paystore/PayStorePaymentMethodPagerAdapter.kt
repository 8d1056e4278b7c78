/*
 * Shows a payment-card carousel: RecyclerView items inflated from GivingCreditCardBinding, one per
 * PayStoreCreditCard in cardList. Until setItems supplies real cards, the list holds a single
 * placeholder card, so the pager always has something to draw. Each bind fills in the holder name,
 * a masked number built from the last four digits and the expiry date. It then dims placeholder
 * cards, fixes the logo size and picks a brand drawable.
 */
package com.vallenor.library.features.paystore

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.R
import com.vallenor.library.databinding.GivingCreditCardBinding
import com.vallenor.library.features.paystore.models.PayStoreCreditCard

class PayStorePaymentMethodPagerAdapter (
    private val fragment: PayStoreCheckoutFragment
)
    : RecyclerView.Adapter<PayStorePaymentMethodPagerAdapter.PayStoreCreditCardViewHolder>() {

    companion object {

        private const val DEBUG = false
        private val TAG = PayStorePaymentMethodPagerAdapter::class.java.simpleName

    }   // Companion Object

    /**
     * Default single placeholder entry; its card number is the exact value onBindCreditCard tests
     * for when deciding to dim the card.
     */
    private var cardList: List<PayStoreCreditCard> = listOf(PayStoreCreditCard(null, "Name",  "0000000000000000", "00/0000", "000", "0000", "Visa"))

    inner class PayStoreCreditCardViewHolder(val binding: GivingCreditCardBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun onBindCreditCard(creditCard: PayStoreCreditCard, position: Int) {
            binding.ccHolder.text = creditCard.cardHolderName
            val last4 = creditCard.cardLast4
            // Only the stored last four digits are shown, e.g. cardLast4 "4242" gives "**** ****
            // **** 4242".
            val ccNumber = "**** **** **** $last4"
            binding.ccNumber.text = ccNumber
            binding.ccExpDate.text = creditCard.cardExpiration

            // Dim the background of a placeholder card
            if (creditCard.cardNumber == "0000000000000000") {
                binding.cardContent.getViewById(R.id.card_background).alpha = 0.5F
            }

            val layoutParams = binding.ccCompany.layoutParams
            // LayoutParams sizes are in pixels, so the logo is 200 by 200 px whatever the screen
            // density.
            val logoSize = 200
            layoutParams.width = logoSize
            layoutParams.height = logoSize
            binding.ccCompany.layoutParams = layoutParams

            val cardBrand: String? = creditCard.cardBrand
            if (cardBrand != null) { 
                // A brand string outside these four, or a null brand, leaves the image view with
                // whatever drawable it already had.
                when (cardBrand) {
                    "Mastercard"       -> binding.ccCompany.setImageResource(R.drawable.credit_card_mastercard)
                    "Visa"             -> binding.ccCompany.setImageResource(R.drawable.credit_card_visa)
                    "American Express" -> binding.ccCompany.setImageResource(R.drawable.credit_card_american_express)
                    "Discover"         -> binding.ccCompany.setImageResource(R.drawable.credit_card_discover)
                }
            }
        }

    }

    override fun onBindViewHolder(viewHolder: PayStoreCreditCardViewHolder, position: Int) {
        val creditCard = getItem(position)

        viewHolder.onBindCreditCard(creditCard, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayStoreCreditCardViewHolder {
        val binding = GivingCreditCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PayStoreCreditCardViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return cardList.size
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside cardList.
     */
    fun getItem(position: Int): PayStoreCreditCard {
        return cardList[position]
    }

    /**
     * The whole list is replaced without diffing, so notifyDataSetChanged makes every visible card
     * rebind.
     */
    fun setItems(list: List<PayStoreCreditCard>) {
        cardList = list
        notifyDataSetChanged()
    }

}
