package app.showcase;

import nl.wellaria.vlaanderen.R;

/**
 * The attributes that PrefixEditText reads; index 0 is its prefix text.
 */
public final class PrefixAttrs {
  public static final int[] PREFIX_EDIT_TEXT = R.styleable.PrefixEditText;
}
