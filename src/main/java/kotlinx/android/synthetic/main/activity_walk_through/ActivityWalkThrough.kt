package kotlinx.android.synthetic.main.activity_walk_through

import android.app.Activity
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.ViewPagerNoSwipe
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

// The view accessors of layout activity_walk_through, which the Kotlin Android Extensions
// plugin used to generate; each looks its view up by id.
val Activity.adView: AdView get() = findViewById(R.id.adView)
val Activity.view_pager: ViewPagerNoSwipe get() = findViewById(R.id.view_pager)
val Activity.dots_indicator: DotsIndicator get() = findViewById(R.id.dots_indicator)
val Activity.previous_btn: MaterialButton get() = findViewById(R.id.previous_btn)
val Activity.next_btn: MaterialButton get() = findViewById(R.id.next_btn)
