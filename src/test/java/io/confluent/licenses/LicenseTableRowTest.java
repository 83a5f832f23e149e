/*
 * Tests LicenseTableRow on rows built through setters: the HTML header and row cells, how
 * getSimpleLicenseSet merges and labels license entries, which license and notice files are
 * written, and the sort order. Each test works in a fresh JUnit temporary folder. The url helper
 * writes small local files and passes their file: URIs as license URLs.
 */
package io.confluent.licenses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseTableRowTest {

  /**
   * Read from LicenseEntry's table so the expected links follow that table.
   */
  private static final String APACHE_URL = LicenseEntry.licenseNameToUrlMap.get("Apache License 2.0");

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static LicenseTableRow row(String groupId, String artifactId, String name, String version) {
    LicenseTableRow row = new LicenseTableRow();
    row.setGroupId(groupId);
    row.setArtifactId(artifactId);
    row.setArtifactName(name);
    row.setVersion(version);
    return row;
  }

  private static LicenseEntry entry(String name, String url) {
    LicenseEntry entry = new LicenseEntry();
    entry.setName(name);
    entry.setUrl(url);
    return entry;
  }

  @Test
  public void printsHeaderAndRows() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream out = new PrintStream(bytes, true, "UTF-8");
    File table = new File(folder.getRoot(), "report/index.html");
    File licenseDir = new File(folder.getRoot(), "report/licenses");
    LicenseTableRow linked = row("g", "a", "a", "1.0");
    linked.setUrl("http://a.example");
    // The leading space and lower case still give "Apache License 2.0" with its URL, because
    // standardizeLicenseName trims and ignores case.
    linked.addLicenseEntry(entry(" the apache software license, version 2.0", null));
    LicenseTableRow withFile = row("g", "b", "b", null);
    withFile.setHasLicenseFile(true);

    LicenseTableRow.printHeader(out);
    linked.printRow(out, licenseDir, table);
    withFile.printRow(out, licenseDir, table);
    // The same row is printed again after its source is set; the expected link text changes from
    // the file name to "b.jar" while the link target stays the same.
    withFile.setSource("b.jar");
    withFile.printRow(out, licenseDir, table);

    assertEquals("<THEAD>\n<TR>\n<TD>Artifact</TD><TD>Type</TD><TD>Version</TD><TD>License(s)</TD></TR>\n</THEAD>\n"
        + "<TR>\n<TD><A HREF=\"http://a.example\">a</A></TD><TD></TD><TD>1.0</TD>"
        + "<TD><A HREF=\"" + APACHE_URL + "\">Apache License 2.0</A><BR></TD></TR>\n"
        + "<TR>\n<TD>b</TD><TD></TD><TD></TD><TD><A HREF=\"licenses/LICENSE-b.txt\">LICENSE-b.txt</A></TD></TR>\n"
        + "<TR>\n<TD>b</TD><TD></TD><TD></TD><TD><A HREF=\"licenses/LICENSE-b.txt\">b.jar</A></TD></TR>\n",
        bytes.toString("UTF-8"));
  }

  /**
   * Five entries become three: the three Apache forms (URL only, spelling only, spelling with URL)
   * merge into one standard entry. The unknown URL is labelled with the row's source "a.pom", and
   * the null/null entry is kept unchanged.
   */
  @Test
  public void simpleLicenseSetStandardizesEntries() {
    LicenseTableRow row = row("g", "a", "a", "1.0");
    row.setSource("a.pom");
    row.addLicenseEntry(entry(null, APACHE_URL));
    row.addLicenseEntry(entry("Apache 2.0", null));
    row.addLicenseEntry(entry("Apache License, Version 2.0", APACHE_URL));
    row.addLicenseEntry(entry(null, "http://unknown.example/license"));
    row.addLicenseEntry(entry(null, null));

    assertEquals(Sets.newHashSet(entry("Apache License 2.0", APACHE_URL),
        entry("link from artifact (a.pom)", "http://unknown.example/license"), entry(null, null)),
        row.getSimpleLicenseSet());
  }

  /**
   * Explicit license text is used instead of any URL. A single URL gives LICENSE-<artifact>.txt,
   * and several give numbered files from -0. The order of x and y is not fixed, so they are
   * compared as a set.
   */
  @Test
  public void writesLicenseFiles() throws Exception {
    File out = folder.newFolder("licenses");
    LicenseTableRow explicit = row("g", "a", "a", "1.0");
    explicit.setLicenseText("own text");
    explicit.addLicenseEntry(entry(null, url("ignored.txt", "ignored")));
    explicit.writeLicenseFile(out);

    LicenseTableRow single = row("g", "b", "b", "1.0");
    single.addLicenseEntry(entry(null, url("one.txt", "one")));
    single.writeLicenseFile(out);

    LicenseTableRow several = row("g", "c", "c", "1.0");
    several.addLicenseEntry(entry(null, url("x.txt", "x")));
    several.addLicenseEntry(entry(null, url("y.txt", "y")));
    // missing.txt is never created, so this URL can't be read; the exact listing below expects no
    // file for it.
    several.addLicenseEntry(entry(null, new File(folder.getRoot(), "missing.txt").toURI().toString()));
    several.writeLicenseFile(out);

    assertEquals("own text", read(new File(out, "LICENSE-a.txt")));
    assertEquals("one", read(new File(out, "LICENSE-b.txt")));
    assertEquals(Sets.newHashSet("x", "y"),
        Sets.newHashSet(read(new File(out, "LICENSE-c-0.txt")), read(new File(out, "LICENSE-c-1.txt"))));
    // File.list returns names in no set order, so they are sorted before comparing.
    String[] names = out.list();
    Arrays.sort(names);
    assertArrayEquals(new String[] {"LICENSE-a.txt", "LICENSE-b.txt", "LICENSE-c-0.txt", "LICENSE-c-1.txt"}, names);
  }

  @Test
  public void writesNoticeFileOnlyWithNoticeText() throws Exception {
    File out = folder.newFolder("notices");
    LicenseTableRow withNotice = row("g", "a", "a", "1.0");
    withNotice.setNoticeText("notice");
    withNotice.writeNoticeFile(out);
    // This row has no notice text, so only NOTICE-a.txt may appear.
    row("g", "b", "b", "1.0").writeNoticeFile(out);

    assertArrayEquals(new String[] {"NOTICE-a.txt"}, out.list());
    assertEquals("notice", read(new File(out, "NOTICE-a.txt")));
  }

  @Test
  public void sortsByGroupArtifactNameVersionWithNullsLast() {
    // Rows are ordered by group, artifact, name, then version, with null after any value at each
    // level. For example, version null follows "2" but comes before name "y".
    List<LicenseTableRow> expected = Lists.newArrayList(row("a", "a", "x", "1"), row("a", "a", "x", "2"),
        row("a", "a", "x", null), row("a", "a", "y", "0"), row("a", "a", null, "0"), row("a", "b", "a", "0"),
        row("a", null, "a", "0"), row("b", "a", "a", "0"), row(null, "a", "a", "0"));
    // Lists.reverse is only a view; copying it gives a mutable list in the wrong order for the
    // sort to fix.
    List<LicenseTableRow> rows = Lists.newArrayList(Lists.reverse(expected));
    Collections.sort(rows);
    assertEquals(expected, rows);
  }

  /**
   * TemporaryFolder.newFile fails if the name already exists, so each file name can be used only
   * once per test.
   */
  private String url(String fileName, String text) throws Exception {
    File file = folder.newFile(fileName);
    FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
    return file.toURI().toString();
  }

  private static String read(File file) throws Exception {
    return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
  }
}
