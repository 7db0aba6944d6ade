/*
 * Holds no state for the favorites screen; it only extends AndroidViewModel.
 */
package com.jalletra.dirvercontacts.ui.fragments.favorites

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class FavoritesViewModel(application: Application) : AndroidViewModel(application)
