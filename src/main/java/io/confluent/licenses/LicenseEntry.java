package io.confluent.licenses;

import com.google.common.collect.Maps;

import java.io.PrintStream;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * One license that an artifact declares, by name, URL or both.
 */
public class LicenseEntry {

  /** Standard license name to the URL of its text. */
  public static Map<String, String> licenseNameToUrlMap = Maps.newHashMap();
  /** The same pairs as licenseNameToUrlMap, the other way round. */
  public static Map<String, String> licenseUrlToNameMap = Maps.newHashMap();
  /** Lower-case spellings that artifacts use, and the standard names themselves, to the standard name. */
  private static Map<String, String> standardNames = Maps.newHashMap();

  static {
    // This block runs after the three map initializers above it. Placed before them, it would find
    // the maps still null.
    addLicense("Apache License 2.0", "https://www.apache.org/licenses/LICENSE-2.0.txt",
        "The Apache Software License, Version 2.0", "Apache License, Version 2.0", "Apache 2.0");
    addLicense("MIT License", "https://opensource.org/licenses/MIT", "MIT", "The MIT License");
    addLicense("BSD 3-Clause License", "https://opensource.org/licenses/BSD-3-Clause",
        "BSD 3-Clause", "New BSD License", "The BSD 3-Clause License");
    addLicense("Eclipse Public License 1.0", "https://www.eclipse.org/legal/epl-v10.html",
        "Eclipse Public License - v 1.0", "EPL 1.0");
    addLicense("CDDL 1.0", "https://opensource.org/licenses/CDDL-1.0",
        "Common Development and Distribution License (CDDL) v1.0", "CDDL");
    addLicense("GNU LGPL 2.1", "https://www.gnu.org/licenses/old-licenses/lgpl-2.1.txt",
        "GNU Lesser General Public License, Version 2.1", "LGPL 2.1");
  }

  /**
   * Each call overwrites earlier pairs that share its name, URL or a spelling. The URLs here are
   * all distinct.
   */
  private static void addLicense(String name, String url, String... spellings) {
    licenseNameToUrlMap.put(name, url);
    licenseUrlToNameMap.put(url, name);
    // The standard name is added too, so any casing of it maps back to itself.
    standardNames.put(name.toLowerCase(Locale.ROOT), name);
    for (String spelling: spellings)
      standardNames.put(spelling.toLowerCase(Locale.ROOT), name);
  }

  /**
   * The standard name for a known spelling, compared ignoring case and surrounding spaces; any
   * other name comes back unchanged.
   */
  public static String standardizeLicenseName(String name) {
    // The name must not be null. Locale.ROOT keeps case folding the same in every default locale.
    // For example, " the apache software license, version 2.0" becomes "Apache License 2.0".
    String standard=standardNames.get(name.trim().toLowerCase(Locale.ROOT));
    return standard!=null?standard:name;
  }

  private String name=null;
  private String url=null;

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * Writes the entry into the License(s) cell, linked when the URL is set; each entry ends a line.
   */
  public void printEntry(PrintStream printStream) {
    // With no name, a linked entry still prints with an empty link text.
    String label=this.getName()!=null?this.getName():"";
    if (this.getUrl()!=null)
      printStream.printf("<A HREF=\"%s\">%s</A><BR>", this.getUrl(), label);
    else
      printStream.printf("%s<BR>", label);
  }

  /**
   * Two entries are equal when name and URL both match, with null matching null. Sets of entries
   * then keep one copy of each.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof LicenseEntry))
      return false;
    LicenseEntry other=(LicenseEntry) o;
    return Objects.equals(this.name, other.name) && Objects.equals(this.url, other.url);
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.name, this.url);
  }

  @Override
  public String toString() {
    return "LicenseEntry{name='" + name + "', url='" + url + "'}";
  }
}
