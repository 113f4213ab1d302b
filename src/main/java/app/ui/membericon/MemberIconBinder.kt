/*
 * Binds member avatars, navigation font icons, the cast icon and inbox count badges onto
 * ImageViews. bindIconWhenEnabled follows the selected member id and shows either the component's
 * font icon or the member's avatar. bindComponentIcon chooses among inbox, cast and plain icons by
 * component id and type. Badges made in attachBadge are kept in badgeDrawableMap by component id
 * and location, so that each later emission on _badgeEvent can update all of them. bindCastIcon
 * feeds cast state into CastIconAnimator, whose listener swaps the view's icon.
 */
package app.ui.membericon

import android.app.Application
import android.content.res.ColorStateList
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.data
import castui.CastIconAnimator
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import coroutineutils.createScope
import coroutineutils.currentJob
import app.di3.MembersApi as MemberDataAccess
import app.di3.TranslationService as Translator
import app.zenvoto.ZenvotoHelper
import app.config.FeatureConfig as TvAppFlavorConstants
import app.showcase.buildFont
import ds.glide.PercentWidthTransformation
import ds.glide.loadImageWithBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import app.member.MemberAvailability as AreMembersEnabled
import nl.wellaria.vlaanderen.R
import app.cast.CastState
import app.prefs2.UserPreferences
import app.ui.imageoverlay.centerImageHorizontally
import app.ui.imageoverlay.setMargins

/**
 * Badge counts pushed into _badgeEvent reach only the badges already stored in badgeDrawableMap;
 * badges attached afterwards keep the count they were created with until the next emission.
 */
