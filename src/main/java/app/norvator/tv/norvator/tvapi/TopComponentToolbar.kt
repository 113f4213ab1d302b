package app.norvator.tv.norvator.tvapi

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import app.di3.TranslationService
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.components.FilterComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.showcase.buildFont
import app.ui.membericon.MemberIconBinder
import javax.inject.Inject
import nl.wellaria.vlaanderen.R

/** Top bar of component screens: back or components icon, navigation dropdown and filter labels. */
class TopComponentToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    @Inject
    lateinit var icon: MemberIconBinder

    @Inject
    lateinit var translator: TranslationService

    private val componentsIcon: ImageView
    private val dropdownTextView: TextView
    private val mainFilterTextView: TextView
    val secondFilterTextView: TextView
    private var backNavigation = false

    init {
        inflate(context, R.layout.top_component_toolbar, this)
        componentsIcon = findViewById(R.id.toolbar_components_icon)!!
        dropdownTextView = findViewById(R.id.toolbar_dropdown)!!
        mainFilterTextView = findViewById(R.id.toolbar_main_filter)!!
        secondFilterTextView = findViewById(R.id.toolbar_second_filter)!!
        ExApplication.appComponent().inject(this)
    }

    /**
     * Shows the current component as the label that opens its siblings' chooser and its top-right
     * items as icons, then binds its (member) icon; suspends while the icon is observed.
     */
    suspend fun setupNavigation(
        currentComponent: NavigationComponent,
        otherNavigationComponents: List<NavigationComponent>,
        onSelected: (NavigationComponent, View) -> Unit,
        showDropdown: Boolean
    ) {
        backNavigation = showDropdown
        dropdownTextView.isVisible = showDropdown
        dropdownTextView.text = labelOf(currentComponent)
        val (iconComponents, menuComponents) = otherNavigationComponents.partition { it.location == ComponentLocation.TOP_RIGHT }
        // The host opens the chooser of the top items (or the only one): from a tab, through its first top item.
        dropdownTextView.setOnClickListener { anchor -> onSelected(menuComponents.firstOrNull() ?: currentComponent, anchor) }
        // Top-right items show as icons at the end of the bar.
        iconComponents.forEach { c ->
            addView(ImageView(context).apply {
                setImageDrawable(buildFont(context, c.icon.orEmpty()))
                contentDescription = labelOf(c)
                setOnClickListener { onSelected(c, it) }
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END))
        }
        icon.bindIconWhenEnabled(componentsIcon, currentComponent, calledFromToolbarSetup = true)
    }

    fun setupNavigation(onClickBack: (View) -> Unit) = setBack(BACK_ICON, onClickBack)

    fun setNavigation(onLeftClick: ((View) -> Unit)? = null, backAction: (() -> Unit)? = null) =
        setBack(BACK_ICON) { onLeftClick?.invoke(it); backAction?.invoke() }

    fun setBackAction(iconCode: String, action: (View) -> Unit) = setBack(iconCode, action)

    fun setNavigationIcon(iconCode: String, action: (View) -> Unit) = setBack(iconCode, action)

    fun setupBackNavigation(action: (View) -> Unit) = setBack(BACK_ICON, action)

    fun setOnBackClickListener(action: (View) -> Unit) = setBack(BACK_ICON, action)

    fun onBackPressed(action: (View) -> Unit) = setBack(BACK_ICON, action)

    fun setActionBack(action: (View) -> Unit) = setNavigationOnClickListener(action)

    fun showBackButton() {
        navigationIcon = buildFont(context, BACK_ICON)
        componentsIcon.isVisible = false
    }

    fun showComponentsIcon() {
        navigationIcon = null
        componentsIcon.isVisible = true
    }

    fun setComponentsIconClickListener(listener: (View) -> Unit) = componentsIcon.setOnClickListener(listener)

    /** True when the toolbar navigates between sibling components, which are kept on the back stack. */
    fun hasBackNavigation() = backNavigation

    fun onFilterClick(action: (View) -> Unit) {
        mainFilterTextView.isVisible = true
        mainFilterTextView.setOnClickListener(action)
    }

    fun setMainFilter(filter: FilterComponent, onClick: (View) -> Unit) = setFilter(mainFilterTextView, filter, onClick)

    fun setFilter(textView: TextView, filter: FilterComponent, onClick: (View) -> Unit) {
        textView.tag = filter
        textView.text = labelOf(filter)
        textView.isVisible = true
        textView.setOnClickListener(onClick)
    }

    /** Hides and clears both filter labels. */
    fun reset() = listOf(mainFilterTextView, secondFilterTextView).forEach {
        it.tag = null
        it.text = null
        it.isVisible = false
        it.setOnClickListener(null)
    }

    /** Re-translates the shown filter labels with the given translations. */
    fun applyTranslations(translations: TranslationService) {
        translator = translations
        listOf(mainFilterTextView, secondFilterTextView).forEach { tv ->
            (tv.tag as? FilterComponent)?.let { tv.text = labelOf(it) }
        }
    }

    private fun setBack(iconCode: String, action: (View) -> Unit) {
        navigationIcon = buildFont(context, iconCode)
        setNavigationOnClickListener(action)
    }

    private fun labelOf(c: NavigationComponent) =
        translator.translateOrElse(c.label.orEmpty(), emptyArray()) { c.title }

    private fun labelOf(f: FilterComponent) =
        translator.translateOrElse(f.label.orEmpty(), emptyArray()) { f.title.orEmpty() }

    private companion object {
        const val BACK_ICON = "e953"
    }
}
