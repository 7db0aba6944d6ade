package com.jalletra.dirvercontacts.data.network

/**
 * The app's network API. It declares no endpoint yet; DI.kt builds it through invoke().
 */
interface ApiService {
    companion object {
        operator fun invoke(): ApiService = object : ApiService {}
    }
}
