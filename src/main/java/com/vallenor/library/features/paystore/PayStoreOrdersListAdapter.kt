/*
 * Shows the items of orders in a RecyclerView, diffing rows by item id. Each row asks the owning
 * fragment for an image URL through getOrderItemImage, which matches the item id against the view
 * model's products, and loads it with Glide or falls back to a placeholder. Strings and resources
 * also come from that fragment.
 */
package com.vallenor.library.features.paystore

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vallenor.library.R
import com.vallenor.library.databinding.ListitemPaystoreOrderItemsBinding
import com.vallenor.library.features.paystore.models.PayStoreOrderItem

/**
 * The fragment supplies strings, resources and image lookups, and serves as Glide's lifecycle
 * owner.
 */
class PayStoreOrdersListAdapter(private val fragment: PayStoreOrdersListFragment)
    : ListAdapter<PayStoreOrderItem, PayStoreOrdersListAdapter.PayStoreViewHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(viewHolder: PayStoreViewHolder, position: Int) {
        val orderItem = getItem(position)
        viewHolder.onBindOrderItem(orderItem, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayStoreViewHolder {
        val binding = ListitemPaystoreOrderItemsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PayStoreViewHolder(binding)
    }

    /**
     * OrderItem View Holder
     */
    inner class PayStoreViewHolder(val binding: ListitemPaystoreOrderItemsBinding): RecyclerView.ViewHolder(binding.root) {
        fun onBindOrderItem(orderItem: PayStoreOrderItem, position: Int): Unit = binding.run {
            itemMessage.text = fragment.getString(R.string.paystore_list_order_item_message)
            itemName.text = orderItem.name
            // The quantity is turned into text before it is put into the format resource.
            quantityButton.text = fragment.resources.getString(R.string.paystore_lists_item_quantity, orderItem.quantity.toString())
            // Null when no product has this item's id.
            val image = fragment.getOrderItemImage(orderItem.id)
            if (image != null) {
                // Glide requests tied to the fragment stop with its lifecycle; centerCrop fills
                // the view and trims the overflow.
                Glide.with(fragment).load(image).centerCrop().into(itemImage)
            } else {
                // Set explicitly so a recycled holder never keeps the previous row's image, nor
                // gets it from a load still pending.
                Glide.with(fragment).clear(itemImage)
                itemImage.setImageResource(R.drawable.image_placeholder)
            }
        }
    }

    companion object {
        @JvmStatic
        private val TAG = PayStoreOrdersListAdapter::class.java.simpleName

        @JvmStatic
        private val DEBUG = false

        /**
         * Rows with the same id count as the same row, and == (equals) decides if it needs
         * rebinding. For example, old id "a" with quantity 1 and new id "a" with quantity 2 is the
         * same row with changed contents, so it is rebound in place and not removed and inserted.
         */
        val DIFF_CALLBACK: DiffUtil.ItemCallback<PayStoreOrderItem> = object : DiffUtil.ItemCallback<PayStoreOrderItem>() {
            override fun areItemsTheSame(oldOrderItem: PayStoreOrderItem, newOrderItem: PayStoreOrderItem): Boolean {
                return oldOrderItem.id == newOrderItem.id
            }

            override fun areContentsTheSame(oldOrderItem: PayStoreOrderItem, newOrderItem: PayStoreOrderItem): Boolean {
                return oldOrderItem == newOrderItem
            }
        }
    }
}
