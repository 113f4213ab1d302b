/*
 * Builds and shows the details list for an asset. update flattens the description, an optional
 * end-time line, credits, genres and formats, and technical metadata into one ordered list of
 * typed rows, and onCreateViewHolder maps each view type to a holder and text style. Section
 * titles are stored as translation keys and resolved only at bind time, because TextHolder
 * translates any plain String it receives but shows styled CharSequences with icon spans
 * unchanged. Technical rows come from buildMetaLines, which collects video quality, age rating and
 * rating categories, then audio and subtitle languages for on-demand assets. update runs once from
 * init, so language names use the preferred locale value of that moment.
 */
package app.cast.ui2

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.prefs2.age2
import app.prefs2.appendIconText
import app.prefs2.appendPgIcon
import app.prefs2.appendRatingIcons
import app.prefs2.describeAsset
import app.prefs2.getAgeRatingIconRes
import app.prefs2.getQualityIcon
import app.config.FeatureConfig
import app.download.getEndTimeText
import app.ui.imageoverlay.setMargins
import app.ui.imageoverlay.applyTextStyle
import app.ui.imageoverlay.formatSummary
import app.ui.imageoverlay.formatsOf
import app.ui.imageoverlay.genresOf
import app.ui.imageoverlay.setTextOrHide
import app.language.LanguageCodes
import app.language.ISO3LanguageOrNull
import app.language.asLocale
import app.ui.membericon.ObdeTroIcons
import obdetro.RatingCategoryLookup
import app.di3.TranslationService
import app.ui.isNotNullOrEmpty
import app.norvator.tv.norvator.model.tvapi.AssetLanguage
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.ModalCastData
import app.norvator.tv.norvator.model.tvapi.ShortVod
import kotlinx.coroutines.flow.StateFlow
import nl.wellaria.vlaanderen.R
import java.util.Locale

/**
 * Details adapter.
 *
 * @param translator        TranslationService
 * @param detailsItem       DetailsItem
 * @param castData          Cast data
 * @param viewContext       View context used for resources
 * @param prefferedLocale   Preferred locale for language display
 * @param flavorConstants   Flavor specific constants.
 */
