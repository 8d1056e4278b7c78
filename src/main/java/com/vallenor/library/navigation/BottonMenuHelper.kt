/*
 * Shows a Church's first-level areas as items in a bottom navigation bar and turns taps on them
 * into owner.selectFirstLevelAreaFromBottom calls. setChurch must run first: it registers this
 * object as the bar's selection listeners and calls refreshChurch. refreshChurch styles the bar,
 * rebuilds the menu and the two maps that tie areas to items, then highlights the owner's current
 * area. Highlighting goes through highlightArea and selectButtonArea. selectButtonArea can fall
 * back to the area that navigationManager reports as first level, and it records the chosen item
 * in previouslySelectedMenuItem so the listener ignores selections it has already handled.
 */
package com.vallenor.library.navigation

import android.content.res.Configuration
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.model.Church
import com.vallenor.library.model.ClickTarget
import com.vallenor.library.model.Icon
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView

class BottonMenuHelper(private val owner: ChurchActivity,
                       private val navigationManager: NavigationManager)
    : NavigationHelper,
        NavigationBarView.OnItemSelectedListener,
        NavigationBarView.OnItemReselectedListener {

    /**
     * Null until setChurch or refreshChurch assigns it, so getChurch and the other !! uses throw
     * if they are reached before that.
     */
    private var mChurch: Church? = null
    private val mBottomNavigationView: BottomNavigationView = owner.findViewById(R.id.menu)
    /**
     * Links each area on the bar to its item; selectButtonArea uses it to find the item to check.
     */
    private val areasItems = mutableMapOf<AbstractArea, MenuItem>()
    /**
     * Reverse of areasItems, used by the listeners to turn a tapped item back into its area.
     */
    private val itemsAreas = mutableMapOf<MenuItem, AbstractArea>()
    /**
     * The item last accepted as selected, compared by identity; setChurch resets it so a new
     * church starts with nothing selected.
     */
    private var previouslySelectedMenuItem: MenuItem? = null

    override fun getChurch(): Church {
        return mChurch!!
    }

    override fun refreshChurch(church: Church) {
        mChurch = church
        mBottomNavigationView.setBackgroundColor(mChurch!!.tabBarBackgroundColor)
        mBottomNavigationView.itemTextColor = mChurch!!.tabBarTextColorSelector
        mBottomNavigationView.itemIconTintList = mChurch!!.tabBarTextColorSelector
        val menu = mBottomNavigationView.menu
        // Items are rebuilt from scratch on every refresh, so an item from an earlier refresh no
        // longer matches areasItems.
        menu.clear()
        areasItems.clear()
        // allTitlesEmpty stays true only while every trimmed title is empty. In that case labels
        // are hidden and the bar shows icons only.
        var allTitlesEmpty = true
        var i = 0
        // getAreas keeps at most five areas, so a church with more first-level areas shows only
        // the first five.
        for (area in getAreas(mChurch)) {
            var areaTitle = area.title!!
            val icon = area.icon!!.getDrawable(Icon.SIZE.MENU_ITEM, mChurch!!.tabBarIconColor)
            // Trim leading and trailing whitespace/control characters
            areaTitle = areaTitle.trim { it <= ' ' }
            // The item id is the area's position in the filtered list, not its index in
            // church.areas.
            val item = menu.add(Menu.NONE, i, Menu.NONE, areaTitle)!!
            item.icon = icon
            areasItems[area] = item
            itemsAreas[item] = area
            if (allTitlesEmpty) {
                if (areaTitle.length != 0) {
                    allTitlesEmpty = false
                }
            }
            i++
        }
        // For example, titles "" and " " hide all labels, while one non-empty title among them
        // keeps labels in automatic mode.
        mBottomNavigationView.labelVisibilityMode = if (allTitlesEmpty) BottomNavigationView.LABEL_VISIBILITY_UNLABELED
            else BottomNavigationView.LABEL_VISIBILITY_AUTO
        val currentIndex = owner.currentAreaIndex
        // Uses owner.currentArea when set; otherwise, an index of -1 ends the refresh with nothing
        // highlighted, and any other index is looked up in the unfiltered church.areas.
        val currentArea = owner.currentArea ?: if (currentIndex == -1) return else mChurch!!.areas[currentIndex]
        highlightArea(currentArea)
    }

    private fun getAreas(church: Church?): List<AbstractArea> {
        val list: MutableList<AbstractArea> = ArrayList()
        var i = 0
        // Keeps areas flagged isFirstLevelMenu in their original order and stops once five are
        // collected; a null church throws here.
        for (area in church!!.areas) {
            if (area.isFirstLevelMenu) {
                list.add(area)
                if (++i == 5) {
                    break
                }
            }
        }
        return list
    }

    override fun setChurch(church: Church?) {
        owner.setupToolBar()
        previouslySelectedMenuItem = null
        mChurch = church
        if (church != null) {
            mBottomNavigationView.setOnItemSelectedListener(this)
            mBottomNavigationView.setOnItemReselectedListener(this)
            refreshChurch(church)
            owner.setTitle(church.homeArea)
        }
    }

    private fun isHighlable(area: AbstractArea?): Boolean {
        // Optional providers count only when they actually have a fragment. Fragment providers
        // always count, and ClickTargets count only when they open a web URL inside the app.
        // Anything else, such as an external-browser link, never becomes the checked item.
        return if (area is AbstractArea.OptionalFragmentProviderArea) area.hasFragment() else area is AbstractArea.FragmentProviderArea || (area is ClickTarget
                && area.gotoItemType === ClickTarget.GOTOITEMTYPE.WebUrl
                && !area.isUseExternalBrowser)
    }

    private fun selectButtonArea(area: AbstractArea?) {
        if (area == null) {
            Log.w(TAG, "selectButtonArea() trying to select a NULL area!")
            return
        }
        // Items were added with Menu.NONE, which is group 0, so this makes all of them checkable
        // with only one checked at a time.
        mBottomNavigationView.menu.setGroupCheckable(0, true, true)
        var item = areasItems[area]
        // An area that is not on the bar is shown through its first-level area. Nothing is
        // highlighted when that area is the area itself, cannot be highlighted, or has no item.
        if (item == null) {
            val id = navigationManager.getFirstLevelForThis(area.id)
            val firstLevelArea = mChurch!!.getAreaById(id)
            if (area === firstLevelArea || !isHighlable(firstLevelArea)) return
            item = areasItems[firstLevelArea]
            if (item == null) return
        }
        if (item === previouslySelectedMenuItem) return //Already selected
        previouslySelectedMenuItem = item
        // previouslySelectedMenuItem is updated first, so if setting selectedItemId triggers
        // onNavigationItemSelected, that call sees the same item and returns without navigating
        // again.
        if (mBottomNavigationView.selectedItemId != item.itemId) {
            mBottomNavigationView.selectedItemId = item.itemId
        }
    }

    override fun highlightArea(area: AbstractArea) {
        // Nothing is highlighted until navigationManager has a current first-level area.
        if (navigationManager.currentFirstLevel != null && isHighlable(area)) {
            selectButtonArea(area)
        }
    }

    /**
     * This and the following overrides only forward to the NavigationHelper defaults.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onPostCreate() {
        super.onPostCreate()
    }

    override fun setupDisplayHomeUp() {
        super.setupDisplayHomeUp()
    }

    override fun closeDrawer() {
        super.closeDrawer()
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // A selection of the item already recorded, such as one caused by selectButtonArea,
        // returns true without navigating.
        if (previouslySelectedMenuItem !== menuItem) {
            val area = itemsAreas[menuItem]
            if (isHighlable(area)) {
                previouslySelectedMenuItem = menuItem
            } else {
                //previouslySelectedMenuItem is already != menuItem so if we want the button selected is needed to change the selectedItemId
                previouslySelectedMenuItem?.let { mBottomNavigationView.selectedItemId = it.itemId }
            }
            // The owner's result decides whether the bar shows the tapped item as selected; an
            // item missing from itemsAreas throws here.
            return owner.selectFirstLevelAreaFromBottom(area!!, null)
        }
        return true
    }

    override fun onNavigationItemReselected(menuItem: MenuItem) {
        val area = itemsAreas[menuItem]
        // Tapping the current item again repeats the same navigation call.
        owner.selectFirstLevelAreaFromBottom(area!!, null)
    }

    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    companion object {
        private val TAG = BottonMenuHelper::class.java.simpleName
        private const val DEBUG = false
        @JvmField
        val LAYOUT_RES_ID = R.layout.activity_church_menu
    }
}
