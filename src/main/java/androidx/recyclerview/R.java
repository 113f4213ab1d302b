package androidx.recyclerview;

/**
 * AndroidX RecyclerView resource IDs.
 */
public final class R {
  private R() {
    // Prevent instantiation
  }

  /**
   * Attribute IDs for recyclerview.
   */
  public static final class attr {
    private attr() {
      // Prevent instantiation
    }

    public static final int fastScrollEnabled = 0x7f0401ad;
    public static final int fastScrollHorizontalThumbDrawable = 0x7f0401ae;
    public static final int fastScrollHorizontalTrackDrawable = 0x7f0401af;
    public static final int fastScrollVerticalThumbDrawable = 0x7f0401b0;
    public static final int fastScrollVerticalTrackDrawable = 0x7f0401b1;
    public static final int layoutManager = 0x7f040234;
    public static final int recyclerViewStyle = 0x7f040349;
    public static final int reverseLayout = 0x7f040351;
    public static final int spanCount = 0x7f0403a7;
    public static final int stackFromEnd = 0x7f0403b1;
  }

  /**
   * Dimension IDs for recyclerview.
   */
  public static final class dimen {
    private dimen() {
      // Prevent instantiation
    }

    public static final int fastscroll_default_thickness = 0x7f070136;
    public static final int fastscroll_margin = 0x7f070137;
    public static final int fastscroll_minimum_range = 0x7f070138;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f070157;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f070158;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7f070159;
  }

  /**
   * ID resources for recyclerview.
   */
  public static final class id {
    private id() {
      // Prevent instantiation
    }

    public static final int item_touch_helper_previous_elevation = 0x7f0a021f;
  }

  /**
   * Styleable arrays for recyclerview.
   */
  public static final class styleable {
    private styleable() {
      // Prevent instantiation
    }

    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;

    public static final int[] RecyclerView = {
        0x010100c4, 0x010100eb, 0x010100f1, 0x7f0401ad, 0x7f0401ae,
        0x7f0401af, 0x7f0401b0, 0x7f0401b1, 0x7f040234, 0x7f040351,
        0x7f0403a7, 0x7f0403b1
    };
  }
}
