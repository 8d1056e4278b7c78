package com.vallenor.library.features.prayerwall

import androidx.lifecycle.ViewModel

/**
 * The prayer wall's state for one home feed screen.
 */
class PrayerWallViewModel : ViewModel()
