/*
 * Shows store products in a RecyclerView through a ListAdapter, whose DiffUtil callback matches
 * rows by id and rebinds them only when the product differs by equality. Each row shows the name,
 * a currency price converted from hundredths and an image loaded with Glide. Its add-to-cart
 * button passes the product to the hosting fragment's model. The fragment also supplies the Glide
 * lifecycle scope and the theme helper that styles that button.
 */
package com.vallenor.library.features.paystore

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vallenor.library.databinding.ListitemPaystoreProductsBinding
import com.vallenor.library.features.paystore.models.PayStoreProduct
import java.text.NumberFormat

class PayStoreProductsListAdapter(
    private val fragment: PayStoreProductsListFragment
)
    : ListAdapter<PayStoreProduct, PayStoreProductsListAdapter.PayStoreViewHolder>(DIFF_CALLBACK) {

    companion object {

        private const val DEBUG = false
        private val TAG = PayStoreProductsListAdapter::class.java.simpleName

        /**
         * areItemsTheSame decides whether a row moved or changed identity, while
         * areContentsTheSame uses data equality to decide whether that row needs rebinding.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PayStoreProduct>() {

            override fun areItemsTheSame(oldProduct: PayStoreProduct, newProduct: PayStoreProduct): Boolean {
                return oldProduct.id == newProduct.id
            }

            override fun areContentsTheSame(oldProduct: PayStoreProduct, newProduct: PayStoreProduct): Boolean {
                return oldProduct == newProduct
            }

        }   // DIFF_CALLBACK

    }   // Companion Object

    inner class PayStoreViewHolder(val binding: ListitemPaystoreProductsBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun onBindProduct(product: PayStoreProduct, position: Int) {

            binding.itemName.text = product.name

            // Uses the device's default locale for the currency symbol and separators.
            val format = NumberFormat.getCurrencyInstance()
            format.maximumFractionDigits = 2
            val price = product.price.toDouble()
            // The stored price is in hundredths: 1999 becomes 19.99, formatted as "$19.99" under a
            // US locale.
            binding.itemPrice.text = format.format(price / 100)

            // Binding the request to the fragment cancels loads when the fragment's lifecycle
            // ends; centerCrop fills the view and crops any overflow.
            Glide.with( fragment )
                .load( product.image )
                .centerCrop()
                .into( binding.itemImage )

            // The listener is reset on every bind, so a recycled row adds its current product, not
            // one from an earlier bind.
            binding.addToCartButton.setOnClickListener {
                fragment.model.addCartItem( product )
            }

            fragment.themeHelper.setChurchButtonInverseTheme( binding.addToCartButton )

        }

    }   // PayStoreViewHolder


    override fun onBindViewHolder(viewHolder: PayStoreViewHolder, position: Int) {

        // Reads from the list most recently submitted to the ListAdapter.
        val product: PayStoreProduct = getItem( position )
        viewHolder.onBindProduct( product, position )

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayStoreViewHolder {

        val binding: ListitemPaystoreProductsBinding = ListitemPaystoreProductsBinding.inflate(
            LayoutInflater.from( parent.context ), parent, false )

        return PayStoreViewHolder( binding )

    }


}   // PayStoreProductsListAdapter
