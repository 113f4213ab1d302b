/*
 * Shows an introduction pager built from three parallel resource arrays, with a row of dots and
 * skip/back and next/done buttons, and asks for location permission on every start.
 * loadIntroductions must run before setupPager and setupButtons, since both depend on the list and
 * on dotCount. The adapter adds one empty page after the last introduction, and reaching that page
 * closes the activity. A parallax transformer shifts each page's intro text while it scrolls.
 */
package app.norvator.tv.norvator.introduction

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Resources
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.LocationPermissionHelper
import app.norvator.tv.norvator.model.Introduction
import app.actions.TrackingEvent
import kotlinx.android.synthetic.main.introduction_activity.*
import nl.wellaria.vlaanderen.R

class IntroductionActivity : AppCompatActivity(), TrackingEvent {


    companion object {
        /**
         * Request code that onRequestPermissionsResult matches to recognise the location
         * permission answer.
         */
        private const val HANDLE_LOCATION_PERM = 111
        private const val TAG = "IntroductionActivity"
    }

    /**
     * Stays 3 unless loadIntroductions finds three arrays of equal length; it then becomes their
     * length and drives the dot count, the last-page check and the closing-page check.
     */
    private var dotCount = 3
    /**
     * Index of the introduction on screen, set only by refreshPosition; the left button reads it
     * to choose between skip and back.
     */
    private var currentPosition: Int = 0
    private val introductions = ArrayList<Introduction>()

    private val mPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        // With 3 introductions the adapter has 4 pages, so selecting position 3 means the empty
        // trailing page was reached.
        override fun onPageSelected(position: Int) {
            // The page after the last introduction closes the screen.
            if (position == dotCount) {
                closeIntroduction()
            } else {
                ExApplication.tracking().introductionTracker().trackIntroductionPage(position)
                onPagePositionChanged(position)
            }

        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * Back is tracked as a skip and closes the introduction at once.
     */
    override fun onBackPressed() {
        ExApplication.tracking().introductionTracker().trackIntroductionSkipped()
        closeIntroduction()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.introduction_activity)

        loadIntroductions()
        setupPager()
        setupButtons()
    }

    override fun onStart() {
        super.onStart()
        requestLocationPermissionIfNeeded()
    }

    private fun setupButtons() {
        currentPosition = 0

        // On the first page this button skips the introduction; on any other page it moves back
        // one page.
        left_button.setOnClickListener {
            if (currentPosition == 0) {
                ExApplication.tracking().introductionTracker().trackIntroductionSkipped()
                closeIntroduction()
            } else {
                pager.setCurrentItem(pager.currentItem - 1, true)
            }
        }

        // From the last introduction this moves onto the empty trailing page, which onPageSelected
        // turns into closing.
        right_button.setOnClickListener { pager.setCurrentItem(pager.currentItem + 1, true) }

        // Sets the starting button labels and dot highlight before any page event arrives.
        refreshPosition(0)
    }

    private fun loadIntroductions() {
        val res = resources
        var titles: TypedArray? = null
        var description: TypedArray? = null
        var image: TypedArray? = null
        try {
            titles = res.obtainTypedArray(R.array.titles)
            description = res.obtainTypedArray(R.array.descriptions)
            image = res.obtainTypedArray(R.array.images)

            // The list is filled only when all three arrays have the same length; otherwise
            // nothing is added and dotCount keeps its default.
            if (titles.length() == description.length() && description.length() == image.length()) {
                for (i in 0 until titles.length()) {
                    // Missing entries become empty strings rather than nulls.
                    val titleStr = titles.getString(i) ?: ""
                    val descriptionStr = description.getString(i) ?: ""
                    // The images array holds drawable names that are looked up by name;
                    // getIdentifier returns 0 when no drawable matches.
                    val imageStr = res.getIdentifier(image.getString(i), "drawable", this.packageName)

                    introductions.add(Introduction(titleStr, descriptionStr, imageStr))
                }

                dotCount = titles.length()
            }
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        } finally {
            // Recycled in finally so the arrays are released even when a lookup throws; the safe
            // calls cover arrays that were never obtained.
            titles?.recycle()
            description?.recycle()
            image?.recycle()
        }
    }


    private fun setupPager() {
        val adapter = IntroductionPagerAdapter(supportFragmentManager, introductions)
        pager.adapter = adapter
        pager.addOnPageChangeListener(mPageChangeListener)
        pager.setPageTransformer(true, createParallaxTransformer())
        pager.currentItem = 0

        // Inflating with attachToRoot true appends each dot, so the new dot is child i only if
        // dot_container starts empty.
        for (i in 0 until dotCount) {

            LayoutInflater.from(this).inflate(R.layout.dot_tutorial_layout, dot_container, true)
            val dot = dot_container.getChildAt(i) as AppCompatImageView

            if (i == 0) {
                dot.setImageResource(R.drawable.introduction_dot_sel)
            } else {
                dot.setImageResource(R.drawable.introduction_dot_not_sel)
            }
        }
    }

    private fun createParallaxTransformer(): ParallaxPageTransformer {
        val transformer = ParallaxPageTransformer()
        // The intro text moves by pageWidth / 1.5 for each unit of page position.
        transformer.addParallaxView(ParallaxInfo(R.id.intro_text, 1.5f))

        return transformer
    }


