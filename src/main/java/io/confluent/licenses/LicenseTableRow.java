/*
 * Holds one dependency's metadata and licenses, renders them as an HTML table row, and writes its
 * license and notice texts to files. printHeader emits the four column headings that printRow
 * fills in the same order. Before printing, getSimpleLicenseSet normalizes each license entry's
 * name and URL through LicenseEntry's lookup maps. When that set is empty but hasLicenseFile is
 * set, printRow links to the unindexed path from getLicenseFileLink, the same path
 * writeLicenseFile uses for a single license text. compareTo orders rows by group id, artifact id,
 * artifact name, then version.
 */
package io.confluent.licenses;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class LicenseTableRow implements Comparable<LicenseTableRow> {

  private String type=null;
  private String artifactName=null;
  private String version=null;
  private String groupId=null;
  private String artifactId=null;
  private String url=null;
  private String licenseText=null;
  private String noticeText=null;
  private String source=null;
  private boolean hasLicenseFile=false;
  /**
   * Filled through addLicenseEntry; setLicenses swaps in the caller's set by reference, so later
   * adds go into that set.
   */
  private Set<LicenseEntry> licenses= Sets.newHashSet();

  public Set<LicenseEntry> getLicenses() {
    return licenses;
  }

  public void setLicenses(Set<LicenseEntry> licenses) {
    this.licenses = licenses;
  }
  public String getLicenseText() {
    return this.licenseText;
  }

  public void setLicenseText(String licenseText) {
    this.licenseText = licenseText;
  }

  public String getNoticeText() {
    return this.noticeText;
  }

  public void setNoticeText(String noticeText) {
    this.noticeText = noticeText;
  }


  public String getType() {
    return this.type;
  }

  public void setType(String type) {
    this.type = type;
  }


  public String getArtifactName() {
    return this.artifactName;
  }

  public void setArtifactName(String artifactName) {
    this.artifactName = artifactName;
  }


  public String getVersion() {
    return this.version;
  }

  public void setVersion(String version) {
    this.version = version;
  }


  public String getGroupId() {
    return this.groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }


  public String getArtifactId() {
    return this.artifactId;
  }

  public void setArtifactId(String artifactId) {
    this.artifactId = artifactId;
  }


  public String getUrl() {
    return this.url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getSource() {
    return this.source;
  }

  public void setSource(String source) {
    this.source = source;
  }


  public void addLicenseEntry(LicenseEntry licenseEntry) {
    this.licenses.add(licenseEntry);
  }

  /**
   * Cells follow printHeader's order: artifact (a link when a URL is set), type, version, then
   * licenses. The fallback href is made relative to the HTML file's directory, e.g. licenseFile
   * out/index.html and link out/licenses/LICENSE-foo.txt give "licenses/LICENSE-foo.txt".
   */
  public void printRow(PrintStream printStream, File licenseOutDir, File licenseFile) throws Exception {
    printStream.print("<TR>\n");
    if (this.getUrl()!=null)
      printLink(printStream, this.getArtifactName(), this.getUrl());
    else
      printCell(printStream, this.getArtifactName());
    printCell(printStream, this.getType());
    printCell(printStream, this.getVersion());
    printStream.print("<TD>");
    this.printLicenses(printStream);
    if (this.getSimpleLicenseSet().isEmpty() && this.getHasLicenseFile()) {
      // if there is no license specified, link to the file we wrote
      File link=this.getLicenseFileLink(licenseOutDir);
      printStream.printf("<A HREF=\"%s\">%s</A>", licenseFile.toPath().getParent().relativize(link.toPath()).toString(),
          this.getSource()!=null?this.getSource():link.getName());
    }
    printStream.print("</TD>");
    printStream.print("</TR>\n");
  }

  public static void printHeader(PrintStream printStream) {

    // Table Header
    printStream.print("<THEAD>\n");
    printStream.print("<TR>\n");
    printCell(printStream, "Artifact");
    printCell(printStream, "Type");
    printCell(printStream, "Version");
    printCell(printStream, "License(s)");
    printStream.print("</TR>\n");
    printStream.print("</THEAD>\n");
  }

  private static void printCell(PrintStream printStream, String value) {
    // A null value prints an empty cell, so columns stay aligned.
    printStream.printf("<TD>%s</TD>", value!=null?value:"");
  }


  private void printLicenses(PrintStream printStream) {
    for (LicenseEntry license: this.getSimpleLicenseSet()) {
      license.printEntry(printStream);
    }
  }


  private void printLink(PrintStream printStream, String name, String url) throws Exception {
    printStream.printf("<TD><A HREF=\"%s\">%s</A></TD>", url, name);
  }

  public File getLicenseFileLink(File licenseOutDir) {
    return getLicenseFileLink(licenseOutDir, null);
  }

  /**
   * For artifact name "foo", a null index gives LICENSE-foo.txt and index 2 gives
   * LICENSE-foo-2.txt.
   */
  public File getLicenseFileLink(File licenseOutDir, Integer i) {
    if (i==null)
      return new File(licenseOutDir, "LICENSE-" + this.getArtifactName() + ".txt");
    else
      return new File(licenseOutDir, "LICENSE-" + this.getArtifactName() + "-" + i.toString() + ".txt");

  }

  public void writeLicenseFile(File licenseOutDir) throws IOException {
    // Explicit license text wins; the per-entry lookup below runs only when it is null.
    if (this.getLicenseText()!=null) {
      FileUtils.writeStringToFile(getLicenseFileLink(licenseOutDir), this.getLicenseText());
    } else if(!this.getLicenses().isEmpty()) {
      List<String>licenses=Lists.newArrayList();

      for (LicenseEntry licenseEntry: this.getLicenses()) {
        // Entries whose URL has no cached text are skipped, so the list can be shorter than the
        // license set.
        String l=LicenseFinder.licenseCache.getLicense(licenseEntry.getUrl());
        if (l!=null)
          licenses.add(l);
      }

      // Exactly one text uses the unindexed name that printRow links to; two or more are numbered
      // from 0; none writes nothing.
      if (licenses.size()==1)
        // just one file
        FileUtils.writeStringToFile(getLicenseFileLink(licenseOutDir), licenses.get(0));
      else {
        for (int i=0; i<licenses.size(); i++)
          FileUtils.writeStringToFile(getLicenseFileLink(licenseOutDir, i), licenses.get(i));
      }
    }
  }


  public void writeNoticeFile(File noticeOutDir) throws IOException {
    if (this.getNoticeText()!=null) {
      // Nothing is written when there is no notice text.
      FileUtils.writeStringToFile(new File(noticeOutDir, "NOTICE-" + this.getArtifactName() + ".txt"), this.getNoticeText());
    }
  }

  @Override
  public String toString() {
    final StringBuffer toReturn = new StringBuffer();
    toReturn.append("LicenseTableRow{" +
        "type='" + type + '\'' +
        ", artifactName='" + artifactName + '\'' +
        ", version='" + version + '\'' +
        ", groupId='" + groupId + '\'' +
        ", artifactId='" + artifactId + '\'' +
        ", url='" + url + '\'' +
        ", licenseText='" + licenseText + '\'' +
        ", noticeText='" + noticeText + '\'' +
        ", source='" + source + '\''+
        ", licenses=[");
    for (Iterator<LicenseEntry> licenseIterator=this.licenses.iterator(); licenseIterator.hasNext();) {
      LicenseEntry license = licenseIterator.next();
      toReturn.append(license.toString());
      // The separator goes only between entries, so there is no trailing ", ".
      if (licenseIterator.hasNext()) toReturn.append(", ");
    }
    toReturn.append("]}");
    return toReturn.toString();
  }

  /**
   * Builds new entries and leaves the stored ones unchanged.
   */
  public Set<LicenseEntry> getSimpleLicenseSet() {
    Set<LicenseEntry> simple=Sets.newHashSet();
    for (LicenseEntry licenseEntry: this.getLicenses()) {
      String name=licenseEntry.getName();
      String url= licenseEntry.getUrl();
      LicenseEntry simpleEntry=new LicenseEntry();
      // A missing name is looked up from the URL. If no name is found and a URL exists, the name
      // becomes "link from artifact (<source>)". If both name and URL are null, the name stays
      // null.
      if (name==null) {
        name=LicenseEntry.licenseUrlToNameMap.get(url);
        if (name==null)
          name=url!=null?"link from artifact (" + this.getSource() + ")":null;
      } else {
        // Given names are passed through standardizeLicenseName, so the URL lookup below uses the
        // standardized form.
        name=LicenseEntry.standardizeLicenseName(name);
      }

      if (url==null) {
        // Runs after the name is resolved, so a name recovered from the URL map or standardized
        // can still supply a URL.
        url = LicenseEntry.licenseNameToUrlMap.get(name);
      }
      simpleEntry.setUrl(url);
      simpleEntry.setName(name);
      simple.add(simpleEntry);
    }
    return simple;
  }

  public void setHasLicenseFile(boolean b) {
    this.hasLicenseFile=b;
  }

  public boolean getHasLicenseFile() {
    return this.hasLicenseFile;
  }


  @Override
  public int compareTo(LicenseTableRow o) {
    // Each key uses natural String order with nulls last, so a row with no group id sorts after
    // every row that has one. Later keys only break ties.
    return ComparisonChain.start()
        .compare(this.getGroupId(), o.getGroupId(), Ordering.<String>natural().nullsLast())
        .compare(this.getArtifactId(), o.getArtifactId(), Ordering.<String>natural().nullsLast())
        .compare(this.getArtifactName(), o.getArtifactName(), Ordering.<String>natural().nullsLast())
        .compare(this.getVersion(), o.getVersion(), Ordering.<String>natural().nullsLast())
        .result();

  }
}
