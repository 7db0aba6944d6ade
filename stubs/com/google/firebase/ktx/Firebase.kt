// Stand-in for firebase-common-ktx's Firebase entry object (not resolvable here): the receiver of Firebase.firestore.
package com.google.firebase.ktx

object Firebase
