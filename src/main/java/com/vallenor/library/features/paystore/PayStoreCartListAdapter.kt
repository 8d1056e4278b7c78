/*
 * Shows each cart item as a row in a RecyclerView, with its name, price, quantity, image, a delete
 * button and a quantity button. ListAdapter compares each submitted list with the previous one
 * through DIFF_CALLBACK, then rebinds only the rows that changed. Every row works through the
 * owning fragment. Delete removes the product through the fragment's model and hides its bottom
 * sheet, while the quantity button passes the item to the fragment's quantity picker.
 */
package com.vallenor.library.features.paystore

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vallenor.library.R
import com.vallenor.library.databinding.ListitemPaystoreCartItemBinding
import com.vallenor.library.features.paystore.models.PayStoreCartItem
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.text.NumberFormat

class PayStoreCartListAdapter(private val fragment: PayStoreCartListFragment) : ListAdapter<PayStoreCartItem, PayStoreCartListAdapter.PayStoreViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val TAG: String = PayStoreCartListAdapter::class.java.simpleName
        private const val DEBUG = false

        /**
         * Rows count as the same item when their ids match, so DiffUtil updates a row in place
         * instead of removing and reinserting it. Contents are compared with equals, so any
         * difference equals reports makes that row rebind.
         */
        val DIFF_CALLBACK: DiffUtil.ItemCallback<PayStoreCartItem> = object : DiffUtil.ItemCallback<PayStoreCartItem>() {
            override fun areItemsTheSame(oldCartItem: PayStoreCartItem, newCartItem: PayStoreCartItem): Boolean {
                return oldCartItem.id == newCartItem.id
            }
            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldCartItem: PayStoreCartItem, newCartItem: PayStoreCartItem): Boolean {
                return oldCartItem == newCartItem
            }
        }
    }

    override fun onBindViewHolder(viewHolder: PayStoreViewHolder, position: Int) {
        viewHolder.onBindProduct(getItem(position), position)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayStoreViewHolder {
        // attachToParent is false because RecyclerView adds the row view itself.
        val binding: ListitemPaystoreCartItemBinding = ListitemPaystoreCartItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        // the real click handling is set per item in onBindProduct
        binding.deleteButton.setOnClickListener {
        }

        return PayStoreViewHolder(binding)
    }

    inner class PayStoreViewHolder(val binding: ListitemPaystoreCartItemBinding) : RecyclerView.ViewHolder(binding.root) {
        @SuppressLint("DefaultLocale", "ClickableViewAccessibility")
        fun onBindProduct(cartItem: PayStoreCartItem, position: Int) {
            binding.itemName.text = cartItem.product.name

            // Uses the device's default locale, while the fragment's totals use US. A price of
            // 1999 cents formats as 19.99 in that locale's currency.
            val formatter = NumberFormat.getCurrencyInstance()
            formatter.maximumFractionDigits = 2

            // Price is in cents, we need to convert to dollars:
            binding.itemPrice.text = formatter.format(cartItem.product.price.toDouble() / 100)

            val quantityString = fragment.resources.getString(R.string.paystore_lists_item_quantity, cartItem.quantity.toString())
            binding.quantityButton.text = quantityString

            Glide.with(fragment)
                .load(cartItem.product.image)
                .centerCrop()
                .into(binding.itemImage)
            // Listeners are set again on every bind, so a recycled row acts on the item it shows
            // now.
            binding.deleteButton.setOnClickListener {
                fragment.model.deleteCartItem(cartItem.product)
                fragment.getBottomSheetBehavior().state = BottomSheetBehavior.STATE_HIDDEN
            }
            // The fragment presets its picker to this item's quantity and expands the sheet.
            binding.quantityButton.setOnClickListener { fragment.changeProductQuantity(cartItem) }
        }
    }
}
