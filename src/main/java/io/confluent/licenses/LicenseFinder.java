package io.confluent.licenses;

/**
 * Holds the license texts fetched for the report, shared by every row.
 */
public class LicenseFinder {
  /**
   * The cache is static and nothing here clears it, so a URL is read at most once for as long as
   * the class stays loaded.
   */
  public static LicenseCache licenseCache = new LicenseCache();
}
