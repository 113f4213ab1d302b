package app.norvator.tv.norvator.model.parentalControl

/** The rating icon set, chosen from the user's country. */
enum class PGIconType {
    Vietnam,
    CNC,
    FSK,
    Nicam;

    companion object {
        /** The selectable age levels (2 to 18, the range the icon sets cover) with their texts. */
        fun mapPgGuidanceRating(type: PGIconType): Map<Int, String> =
            (2..18).associateWith { getPgTextForAge(type, it) }
    }
}

/** The rating text shown for a minimum age, e.g. "16+". */
fun getPgTextForAge(type: PGIconType, age: Int): String = "$age+"
