package com.jalletra.dirvercontacts.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * Common base of the app's screens; DialogActivity alone extends AppCompatActivity directly.
 */
open class BaseActivity : AppCompatActivity()