internal class DetailsAdapter(
    private val translator: TranslationService,
    private val detailsItem: DetailsItem,
    private val castData: ModalCastData,
    private val viewContext: Context,
    private val prefferedLocale: StateFlow<Locale>,
    private val flavorConstants: FeatureConfig
) : RecyclerView.Adapter<BaseViewHolder<*, *>>() {

    /**
     * Each VIEW_TYPE value selects a holder and style in onCreateViewHolder, and any value missing
     * from that when makes it throw IllegalArgumentException.
     */
    companion object DetailsAdapterCompanion {
        private const val SEPARATOR = ", "
        private const val VIEW_TYPE_CREDIT = 1
        private const val VIEW_TYPE_TITLE = 2
        private const val VIEW_TYPE_ROLE_CAST = 3
        private const val VIEW_TYPE_DESCRIPTION = 4
        private const val VIEW_TYPE_DESCRIPTION_SECONDARY = 5
        private const val VIEW_TYPE_GENRE = 6
    }

    /**
     * Flat backing list in display order; each entry pairs a view type with its data, which is a
     * translation key, a formatted CharSequence or a CreditData for link rows.
     */
    private val items: ArrayList<ListItem<Any>> = ArrayList()

    /**
     * Must stay below the items declaration: property initializers and init blocks run in source
     * order, so moving it up would make update touch a list that does not exist yet.
     */
    init {
        update()
    }

    private fun buildMetaLines(detailsItem: DetailsItem): List<CharSequence> {
        // Episode data is preferred for rating categories and languages, while video quality and
        // age rating below always read shortAsset.
        val shortAsset = detailsItem.episode ?: detailsItem.shortAsset
        val lines = mutableListOf<CharSequence>()

        //Video quality
        val hdIcon = detailsItem.shortAsset.getQualityIcon()
        if (hdIcon != null) {
            val hdVideoIconHeight = viewContext.resources.getDimensionPixelSize(nl.wellaria.vlaanderen.R.dimen.HDHeightIconSize)
            val hdVideoIconWidth = viewContext.resources.getDimensionPixelSize(nl.wellaria.vlaanderen.R.dimen.HDWidthIconSize)
            // A null or blank result from appendIconText is dropped, so an asset without usable
            // quality text adds no empty row.
            viewContext.appendIconText(
                iconCode = hdIcon,
                iconSize = hdVideoIconHeight,
                prefix = translate("sg.ui.details.videoquality") + " : ",
                textColorRes = R.color.subtitleText
            )?.takeIf { it.isNotBlank() }?.let { lines.add(it) }
        }

        //Show the age rating icon if there is one for the age
        detailsItem.shortAsset.age2.takeIf { getAgeRatingIconRes(it.toInt()) != null }?.let {
                // Only ages that map to a rating icon reach this point, because the takeIf above
                // checks getAgeRatingIconRes with the same Int value.
                val age = it.toInt()
                val verySmallIconSize =
                    viewContext.resources.getDimensionPixelSize(R.dimen.verySmallIconSize)
                viewContext.appendPgIcon(
                    pgIcon = age,
                    prefix = translate("sg.ui.pg.age_rating") + " : ",
                    iconSize = verySmallIconSize
                )
            }?.takeIf { it.isNotBlank() }?.let { lines.add(it) }

        // Null or blank category output is skipped, so an asset without categories adds no row.
        buildRatingCategories(shortAsset.ratingCategories)?.takeIf { it.isNotBlank() }?.let { lines.add(it) }

        // Only ShortVod assets carry language tracks; every other asset type returns just the
        // lines gathered so far.
        return if (shortAsset is ShortVod) {
            appendLanguageLines(shortAsset, lines)
        } else lines
    }

    /**
     * Appends to the list it is given and returns that same list, adding at most one audio row and
     * one subtitle row after the existing lines.
     */
    private fun appendLanguageLines(
        shortAsset: ShortVod,
        lines: MutableList<CharSequence>
    ): List<CharSequence> {
        val audioTracks = mutableListOf<String>()
        val subtitleTracks = mutableListOf<String>()

        // A null languages list adds nothing; a track without a code or whose name resolves to
        // null is skipped, and two tracks with the same code are listed twice.
        shortAsset.languages?.forEach { asset ->

            when (asset.type) {
                AssetLanguage.Type.AUDIO -> asset.code?.let { languageName(it) }?.let {
                    audioTracks.add(
                        it
                    )
                }
                AssetLanguage.Type.SUBTITLE -> asset.code?.let { languageName(it) }?.let { subtitleTracks.add(it) }
                else -> {} // Do nothing.
            }
        }

        // Example: audio codes resolving to Dutch and English give the translated label followed
        // by " : Dutch, English".
        if (audioTracks.isNotEmpty()) {
            lines.add(
                (translate("sg.ui.details.languages") + " : " + audioTracks.joinToString(
                    separator = SEPARATOR
                ))
            )
        }
        if (subtitleTracks.isNotEmpty()) {
            lines.add(
                (translate("sg.ui.details.subtitles") + " : " + subtitleTracks.joinToString(
                    separator = SEPARATOR
                ))
            )
        }

        return lines
    }

    /**
     * Converts the code with ISO3LanguageOrNull when it can and keeps the raw code otherwise, lets
     * LanguageCodes remap the result, then renders it as a language name in the current preferred
     * locale.
     */
    private fun languageName(code: String): String? {
        val iso3Code = code.ISO3LanguageOrNull() ?: code
        val languageCode = LanguageCodes.getLanguageCodesMap()[iso3Code] ?: iso3Code
        return languageCode.asLocale().getDisplayLanguage(prefferedLocale.value)
    }

    /**
     * Returns null for a null or empty list, so buildMetaLines adds no row.
     */
    private fun buildRatingCategories(ratingCategories: List<String>?): CharSequence? {
        if (ratingCategories == null || ratingCategories.isEmpty()) return null

        // Text mode joins translated category labels after the prefix, while icon mode delegates
        // the whole line to appendRatingIcons.
        return if (ObdeTroIcons.isRatingIconsTextType) {
            StringBuilder().apply {
                append(translate("sg.ui.categories.label") + " : ")
                // labelEnd records the prefix length so a separator is written only once a label
                // already follows the prefix. Codes with no lookup match are skipped and add no
                // separator: codes A, unknown and B give "prefix : A, B". If no code matches, the
                // prefix alone is returned.
                val labelEnd = length
                ratingCategories.forEachIndexed { index, code ->
                    val categoryItem = RatingCategoryLookup.findRatingCategoryItem(code) ?: return@forEachIndexed
                    if (length != labelEnd) {
                        append(SEPARATOR)
                    }
                    append(translator.translate(categoryItem.label))
                }
            }
        } else {
            viewContext.appendRatingIcons(
                categories = ratingCategories,
                iconSize = viewContext.resources.getDimensionPixelSize(R.dimen.verySmallIconSize),
                prefix = translate("sg.ui.categories.label") + " : ",
                textColorRes = R.color.subtitleText
            )

        }
    }



    /**
     * Builds a full-width, wrap-height TextView aligned to start, with a bottom margin from a
     * dimension resource and a top margin that is 0 unless marginTopId is given. The colour is set
     * again after applyTextStyle so the given colour wins over any colour the style applies.
     */
    private fun createTextView(
        parent: ViewGroup,
        style: Int,
        marginBottomId: Int,
        @ColorRes textColorRes: Int = nl.wellaria.vlaanderen.R.color.titleColor,
        marginTopId: Int? = null
    ): AppCompatTextView {
        return AppCompatTextView(parent.context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.START
            setTextColor(ContextCompat.getColor(parent.context, textColorRes))
            setMargins(
                bottom = parent.context.resources.getDimensionPixelSize(marginBottomId),
                top = marginTopId?.let { parent.context.resources.getDimensionPixelSize(it) } ?: 0
            )

            applyTextStyle(style)
            setTextColor(ContextCompat.getColor(parent.context, textColorRes))
        }
    }

    private fun update() {
        // Episode data is used only when the button model asks for it and an episode exists;
        // otherwise shortAsset is used.
        val useEpisodeInfo = detailsItem.buttonModel?.shouldShowEpisodeInfo == true
        val infoAsset = if (useEpisodeInfo) detailsItem.episode ?: detailsItem.shortAsset else detailsItem.shortAsset

        // Cleared first so the list is always rebuilt from scratch.
        items.clear()
        // The description is always the first row. When describeAsset returns null, an empty
        // string is stored and TextHolder passes it to setTextOrHide.
        items.add(ListItem(VIEW_TYPE_DESCRIPTION, infoAsset.describeAsset(viewContext) ?: ""))
        detailsItem.getEndTimeText()?.run { items.add(ListItem(VIEW_TYPE_DESCRIPTION_SECONDARY, this)) }

        if (castData.credits.isNotNullOrEmpty()) {
            items.add(ListItem(VIEW_TYPE_TITLE, "sg.ui.credits.title"))
            // Example: a non-clickable role gives one row such as "Label: A, B" from
            // formatCreditLine, while a clickable role gives its translated label row followed by
            // a link row holding the same CreditData.
            castData.credits.forEach { roleData ->
                // Names that open a search of their own are links (CreditViewHolder) under their role.
                items.add(ListItem(VIEW_TYPE_ROLE_CAST, if (roleData.isClickable) translator.translate(roleData.label).orEmpty() else formatCreditLine(translator, roleData)))
                if (roleData.isClickable) items.add(ListItem(VIEW_TYPE_CREDIT, roleData))
            }
        }

        // Genres and formats share one titled section, shown when either of the two is non-empty.
        if(infoAsset.genresOf.isNotNullOrEmpty() || infoAsset.formatsOf.isNotNullOrEmpty()){
            items.add(ListItem(VIEW_TYPE_TITLE, "sg.ui.details.genres"))
            items.add(ListItem(VIEW_TYPE_ROLE_CAST, infoAsset.formatSummary(translator)))
        }

        // The title row is added only when at least one meta line exists; each line then becomes a
        // secondary description row.
        val filteredTechnicalSection = buildMetaLines(detailsItem)
        if (filteredTechnicalSection.isNotEmpty()) {
            items.add(ListItem(VIEW_TYPE_TITLE, "sg.ui.details.title"))
        }
        filteredTechnicalSection.forEach { line ->
            items.add(ListItem(VIEW_TYPE_DESCRIPTION_SECONDARY, line))
        }

        // Runs during construction, before any RecyclerView can be attached to this adapter.
        notifyDataSetChanged()
    }

    private fun translate(label: String) = translator.translate(label)

    override fun getItemCount() = items.size
    override fun getItemViewType(position: Int) = items[position].viewType
    /**
     * The generic cast is unchecked because of type erasure and only verifies BaseViewHolder, so
     * each holder's bind receives whatever data its row holds, with Unit as the callback.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int) {
        @Suppress("UNCHECKED_CAST")
        (holder as? BaseViewHolder<ListItem<Any>, Any>)?.bind(items[position], Unit)
    }

    /**
     * Title rows get toolbar style with a top margin and double bottom spacing, while secondary
     * and role rows use half spacing with their own colours.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, *> =
        when (viewType) {
            VIEW_TYPE_TITLE -> TextHolder(
                createTextView(
                    parent,
                    R.style.ToolbarTitle,
                    R.dimen.spaceDouble,
                    marginTopId = R.dimen.space
                ), translator
            )
            VIEW_TYPE_DESCRIPTION_SECONDARY -> TextHolder(
                createTextView(parent, R.style.Body1Text, R.dimen.spaceHalf, R.color.subtitleText),
                translator
            )
            VIEW_TYPE_DESCRIPTION -> TextHolder(
                createTextView(parent, R.style.Body2, R.dimen.spaceDouble, R.color.grayDescription),
                translator
            )
            VIEW_TYPE_GENRE -> GenreViewHolder(
                parent,
                translator,
                castData.onDemandComponentID
            )
            VIEW_TYPE_ROLE_CAST -> TextHolder(
                createTextView(
                    parent,
                    R.style.RoleCastStyle,
                    R.dimen.spaceHalf,
                    R.color.secondaryText
                ), translator
            )
            // Credit rows get a CreditViewHolder tied to the on-demand component ID; any other
            // type throws.
            VIEW_TYPE_CREDIT -> CreditViewHolder(parent, castData.onDemandComponentID)
            else -> throw IllegalArgumentException("Received unsupported viewType: $viewType")
        }

    /**
     * View holder to hold a single TextView
     *
     * @param itemView TextView
     * @property translator TranslationService
     */
    class TextHolder(itemView: View, private val translator: TranslationService) :
        BaseViewHolder<ListItem<out CharSequence>, Any>(itemView) {

        companion object {}

        /**
         * A String is treated as a translation key and translated here, while other CharSequences,
         * such as spanned icon lines, are shown as they are; null data reaches setTextOrHide as
         * null.
         */
        override fun bind(
            itemData: ListItem<out CharSequence>,
            callback: Any?,
            payloads: List<Bundle>?
        ) {
            (itemView as TextView).setTextOrHide(
                itemData.data?.let { if (it is String) translator.translate(it) else it }
            )
        }
    }
}
