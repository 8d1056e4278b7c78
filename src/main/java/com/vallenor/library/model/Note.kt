/*
 * Holds a church's note in four mutable text fields, each null until set.
 */
package com.vallenor.library.model

class Note(val church: Church) {
    var id: String? = null
    var title: String? = null
    var alternateURL: String? = null
    var data: String? = null
}
