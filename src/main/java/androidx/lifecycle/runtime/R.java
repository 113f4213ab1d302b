package androidx.lifecycle.runtime;

/**
 * Androidx lifecycle runtime resource IDs.
 */
public final class R {
  private R() {
    // Prevent instantiation
  }

  /**
   * Resource IDs for androidx lifecycle runtime.
   */
  public static final class id {
    private id() {
      // Prevent instantiation
    }

    public static final int view_tree_lifecycle_owner = 0x7f0a04d0;
  }
}
