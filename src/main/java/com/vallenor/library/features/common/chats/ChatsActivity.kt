/*
 * Adds nothing to LibAbstractActivity; all of its behaviour is inherited.
 */
package com.vallenor.library.features.common.chats

import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication

class ChatsActivity : LibAbstractActivity<LibApplication>()
