/*
 * One church found by a search, carried as its id and display name.
 */
package com.vallenor.library.viewmodel

data class ChurchSearchResult(val id: String, val name: String)
