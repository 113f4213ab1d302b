/*
 * Finds the introduction screen's pager, its two buttons and the dot row by id on every read, and
 * a missing view throws a NullPointerException.
 */
package kotlinx.android.synthetic.main.introduction_activity

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import nl.wellaria.vlaanderen.R

val Activity.pager: ViewPager
    get() = findViewById<ViewPager>(R.id.pager)!!

val Activity.left_button: Button
    get() = findViewById<Button>(R.id.left_button)!!

val Activity.right_button: Button
    get() = findViewById<Button>(R.id.right_button)!!

val Activity.dot_container: LinearLayout
    get() = findViewById<LinearLayout>(R.id.dot_container)!!
