/*
 * Runs a four-page onboarding carousel, with a dots indicator tracking the outer ViewPager and a
 * banner ad loaded at start. The second page holds a nested ViewPager that shows the nine images
 * in layoutsDescription. The Next and Previous buttons move the outer pager one page at a time and
 * relabel Next as Next, Skip or Finish for the page they land on. Pressing Next on the last page
 * closes the activity, opening LoginActivity first unless the launching intent has a "from" extra.
 */
package com.jalletra.dirvercontacts.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_walk_through.*

class WalkThroughActivity : BaseActivity() {

    private var myViewPagerAdapter: MyViewPagerAdapter? = null

    // Outer pages in display order. Its size is the outer pager's count, which nextButtonClicked
    // compares against, and index 1 is the page that gets the nested pager.
    val layouts = intArrayOf(
        R.layout.slide_contacts,
        R.layout.slide_apps,
        R.layout.slide_single_developer,
        R.layout.slide_free_app
    )

    // Images for the nested pager on page 1, one page per entry, so that pager has nine pages.
    val layoutsDescription = intArrayOf(
        R.drawable.zero,
        R.drawable.one,
        R.drawable.two,
        R.drawable.three,
        R.drawable.four,
        R.drawable.five,
        R.drawable.six,
        R.drawable.seven,
        R.drawable.eight
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // Lay the content out behind the status bar.
            val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = uiOptions
        }

        setContentView(R.layout.activity_walk_through)

        // adView is looked up from the content view, so the ad can only load after setContentView.
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)

        changeStatusBarColor()

        // layouting and other scarry stuff
        myViewPagerAdapter = MyViewPagerAdapter()
        view_pager?.adapter = myViewPagerAdapter
        dots_indicator?.setViewPager(view_pager)


        // hide previous button
        previous_btn?.visibility = View.INVISIBLE

        // onClicks
        next_btn?.setOnClickListener {
            nextButtonClicked()
        }
        previous_btn?.setOnClickListener {
            previousButtonClicked()
        }
    }

    private fun previousButtonClicked() {
        val item = (view_pager?.currentItem ?: 0) - 1
        // Does nothing on page 0. The label is chosen from the page being left: leaving page 2
        // lands on page 1, whose label is Skip as in nextButtonClicked; any other move back gets
        // Next.
        if (item >= 0) {
            next_btn?.text = "Next"
            if (view_pager.currentItem == 2) {
                next_btn?.text = "Skip"
            }
            view_pager.currentItem = view_pager.currentItem - 1
            if (view_pager.currentItem == 0) {
                previous_btn?.visibility = View.INVISIBLE

            }
        }
    }

    private fun nextButtonClicked() {
        if (view_pager == null) return
        // With four pages this branch runs on pages 0 to 2. On page 3, 3 + 1 = 4 is not below 4,
        // so the else branch finishes instead.
        if (((view_pager?.currentItem ?: 0) + 1) < (view_pager?.adapter?.count ?: 0)) {
            previous_btn?.visibility = View.VISIBLE
            view_pager.currentItem = view_pager.currentItem + 1
            // Label for the new page: moving from 2 to 3 gives nextItem 4, which equals the count,
            // so Finish. Landing on page 1 gives Skip, and other pages get Next.
            val nextItem = view_pager.currentItem + 1
            if (nextItem == view_pager?.adapter?.count) {
                next_btn?.text = "Finish"
            } else if (view_pager.currentItem == 1) {
                next_btn?.text = "Skip"
            } else {
                next_btn?.text = "Next"
            }
        } else {
            // With a "from" extra the walkthrough only closes; without it, LoginActivity is
            // started before finishing.
            if (!intent.hasExtra("from")) {
                startActivity(Intent(this@WalkThroughActivity, LoginActivity::class.java))
            }
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    private fun changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // statusBarColor only takes effect while the window draws the system bar backgrounds,
            // so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    inner class MyViewPagerAdapter : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(container.context)
            // Inflated unattached and then added by hand, because ViewPager expects
            // instantiateItem to add the page itself. The returned view is the key that
            // isViewFromObject matches later.
            val page = inflater.inflate(layouts[position], container, false)
            container.addView(page)
            if (position == 1) {
                initInnerViewPager(page)
            }
            return page
        }

        private fun initInnerViewPager(page: View) {
            val innerViewPager = page.findViewById<ViewPager?>(R.id.inner_view_pager)
            val nameAppCompatTextView = page.findViewById<TextView?>(R.id.appCompatTextView4)
            // The !! throws if page 1 lacks this text view, while a missing inner pager is only
            // skipped. Each lowercase "contacts" becomes a capitalised "Contacts" in #00A8B5, and
            // the whole text is then parsed as HTML.
            val textBoxes = nameAppCompatTextView!!.text
            val replacedTextString = textBoxes.replace("contacts".toRegex() , "<font color='#00A8B5'>Contacts</font>")
            val asHtml = HtmlCompat.fromHtml(replacedTextString, HtmlCompat.FROM_HTML_MODE_LEGACY)
            nameAppCompatTextView.text = asHtml
            val adapter = InnerViewPagerAdapter()
            innerViewPager?.adapter = adapter

        }

        override fun getCount(): Int {
            return layouts.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view = obj as? View
            if (view != null) {
                container.removeView(view)
            }
        }
    }

    // An inner class so it can read layoutsDescription. Each position gets a new full-size
    // ImageView showing that entry's drawable.
    inner class InnerViewPagerAdapter : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            val imageView = ImageView(container.context)
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            imageView.layoutParams = layoutParams
            container.addView(imageView)
            val imageDrawable = ContextCompat.getDrawable(container.context, layoutsDescription[position])
            imageView.setImageDrawable(imageDrawable)
            return imageView
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            val itemView = view as? View
            if (itemView != null) {
                container.removeView(itemView)
            }
        }

        override fun getCount(): Int {
            return layoutsDescription.size
        }
    }

}
