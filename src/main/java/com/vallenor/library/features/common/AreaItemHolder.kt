package com.vallenor.library.features.common

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide

/**
 * A row of an area's list, showing one entry of adapter AD inside fragment F.
 */
abstract class AreaItemHolder<E, B : ViewBinding, AD : RecyclerView.Adapter<*>, F : Fragment>(
    val binding: B?,
    val fragment: F
) : RecyclerView.ViewHolder(binding!!.root) {

    var entry: E? = null

    abstract fun bindViewEntry()

    fun loadImage(fragment: F, url: String?, view: ImageView) {
        Glide.with(fragment).load(url).into(view)
    }
}
