@file:JvmName("ForegroundServiceKt")

package com.jalletra.dirvercontacts.services

const val CHANNEL_ID = "ForegroundServiceChannel"
/**
 * The close-button broadcast and the receiver filter both rely on this exact string.
 */
const val CLOSE_NOTIFICATION_ACTION = "com.jalletra.dirvercontacts.CLOSE_NOTIFICATION_ACTION"
