/*
 * Two boolean queries; PermissionFactory builds instances and CacheManagerFactory takes one as an
 * input.
 */
package app.di3;

public interface PermissionChecker {
  boolean isGranted();

  boolean isEnabled();
}
