/*
 * Checks the pager buttons of WalkThroughActivity. The label of next_btn and the visibility of
 * previous_btn follow the current page. The click after the last page either opens LoginActivity
 * and finishes, or, when started with from=home, only finishes.
 */
package com.jalletra.dirvercontacts

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.jalletra.dirvercontacts.ui.activities.LoginActivity
import com.jalletra.dirvercontacts.ui.activities.WalkThroughActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalkThroughTest {
    private fun open(intent: Intent = Intent(app, WalkThroughActivity::class.java)) =
        Robolectric.buildActivity(WalkThroughActivity::class.java, intent).setup().get()

    private fun WalkThroughActivity.button(id: Int) = findViewById<Button>(id)

    @Test
    fun labelsFollowThePageAndFinishOpensLogin() {
        phone()
        val walk = open()
        val pager = walk.findViewById<ViewPager>(R.id.view_pager)
        val next = walk.button(R.id.next_btn)
        val previous = walk.button(R.id.previous_btn)
        // On page 0 the previous button is hidden, and both INVISIBLE and GONE pass this check.
        assertNotEquals(View.VISIBLE, previous.visibility)
        val forward = listOf("Skip", "Next", "Finish")
        // Each click moves one page, and the label after reaching page i+1 is forward[i]: page 1
        // shows "Skip", page 2 "Next", page 3 "Finish".
        forward.forEachIndexed { i, label ->
            next.performClick()
            idle()
            assertEquals(i + 1, pager.currentItem)
            assertEquals(label, next.text.toString())
            assertEquals(View.VISIBLE, previous.visibility)
        }
        // Stepping back from page 3: page 2 shows "Next", page 1 "Skip", and page 0 "Next".
        listOf("Next", "Skip", "Next").forEachIndexed { i, label ->
            previous.performClick()
            idle()
            assertEquals(2 - i, pager.currentItem)
            assertEquals(label, next.text.toString())
        }
        assertNotEquals(View.VISIBLE, previous.visibility)
        // From page 0, three clicks reach the last page and the fourth acts as Finish.
        repeat(4) { next.performClick(); idle() }
        assertEquals(LoginActivity::class.java.name, nextStarted(walk)?.component?.className)
        assertTrue(walk.isFinishing)
    }

    @Test
    fun fromHomeFinishOnlyCloses() {
        phone()
        val walk = open(Intent(app, WalkThroughActivity::class.java).putExtra("from", "home"))
        // The same four clicks with from=home finish the screen without starting any activity.
        repeat(4) { walk.button(R.id.next_btn).performClick(); idle() }
        assertTrue(walk.isFinishing)
        assertNull(nextStarted(walk))
    }
}
