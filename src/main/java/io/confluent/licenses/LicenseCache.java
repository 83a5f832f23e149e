package io.confluent.licenses;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * License texts by URL: each URL is read once as UTF-8 and then served from memory.
 */
public class LicenseCache {

  /**
   * Keys are the URL strings as given, so two spellings of one address are read twice.
   */
  private final Map<String, String> licenses = Maps.newHashMap();

  /**
   * The text at the URL, or null when the URL is null or can't be read.
   */
  public String getLicense(String url) {
    if (url==null)
      return null;
    String license=this.licenses.get(url);
    if (license==null) {
      try {
        license=IOUtils.toString(new URL(url), StandardCharsets.UTF_8);
      } catch (IOException e) {
        // A failed read is not stored, so the next call for the same URL tries again.
        return null;
      }
      this.licenses.put(url, license);
    }
    return license;
  }
}
