/*
 * Optional width and height of a chat media item; either may be null.
 */
package com.vallenor.library.model

class ChatMediaMeta(val width: Int?, val height: Int?)
