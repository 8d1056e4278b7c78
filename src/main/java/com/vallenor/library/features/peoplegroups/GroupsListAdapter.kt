/*
 * Shows people groups as cards in a RecyclerView, where each view holder is its own LifecycleOwner
 * so it can observe a per-group UserGroupItemViewModel. The adapter callbacks drive each holder's
 * lifecycle: bind replaces the registry, attach moves it to RESUMED, detach moves it to CREATED,
 * and recycle destroys it and cancels the view model. Binding pushes the group into the view
 * model, and the view model's group LiveData then renders the card. When showJoinButton is set,
 * joinStatus redraws the join button and error shows a snackbar. A card plays a fall-down
 * animation the first time its position passes the furthest position bound so far.
 */
package com.vallenor.library.features.peoplegroups

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.bumptech.glide.Glide
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.R
import com.vallenor.library.databinding.ListitemGroupBinding
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.view.recyclerView.BindableViewHolder

class GroupsListAdapter(
	val fragment: AbstractGroupsListFragment,
	val showJoinButton: Boolean,
) : ListAdapter<PeopleGroup, GroupsListAdapter.GroupViewHolder>(
	DIFF_CALLBACK
) {
	/**
	 * Highest position animated so far. It starts at -1 so position 0 animates, and it is never
	 * reset, so scrolling back up replays nothing.
	 */
	private var lastPosition = -1

	private fun setAnimation(viewToAnimate: View, position: Int) {
		// If the bound view wasn't previously displayed on screen, it's animated
		if (position > lastPosition) {
			val animation =
				AnimationUtils.loadAnimation(viewToAnimate.context, R.anim.item_animation_fall_down)
			viewToAnimate.startAnimation(animation)
			lastPosition = position
		}
	}

	// combines the hashes of both halves of the id with the hash of the whole id
	override fun getItemId(position: Int): Long {
		// Example: id "abcd" gives the halves "ab" and "cd", and an odd-length "abc" gives "a" and
		// "bc". The sum is computed in Int, so it wraps on overflow before toLong, and different
		// ids can share a result.
		val id = getItem(position).id
		val stringLength = id.length
		return (id.substring(0, stringLength / 2)
				.hashCode() * 17 + (id.substring(stringLength / 2, stringLength)
				.hashCode() * 37) + (id
				.hashCode() * 71)).toLong()
	}

	//region button join actions
	inner class GroupViewHolder(
		val binding: ListitemGroupBinding,
	) : BindableViewHolder<PeopleGroup>(binding.root), View.OnClickListener, LifecycleOwner {
		/**
		 * Non-null view of group that throws until bindItem has set it.
		 */
		private val _group: PeopleGroup
			get() = group!!

		private var group: PeopleGroup? = null

		//region setJoinButton
		private fun createLoadAnimation(): AnimatedVectorDrawableCompat {
			val drawable =
				AnimatedVectorDrawableCompat.create(fragment.requireContext(), R.drawable.avd_loading)
			// The callback restarts the drawable each time it ends, so the spinner loops until the
			// icon is replaced.
			drawable!!.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
				override fun onAnimationEnd(drawable: Drawable?) {
					// keep the loading indicator looping
					(drawable as? Animatable)?.start()
				}
			})
			return drawable
		}

		/**
		 * Lazy, so each holder builds at most one spinner, and only once a join is started or a
		 * JOINING state is shown.
		 */
		private val loadAnimation by lazy { createLoadAnimation() }

		/**
		 * Removing the listener first means a listener from an earlier state can't fire. Only an
		 * open group in the NOT_JOINED state attaches a new one, and setOnClickListener makes the
		 * button clickable again after JOINED or JOINING turned that off.
		 */
		private fun setJoinButton(joinState: PeopleGroup.JOIN_STATE) {
			binding.joinButton.setOnClickListener(null)
			when (joinState) {
				PeopleGroup.JOIN_STATE.JOINED -> {
					binding.joinButton.isGone = false
					binding.joinButton.setText(R.string.peoplegroups_list_item_joined_button)
					binding.joinButton.setIconResource(R.drawable.ic_checkmark_24)
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						binding.joinButton.setFocusable(View.NOT_FOCUSABLE)
						binding.joinButton.isClickable = false
					} else {
						binding.joinButton.isClickable = false
					}
				}

				// A closed group that the user hasn't joined gets no button at all.
				PeopleGroup.JOIN_STATE.NOT_JOINED ->
					if (group!!.isOpen) {
						binding.joinButton.isGone = false
						if (group!!.isPrivate) {
							binding.joinButton.setText(R.string.peoplegroups_list_item_request_join_button)
						} else {
							binding.joinButton.setText(R.string.peoplegroups_list_item_join_button)
						}
						binding.joinButton.setIconResource(R.drawable.ic_add_black_24dp)
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							binding.joinButton.setFocusable(View.FOCUSABLE)
						}
						// The button switches to the loading look at once on click, before
						// joinStatus reports JOINING, and then asks the view model to join.
						binding.joinButton.setOnClickListener {
							if (group!!.isPrivate) {
								binding.joinButton.setText(R.string.peoplegroups_list_item_sending_request_button)
							} else {
								binding.joinButton.setText(R.string.peoplegroups_list_item_joining_button)
							}
							binding.joinButton.setIcon(loadAnimation)
							loadAnimation.start()
							groupViewModel?.join()
						}
					} else {
						binding.joinButton.isGone = true
					}

				PeopleGroup.JOIN_STATE.JOINING -> {
					binding.joinButton.isGone = false
					if (group!!.isPrivate) {
						binding.joinButton.setText(R.string.peoplegroups_list_item_sending_request_button)
					} else {
						binding.joinButton.setText(R.string.peoplegroups_list_item_joining_button)
					}
					binding.joinButton.setIcon(loadAnimation)
					loadAnimation.start()
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						binding.joinButton.setFocusable(View.NOT_FOCUSABLE)
						binding.joinButton.isClickable = false
					} else {
						binding.joinButton.isClickable = false
					}
				}

				PeopleGroup.JOIN_STATE.PENDING_APPROVAL -> {
					binding.joinButton.isGone = false
					binding.joinButton.setText(R.string.peoplegroups_list_item_pending_approval_button)
					binding.joinButton.setIconResource(R.drawable.ic_pending_16)
				}

				else -> binding.joinButton.isGone = true
			}
			// The church theme color is applied in every branch, even when the button is hidden.
			binding.joinButton.setTextColor(group!!.church.themeColor)
			binding.joinButton.iconTint = ColorStateList.valueOf(group!!.church.themeColor)
		}

		private var groupViewModel: UserGroupItemViewModel? = null
		private var _lifecycle: LifecycleRegistry? = null

		//endregion
		override val lifecycle: Lifecycle
			get() = _lifecycle!!

		/**
		 * These are no-ops while no registry exists, for example after a recycle and before the
		 * next bind.
		 */
		fun resumeLifecycle() {
			_lifecycle?.currentState = Lifecycle.State.RESUMED
		}

		fun pauseLifecycle() {
			_lifecycle?.currentState = Lifecycle.State.CREATED
		}

		fun destroyLifecycle() {
			// Observers are removed before stepping down the states, so none fire during teardown.
			// A holder still INITIALIZED (bound but never attached) matches none of the steps and
			// is not moved to DESTROYED. Nulling at the end makes repeated calls from bind
			// and recycle no-ops.
			if (_lifecycle != null) {
				// remove the LiveData observers bound to this holder's lifecycle
				groupViewModel?.error?.removeObservers(this)
				groupViewModel?.joinStatus?.removeObservers(this)
				groupViewModel?.group?.removeObservers(this)
				if (_lifecycle?.currentState == Lifecycle.State.RESUMED) {
					_lifecycle?.currentState = Lifecycle.State.STARTED
				}
				if (_lifecycle?.currentState == Lifecycle.State.STARTED) {
					_lifecycle?.currentState = Lifecycle.State.CREATED
				}
				if (_lifecycle?.currentState == Lifecycle.State.CREATED) {
					_lifecycle?.currentState = Lifecycle.State.DESTROYED
				}
				// The view model is cancelled only after its observers are gone, so a cancel
				// doesn't update a holder that is being torn down.
				groupViewModel?.cancel()
				_lifecycle = null
			}
		}

		/**
		 * Order matters here. The old registry and its observers must be removed before a new
		 * registry is made, or the old group's LiveData would keep drawing into this reused view.
		 */
		override fun bindItem(item: PeopleGroup) {
			this.group = item

			try {
				destroyLifecycle()
				_lifecycle = LifecycleRegistry(this)

				// The provider returns the same instance for the same key, so holders that show
				// the same group share one view model and its join state.
				groupViewModel = fragment.viewModelProvider!!.get(
					UserGroupItemViewModel.getViewModelInstanceName(_group),
					UserGroupItemViewModel::class.java
				)

				if (showJoinButton) {
					// These observers are registered while the new registry is still INITIALIZED.
					// LiveData delivers to them only once attach raises the state to RESUMED.
					groupViewModel?.error?.observe(this) { errorEvent ->
						errorEvent?.let {
							fragment.owner!!.showErrorSnackbar(
								fragment.binding.root,
								it.cause,
								it.message
							)
						}
					}
					groupViewModel?.joinStatus?.observe(this) { joinState -> setJoinButton(joinState) }
				} else {
					binding.joinButton.isGone = true
				}
				// Renders the whole card each time the view model emits a group. A null emission
				// is ignored.
				groupViewModel?.group?.observe(this) { group ->
					if (group == null) return@observe
					// The emitted group replaces the bound item, so later clicks and join states
					// read the view model's copy.
					this@GroupViewHolder.group = group
					binding.groupVeil.setColorFilter(_group.church.themeColor, PorterDuff.Mode.SRC_IN)
					binding.groupName.text = _group.title
					// Meeting text wins. Otherwise the member count is shown, for example 3
					// becomes the plural string formatted with 3.
					binding.groupMemberCount.text = _group.meetingString
						?: fragment.getQuantityString(
							R.plurals.peoplegroups_list_item_members_count, _group.membersCount, _group.membersCount
						)

					binding.joinButton.setOnClickListener(null)
					if (showJoinButton) {
						setJoinButton(_group.joinState)
					} else {
						binding.joinButton.isGone = true
					}

					// Both branches produce a Glide request, so centerCrop and into apply to
					// whichever source was chosen. A blank URL falls back to the bundled default
					// banner.
					val imageURL = _group.imageURL
					if (imageURL.isNullOrBlank()) {
						fragment.let {
							Glide
								.with(it)
								.load(R.drawable.bg_groups_default)
						}
					} else {
						fragment.let {
							Glide
								.with(it)
								.load(imageURL)
						}
					}.centerCrop()
						.into(binding.groupBanner)

					PeopleGroupDetailsActivity.fillMembersList(
						fragment, binding.membersList,
						_group, 40f
					)

					if (_group.isPrivate) {
						binding.groupPrivate.isVisible = true
					} else {
						binding.groupPrivate.isGone = true
					}

					binding.groupCard.setOnClickListener(this)
				}
				// Seeds the view model with the bound item, which feeds the group observer above
				// once the lifecycle is active.
				groupViewModel?.setGroupValue(this.group!!)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}

		fun clearAnimation() {
			itemView.clearAnimation()
		}

		override fun onClick(v: View?) {
			fragment.selectItem(_group)
		}
	}
	//endregion

	//region override
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
		val layoutInflater = LayoutInflater.from(parent.context)
		return GroupViewHolder(ListitemGroupBinding.inflate(layoutInflater, parent, false))
	}

	/**
	 * The animation runs even when the item is null and nothing was bound.
	 */
	override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
		val item = getItem(position)
		if (item != null) {
			holder.bindItem(item)
		}
		setAnimation(holder.itemView, position)
	}

	override fun onViewAttachedToWindow(holder: GroupViewHolder) {
		holder.resumeLifecycle()
		super.onViewAttachedToWindow(holder)
	}

	/**
	 * Pausing to CREATED stops LiveData delivery while the card is off screen, without removing
	 * its observers.
	 */
	override fun onViewDetachedFromWindow(holder: GroupViewHolder) {
		holder.pauseLifecycle()
		holder.clearAnimation()
		super.onViewDetachedFromWindow(holder)
	}

	/**
	 * Recycling is the only adapter callback that destroys the registry and cancels the view
	 * model.
	 */
	override fun onViewRecycled(holder: GroupViewHolder) {
		holder.destroyLifecycle()
		super.onViewRecycled(holder)
	}

	//endregion
	companion object {
		//region Constants
		private const val DEBUG = false
		private val TAG = GroupsListAdapter::class.java.simpleName

		//endregion
		val DIFF_CALLBACK: DiffUtil.ItemCallback<PeopleGroup> =
			object : DiffUtil.ItemCallback<PeopleGroup>() {
				// Group details may change, but the ID is fixed.
				override fun areItemsTheSame(group1: PeopleGroup, group2: PeopleGroup): Boolean {
					return group1.id == group2.id
				}

				override fun areContentsTheSame(
					group1: PeopleGroup,
					group2: PeopleGroup
				): Boolean {
					// Only these fields are compared. A change limited to other fields, such as
					// the church theme color or meetingString, counts as the same content and
					// doesn't rebind the card.
					return ((group1.id == group2.id) &&
									(group1.joinState == group2.joinState) &&
									(group1.membersCount == group2.membersCount) &&
									(group1.isPrivate == group2.isPrivate) &&
									(group1.title == group2.title) &&
									(group1.meeting == group2.meeting) &&
									(group1.imageURL == group2.imageURL))
				}
			}
	}
}