    private fun onPagePositionChanged(position: Int) {
        refreshPosition(position)
    }

    private fun closeIntroduction() {
        finishWithoutTransition()

    }

    /**
     * Moves the registered views of a page sideways according to their parallax effect.
     */
    private inner class ParallaxPageTransformer : ViewPager.PageTransformer {

        private val mViewsToParallax = ArrayList<ParallaxInfo>()

        fun addParallaxView(viewInfo: ParallaxInfo) {
            mViewsToParallax.add(viewInfo)
        }

        override fun transformPage(view: View, position: Float) {
            val pageWidth = view.width
            // Position is the page offset from centre: 0 is centred, -1 fully left, 1 fully right.
            // Only the upper bound is checked, so pages further left are still transformed.
            if (position <= 1) {
                for (parallaxTransformInformation in mViewsToParallax) {
                    applyParallax(view, position, pageWidth, parallaxTransformInformation)
                }
            }
        }

        private fun applyParallax(view: View, position: Float, pageWidth: Int, information: ParallaxInfo) {
            // Views with no effect, and pages whose layout lacks the view, are skipped.
            if (!information.isParallaxActive || view.findViewById<View>(information.resource) == null) {
                return
            }

            val viewToParallax = view.findViewById<View>(information.resource)

            if (!information.isNoParallax && viewToParallax != null) {
                // Example: with pageWidth 1080 and effect 1.5, at position -0.5 the text gets -360
                // px on top of the page's own movement.
                val viewTransform = position * (pageWidth / information.parallaxEffect)
                viewToParallax.translationX = viewTransform
            }
        }
    }

    private class IntroductionPagerAdapter(fm: FragmentManager, private val mData: List<Introduction>) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * The last position (count - 1) gets a fragment with no arguments, which is the empty
         * closing page.
         */
        override fun getItem(position: Int): Fragment {
            val fragment: Fragment
            if (position + 1 == count) {
                fragment = IntroductionFragment()
            } else {
                val args = Bundle()
                args.putSerializable("extra_introduction", mData[position])
                fragment = IntroductionFragment()
                fragment.arguments = args
            }

            return fragment
        }

        override fun getCount(): Int {
            // One page more than the data, for the trailing closing page.
            return mData.size + 1
        }
    }

    class ParallaxInfo(val resource: Int, val parallaxEffect: Float) {

        /**
         * True only for this exact value; applyParallax then leaves the view untouched.
         */
        val isNoParallax: Boolean
            get() = parallaxEffect == -101.1986f

        /**
         * A zero effect or a resource of -1 turns parallax off; the zero check also prevents
         * dividing by zero in applyParallax.
         */
        val isParallaxActive: Boolean
            get() = parallaxEffect != 0f && resource != -1
    }

    private fun refreshPosition(newPosition: Int) {
        currentPosition = newPosition
        // The last introduction index, not the trailing page; on it the right button reads done.
        val lastPosition = dotCount - 1
        left_button.text = getString(if (currentPosition == 0) R.string.skip else R.string.back)

        right_button.text = getString(if (currentPosition == lastPosition) R.string.done else R.string.next)

        // Highlights the dot whose index equals currentPosition and clears every other dot.
        dot_container.children.forEachIndexed { index, it ->
            val dot = it as AppCompatImageView
            if (index == currentPosition) {
                dot.setImageResource(R.drawable.introduction_dot_sel)
            } else {
                dot.setImageResource(R.drawable.introduction_dot_not_sel)
            }
        }
    }

    private fun finishWithoutTransition() {
        finish()
        // Called after finish with zero animations so the activity closes without an exit
        // transition.
        overridePendingTransition(0, 0)
    }

    private fun requestLocationPermissionIfNeeded() {
        val locationPermission = findLocationPermission()
        // A request is made only if the manifest declares a location permission, it is not yet
        // granted, and the app config asks for it.
        if (locationPermission != null && ContextCompat.checkSelfPermission(this, locationPermission) != PackageManager.PERMISSION_GRANTED && ExApplication.appConfig().shouldRequestLocation()) {
            // Below Marshmallow there is no runtime request, so nothing is asked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.w(TAG, "Camera permission is not granted. Requesting permission")
                val permissions = arrayOf(locationPermission)
                ActivityCompat.requestPermissions(this, permissions, HANDLE_LOCATION_PERM)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Only the first result is checked, because exactly one permission is requested.
            HANDLE_LOCATION_PERM -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "LOCATION permission granted")
                LocationPermissionHelper.onPermissionGranted(this)
            }
            else -> {
                Log.d(TAG, "Got unexpected permission result: $requestCode")
                // Other request codes are passed to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                return
            }
        }
    }

    override fun getEventName(): String = "introduction_page"

    fun findLocationPermission(): String? {
        // Reads the app's own declared permissions and returns the first fine or coarse location
        // entry in manifest order, or null when there is none.
        val pInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
        val requestedPermissions = pInfo.requestedPermissions
        if (requestedPermissions == null || requestedPermissions.isEmpty()) return null
        for (perm in requestedPermissions) {
            if (perm == Manifest.permission.ACCESS_FINE_LOCATION || perm == Manifest.permission.ACCESS_COARSE_LOCATION) {
                return perm
            }
        }
        return null
    }
}
