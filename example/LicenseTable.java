// One short example: builds four rows, sorts them and writes a license report page with its
// license and notice files. The output folder is the one argument.
import io.confluent.licenses.LicenseEntry;
import io.confluent.licenses.LicenseTableRow;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LicenseTable {

  public static void main(String[] args) throws Exception {
    // The output folder comes from the first argument; without one it is target/license-report,
    // relative to the working directory.
    File outDir = new File(args.length > 0 ? args[0] : "target/license-report");
    File licenseDir = new File(outDir, "licenses");
    File page = new File(outDir, "index.html");

    LicenseTableRow client = row("org.example", "client", "example-client", "1.2.0");
    client.setUrl("https://example.org/client");
    // This name is one of the spellings listed for "Apache License 2.0", so standardizeLicenseName
    // maps it to that standard name.
    client.addLicenseEntry(license("The Apache Software License, Version 2.0", null));

    LicenseTableRow codec = row("org.example", "codec", "example-codec", "3.1");
    // This entry has only a URL, taken from the static name-to-URL table, and its name stays null.
    codec.addLicenseEntry(license(null, LicenseEntry.licenseNameToUrlMap.get("MIT License")));

    LicenseTableRow parser = row("com.acme", "parser", "acme-parser", "0.9");
    parser.setLicenseText("Copyright (c) Acme. Use, copy and change this parser freely.\n");
    parser.setNoticeText("This product includes software developed at Acme.\n");
    parser.setHasLicenseFile(true);
    parser.setSource("acme-parser-0.9.jar");

    // Group and version are null; the row sort places null after any value at each level, so this
    // row sorts last.
    LicenseTableRow tools = row(null, "tools", "tools", null);

    // Arrays.asList gives a fixed-size list that still supports set, which is all Collections.sort
    // needs to sort it in place.
    List<LicenseTableRow> rows = Arrays.asList(client, codec, parser, tools);
    Collections.sort(rows);

    // The folder must exist before the PrintStream opens the page, or the File constructor throws
    // FileNotFoundException.
    outDir.mkdirs();
    try (PrintStream out = new PrintStream(page, "UTF-8")) {
      out.print("<HTML><BODY><TABLE>\n");
      LicenseTableRow.printHeader(out);
      out.print("<TBODY>\n");
      // Each row gets the license folder and the page so that a license-file link can be made
      // relative to the page's folder, such as licenses/LICENSE-b.txt.
      for (LicenseTableRow row : rows)
        row.printRow(out, licenseDir, page);
      out.print("</TBODY>\n</TABLE></BODY></HTML>\n");
    }
    for (LicenseTableRow row : rows) {
      row.writeLicenseFile(licenseDir);
      row.writeNoticeFile(new File(outDir, "notices"));
    }
    System.out.println(page.getPath());
  }

  private static LicenseTableRow row(String groupId, String artifactId, String name, String version) {
    LicenseTableRow row = new LicenseTableRow();
    row.setGroupId(groupId);
    row.setArtifactId(artifactId);
    row.setArtifactName(name);
    row.setVersion(version);
    return row;
  }

  private static LicenseEntry license(String name, String url) {
    LicenseEntry license = new LicenseEntry();
    license.setName(name);
    license.setUrl(url);
    return license;
  }
}
