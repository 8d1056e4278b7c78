/*
 * Pairs an optional search text with an optional device location.
 */
package com.vallenor.library.viewmodel

import android.location.Location

data class ChurchSearchParams(val query: String?, val myLocation: Location?)
