/*
 * Shows a photo album as full-screen swipeable pages, opening at an entry index taken from the
 * launching intent. setArea stores the album area and posts that index into albumIndex from a
 * coroutine. The observer registered in onCreate then sets the title, installs a new
 * PhotosPagerAdapter and jumps to the index. Each page is a PhotoView whose image Glide loads into
 * a custom target. The action bar hides three seconds after resume, and any tap on or beside the
 * photo shows it again and restarts that countdown.
 */
package com.vallenor.library

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.area.PhotoAlbumArea
import com.vallenor.library.model.Photo
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener
import com.github.chrisbanes.photoview.OnPhotoTapListener
import com.github.chrisbanes.photoview.PhotoView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PhotosViewerActivity : LibAbstractActivity<LibApplication>() {

    private val handler = Handler()
    internal var mPhotoAlbumArea: PhotoAlbumArea? = null

    private var mViewPager: ViewPager2? = null

    /**
     * -1 means no index yet, and the observer ignores it, so the pager is only set up once setArea
     * has posted a real index.
     */
    internal var albumIndex = MutableLiveData(-1)

    ///////////////////////////////////////////////////////////////////////////
    // MARK: ActionBar Methods
    ///////////////////////////////////////////////////////////////////////////

    private fun hideActionBarDelayed() {
        // Dropping any pending hide first means repeated taps restart the three-second countdown
        // instead of stacking several hides.
        handler.removeCallbacks(actionBarHidder)
        handler.postDelayed(actionBarHidder, AUTO_HIDE_DELAY_MILLIS.toLong())
    }

    private val actionBarHidder = Runnable { supportActionBar?.hide() }


    ///////////////////////////////////////////////////////////////////////////
    // MARK: Lifecycle Methods
    ///////////////////////////////////////////////////////////////////////////

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate is not called directly here; initLibrary runs in its place, which is why
        // the missing-super-call lint check is suppressed.
        super.initLibrary(savedInstanceState, true)
        setContentView(R.layout.activity_photos_viewer)
        setUpIndicator()

        mViewPager = findViewById<View>(R.id.panelpager) as ViewPager2

        // Nothing happens while the area is missing or the index is still -1. A fresh adapter is
        // built for each valid value, so posting another index rebuilds all pages.
        albumIndex.observe(this) { entryIndex ->
            if (mPhotoAlbumArea == null || entryIndex == -1) return@observe
            title = mPhotoAlbumArea!!.title
            mViewPager!!.adapter = PhotosPagerAdapter(this)
            mViewPager!!.setCurrentItem(entryIndex)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            false
        }
    }

    override fun onPause() {
        // Cancels the pending hide so it cannot fire while paused; onResume schedules it again.
        handler.removeCallbacks(actionBarHidder)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        hideActionBarDelayed()
    }

    override fun setArea(newArea: AbstractArea) {
        super.setArea(newArea)
        // The cast throws if this activity is given any area type other than PhotoAlbumArea.
        mPhotoAlbumArea = newArea as PhotoAlbumArea

        // Opens at the first photo (0) when the intent carries no index extra.
        val entryIndex = intent.getIntExtra(PhotoAlbumArea.XTRA_ENTRY_INDEX, 0)
        if (mPhotoAlbumArea != null) {
            // postValue can be called from the coroutine's background thread and delivers the
            // value on the main thread, where the observer touches the views.
            GlobalScope.launch {
                albumIndex.postValue(entryIndex)
            }
        }
    }

    override fun shouldDisplayHomeUp(): Boolean {
        return true
    }

    ///////////////////////////////////////////////////////////////////////////
    // MARK: Tap Listeners
    ///////////////////////////////////////////////////////////////////////////

    private val mOnPhotoTapListener =
        OnPhotoTapListener { _: ImageView, _: Float, _: Float ->
            supportActionBar?.show()
            hideActionBarDelayed()
        }

    private val mOnOutsidePhotoTapListener = OnOutsidePhotoTapListener { _: ImageView ->
        supportActionBar?.show()
        hideActionBarDelayed()
    }


    ///////////////////////////////////////////////////////////////////////////
    // MARK: ViewPager Adapters
    ///////////////////////////////////////////////////////////////////////////

    class PhotosPagerAdapter(private val activity: PhotosViewerActivity) :
        RecyclerView.Adapter<PhotosPagerAdapter.PhotoViewHolder>() {

        override fun getItemCount(): Int {
            // The count is read from the area on each call, so the area must be set before the
            // adapter is attached; the observer's null check ensures this.
            return activity.mPhotoAlbumArea!!.entriesCount
        }

        override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
            holder.bindView(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
            return PhotoViewHolder(
                PhotoView(activity).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setOnPhotoTapListener(activity.mOnPhotoTapListener)
                    setOnOutsidePhotoTapListener(activity.mOnOutsidePhotoTapListener)

                    layoutParams =
                        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                },
            )
        }


        inner class PhotoViewHolder(itemView: PhotoView) :
            RecyclerView.ViewHolder(itemView) {

            fun bindView(position: Int) {
                // Every entry is cast to Photo, so any other entry type in the album throws here.
                val entry = activity.mPhotoAlbumArea!!.entries[position] as Photo
                // The target sets a drawable for the ready, failed and cleared states, so a
                // recycled page shows the placeholder or error image instead of the previous
                // photo.
                val target = object : CustomViewTarget<View, Drawable>(this.itemView) {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        (itemView as PhotoView).setImageDrawable(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        (itemView as PhotoView).setImageDrawable(errorDrawable)
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {
                        (itemView as PhotoView).setImageDrawable(placeholder)
                    }
                }
                itemView.tag = target

                // The request is tied to the activity's lifecycle. DiskCacheStrategy.ALL caches
                // both the source and the decoded image, and thumbnail(.5f) shows a half-size
                // version while the full image loads.
                Glide.with(activity)
                    .load(entry.imageURL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(.5f)
                    .into(target)
            }
        }
    } // END ViewPager Adapter Class

    companion object {
        private val TAG = PhotosViewerActivity::class.java.simpleName
        private const val DEBUG = false

        /**
         * Read as a Long by hideActionBarDelayed.
         */
        private const val AUTO_HIDE_DELAY_MILLIS = 3000 // 3 seconds
    }
}
