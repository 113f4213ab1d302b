/*
 * Provides a tree node with no descendants: getDescendants always returns the empty, immutable
 * set, never null.
 */
package lifecycle;

import androidx.annotation.NonNull;

import com.bumptech.glide.k_2;

import java.util.Collections;
import java.util.Set;

final class EmptyRequestManagerTreeNode implements RequestManagerTreeNode {
  @NonNull
  @Override
  public Set<k_2> getDescendants() {
    return Collections.emptySet();
  }
}
