/*
 * Maps a minimum viewing age to a parental-rating drawable for the rating family chosen in user
 * preferences. getRatingIcon reads the preference on each call and dispatches to one of four
 * per-family lookups. Each lookup covers ages 2 through 18 and returns null outside that range.
 * The two flags instead capture the preference once, when the object is first initialized, so they
 * do not follow later preference changes.
 */
package app.ui.membericon

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.parentalControl.PGIconType
import nl.wellaria.vlaanderen.R

object ObdeTroIcons {
    /**
     * True for every icon type except Nicam.
     */
    val isRatingIconsTextType: Boolean = getSettings().getParentalIconType() != PGIconType.Nicam

    /**
     * True only for the Vietnam type.
     */
    val isPgIconsTextType: Boolean = getSettings().getParentalIconType() == PGIconType.Vietnam

    /**
     * Fetched from the application component on each call.
     */
    private fun getSettings() = ExApplication.AppComponentAccessor.getComponent().getUserPreferences()

    /**
     * Ages 2..18 map one-to-one to vietnam_pg_ drawables; 0, 1, 19 or negative ages yield null, so
     * callers must handle a missing icon.
     */
    private fun vietnamPgIcon(minimumAge: Int): Int? {
        return when (minimumAge) {
            2 -> R.drawable.vietnam_pg_2
            3 -> R.drawable.vietnam_pg_3
            4 -> R.drawable.vietnam_pg_4
            5 -> R.drawable.vietnam_pg_5
            6 -> R.drawable.vietnam_pg_6
            7 -> R.drawable.vietnam_pg_7
            8 -> R.drawable.vietnam_pg_8
            9 -> R.drawable.vietnam_pg_9
            10 -> R.drawable.vietnam_pg_10
            11 -> R.drawable.vietnam_pg_11
            12 -> R.drawable.vietnam_pg_12
            13 -> R.drawable.vietnam_pg_13
            14 -> R.drawable.vietnam_pg_14
            15 -> R.drawable.vietnam_pg_15
            16 -> R.drawable.vietnam_pg_16
            17 -> R.drawable.vietnam_pg_17
            18 -> R.drawable.vietnam_pg_18
            else -> null
        }
    }

    /**
     * Same age range and null fallback as the Vietnam lookup, using fsk_pg_ drawables.
     */
    private fun fskPgIcon(minimumAge: Int): Int? {
        return when (minimumAge) {
            2 -> R.drawable.fsk_pg_2
            3 -> R.drawable.fsk_pg_3
            4 -> R.drawable.fsk_pg_4
            5 -> R.drawable.fsk_pg_5
            6 -> R.drawable.fsk_pg_6
            7 -> R.drawable.fsk_pg_7
            8 -> R.drawable.fsk_pg_8
            9 -> R.drawable.fsk_pg_9
            10 -> R.drawable.fsk_pg_10
            11 -> R.drawable.fsk_pg_11
            12 -> R.drawable.fsk_pg_12
            13 -> R.drawable.fsk_pg_13
            14 -> R.drawable.fsk_pg_14
            15 -> R.drawable.fsk_pg_15
            16 -> R.drawable.fsk_pg_16
            17 -> R.drawable.fsk_pg_17
            18 -> R.drawable.fsk_pg_18
            else -> null
        }
    }


    /**
     * Same age range and null fallback, using cnc_pg_ drawables.
     */
    private fun cncPgIcon(minimumAge: Int): Int? {
        return when (minimumAge) {
            2 -> R.drawable.cnc_pg_2
            3 -> R.drawable.cnc_pg_3
            4 -> R.drawable.cnc_pg_4
            5 -> R.drawable.cnc_pg_5
            6 -> R.drawable.cnc_pg_6
            7 -> R.drawable.cnc_pg_7
            8 -> R.drawable.cnc_pg_8
            9 -> R.drawable.cnc_pg_9
            10 -> R.drawable.cnc_pg_10
            11 -> R.drawable.cnc_pg_11
            12 -> R.drawable.cnc_pg_12
            13 -> R.drawable.cnc_pg_13
            14 -> R.drawable.cnc_pg_14
            15 -> R.drawable.cnc_pg_15
            16 -> R.drawable.cnc_pg_16
            17 -> R.drawable.cnc_pg_17
            18 -> R.drawable.cnc_pg_18
            else -> null
        }
    }

    /**
     * Same age range and null fallback, using nicam_pg_ drawables.
     */
    private fun nicamPgIcon(minimumAge: Int): Int? {
        return when (minimumAge) {
            2 -> R.drawable.nicam_pg_2
            3 -> R.drawable.nicam_pg_3
            4 -> R.drawable.nicam_pg_4
            5 -> R.drawable.nicam_pg_5
            6 -> R.drawable.nicam_pg_6
            7 -> R.drawable.nicam_pg_7
            8 -> R.drawable.nicam_pg_8
            9 -> R.drawable.nicam_pg_9
            10 -> R.drawable.nicam_pg_10
            11 -> R.drawable.nicam_pg_11
            12 -> R.drawable.nicam_pg_12
            13 -> R.drawable.nicam_pg_13
            14 -> R.drawable.nicam_pg_14
            15 -> R.drawable.nicam_pg_15
            16 -> R.drawable.nicam_pg_16
            17 -> R.drawable.nicam_pg_17
            18 -> R.drawable.nicam_pg_18
            else -> null
        }
    }

    /**
     * The when expression has no else branch, so it compiles only while it lists every PGIconType
     * value; a new type needs a branch here. Example: a Nicam setting with minimumAge 12 returns
     * R.drawable.nicam_pg_12, while minimumAge 21 returns null.
     */
    fun getRatingIcon(minimumAge: Int) = when(getSettings().getParentalIconType()){
        PGIconType.Vietnam -> vietnamPgIcon(minimumAge)
        PGIconType.FSK -> fskPgIcon(minimumAge)
        PGIconType.CNC -> cncPgIcon(minimumAge)
        PGIconType.Nicam -> nicamPgIcon(minimumAge)
    }
}