class MemberIconBinder(
    private val scope: CoroutineScope,
    private val memberDataAccess: MemberDataAccess,
    private val sharedPrefs: UserPreferences,
    private val areMembersEnabled: AreMembersEnabled,
    private val castState: LiveData<CastState>,
    private val translator: Translator,
    private val flavorConstants: TvAppFlavorConstants,
    private val zenvotoHelper: ZenvotoHelper,
    private val _badgeEvent: MutableSharedFlow<Int>,
    private val application: Application
) {

    init {
        scope.launch {
            // For each emitted count, every stored badge is shown only when the count is above
            // zero, and its number is set to that count.
            _badgeEvent.collect { count ->
                badgeDrawableMap.forEach { (_, badgeDrawable) ->
                    badgeDrawable.isVisible = count > 0
                    badgeDrawable.number = count
                }
            }
        }
    }

    private val castIconAnimator = CastIconAnimator()
    private val badgeDrawableMap = HashMap<String, BadgeDrawable>()

    /**
     * Loads the member list on every call and yields null when there is no data, no member with
     * this id, or no icon.
     */
    private suspend fun resolveMemberIconUrl(memberId: String) =
        memberDataAccess.getMembers().data?.firstOrNull { it.id == memberId }?.icon?.url

    private suspend fun applyMemberIcon(
        imageView: ImageView,
        showAvatarBorder: Boolean,
        tint: ColorStateList?,
        memberId: String,
        calledFromToolbarSetup: Boolean
    ) {
        val memberIconUrl = resolveMemberIconUrl(memberId)
        // With a border, the view gets a tinted background; without one, the view is centered
        // using the toolbar avatar size, except during toolbar setup.
        if (showAvatarBorder) {
            imageView.setBackgroundResource(R.drawable.bg_member_menu_item)
            imageView.background?.setTintList(tint)
        } else if (!calledFromToolbarSetup) {
            imageView.context.resources.getDimensionPixelSize(R.dimen.toolbar_avatar_size).let {
                imageView.centerImageHorizontally(it)
            }
        }
        // FitCenter and then CircleCrop always apply; PercentWidthTransformation(0.98f) is spread
        // in as a third transform only in the border case.
        imageView.loadImageWithBuilder(memberIconUrl) {
            transform(
                FitCenter(),
                CircleCrop(),
                *if (showAvatarBorder) arrayOf(PercentWidthTransformation(0.98f)) else emptyArray()
            )
        }
    }

    /**
     * The count is read once per call; without a frame layout or with a count below 1, no badge is
     * attached.
     */
    suspend fun attachBadge(componentIdAndLocation: String, imageView: ImageView, frameLayout: FrameLayout?) {
        val count = zenvotoHelper.getBadgeCount()
        if (frameLayout != null && count >= 1) {
            // The badge is built only after a layout pass, and the listener removes itself at its
            // end, so each call attaches at most one badge.
            imageView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val badgeDrawable = BadgeDrawable.create(imageView.context)
                    badgeDrawable.number = count
                    // With a maximum of two characters, a count of 12 is shown as "9+".
                    badgeDrawable.maxCharacterCount = 2
                    badgeDrawable.verticalOffset = 25
                    badgeDrawable.badgeTextColor = ContextCompat.getColor(imageView.context, R.color.titleColor)
                    // Counts of two digits or more get a horizontal offset of 35 instead of 25.
                    // For example, a count of 12 uses 35 and a count of 7 uses 25.
                    when {
                        (count > 9) -> badgeDrawable.horizontalOffset = 35
                        else -> badgeDrawable.horizontalOffset = 25
                    }
                    badgeDrawable.backgroundColor = ContextCompat.getColor(imageView.context, R.color.badge_color_red)
                    // A later badge for the same key replaces the earlier entry in the map.
                    badgeDrawableMap[componentIdAndLocation] = badgeDrawable
                    if (count < 1) {
                        badgeDrawable.isVisible = false
                    }
                    BadgeUtils.attachBadgeDrawable(badgeDrawable, imageView, frameLayout)
                    // Counts above 9 also get a right margin of 5 on the image.
                    if (count > 9) {
                        imageView.setMargins(right = 5)
                    }
                    imageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    suspend fun bindIconWhenEnabled(
        imageView: ImageView,
        component: NavigationComponent,
        showAvatarBorder: Boolean = false,
        tint: ColorStateList? = null,
        frameLayout: FrameLayout? = null,
        calledFromToolbarSetup: Boolean = false,
    ) {
        // Each emission of areMembersEnabled restarts the observation of the selected member id.
        // The collect call suspends the caller for as long as the flow runs.
        areMembersEnabled.areMembersEnabled
            .flatMapLatest { sharedPrefs.observe { getSelectedMemberId() } }
            .collect { memberId ->
            // "-1" stands for no selected member: the navigation icon is shown instead of an avatar
            if (memberId == "-1") {
                val navIcon = component.icon
                if (navIcon != null) {
                    // In toolbar setup, the height switches between the icon height and the avatar
                    // height, depending on which branch runs.
                    if (calledFromToolbarSetup) imageView.layoutParams.height =
                        application.resources.getDimensionPixelSize(R.dimen.spaceIconHeight)
                    imageView.background = null
                    imageView.setFontIcon(navIcon, tint)
                }
            } else {
                if (calledFromToolbarSetup) imageView.layoutParams.height =
                    application.resources.getDimensionPixelSize(R.dimen.toolbar_avatar_size)
                // A null id is not "-1", so it reaches this branch and is passed on as an empty
                // string.
                applyMemberIcon(imageView, showAvatarBorder, tint, memberId.orEmpty(), calledFromToolbarSetup)
            }
            // The badge is attached again on every emitted id, as long as a MIDDLE top component
            // with id "inbox" exists.
            if (component.topComponents.any { it.location == ComponentLocation.MIDDLE && it.id == "inbox" }) {
                attachBadge(component.idAndLocation, imageView, frameLayout)
            }
        }
    }

    suspend fun bindComponentIcon(
        imageView: ImageView,
        component: NavigationComponent,
        tint: ColorStateList? = null,
        frameLayout: FrameLayout? = null
    ) {
        // The inbox id is checked before the cast type, so an inbox component never takes the cast
        // path.
        when {
            component.id == "inbox" -> {
                component.icon?.let { imageView.setFontIcon(it, tint) }
                attachBadge(component.idAndLocation, imageView, frameLayout)
            }
            component.mainComponent.type == ComponentType.CAST -> {
                imageView.setTag(ComponentType.CAST)
                bindCastIcon(imageView, tint)
            }
            else -> component.icon?.let { imageView.setFontIcon(it, tint) }
        }
    }

    fun ImageView.setFontIcon(iconCode: String, tint: ColorStateList?) {
        buildFont(context, iconCode) {
            colorStateList(tint)
        }.also { setImageDrawable(it) }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    suspend fun bindCastIcon(imageView: ImageView, tint: ColorStateList? = null) {
        // A "chromecast" showcase is started each time this is called.
        TipShowcaseHelper.createShowcase("chromecast", translator, flavorConstants, imageView).start()
        // A null icon id hides the view; any other id is drawn as a font icon with the given tint.
        castIconAnimator.setIconIdListener {
            imageView.isGone = it == null
            it?.let { imageView.setFontIcon(it, tint) }
        }
        castState.asFlow()
            .onEach { castIconAnimator.onCastStateChanged(it) }
            .launchIn(createScope())
        // When the calling coroutine's job completes, the animator's listener is cleared, so it
        // stops updating this imageView.
        with(currentJob()) { invokeOnCompletion { castIconAnimator.setIconIdListener(null) } }
    }

    companion object
}
