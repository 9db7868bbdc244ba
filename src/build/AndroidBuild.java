// Build step run by the pom (exec plugin, JDK single-file source): Maven never puts an AAR on a class path,
// so this unzips each AAR's classes into target/classes (test-only AARs into target/test-classes), copies its
// res/ rewritten for Debian's aapt v1 (API 29 framework-res), and runs aapt to make R (for the app and for
// every library package that reads its own R) and the resource apk that Robolectric reads.
// Usage: java AndroidBuild.java <basedir> <framework-res.apk> [<build directory>]

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * All steps share the static fields below. main sets base, target and frameworkRes first.
 * frameworkAttrs is filled only on the unpacking path, before any unpack call, because rewrite and
 * rewriteStyleables read it and unpack is reached only from that path.
 */
public class AndroidBuild {
    static Path base, target;
    static String frameworkRes;
    /**
     * Bare attribute names, without the android: prefix, that framework-res declares. An android:
     * attribute whose name is not here is dropped or made local by the rewrites.
     */
    static Set<String> frameworkAttrs;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        frameworkRes = args[1];
        // The build directory argument is optional and falls back to base/target.
        target = args.length > 2 ? Paths.get(args[2]).toAbsolutePath() : base.resolve("target");
        List<String> main = list(target.resolve("aar/main.txt"));
        List<String> test = new ArrayList<>(list(target.resolve("aar/test.txt")));
        // An AAR on both lists counts as main only. With main [a, b] and test [b, c], test becomes
        // [c], so b is unpacked once, into classes.
        test.removeAll(main);

        Path aarRes = target.resolve("aar-res");
        Path stamp = target.resolve("aar/stamp");
        // With main [a.aar, b.aar] and test [c.aar], on a system whose path separator is ':', the
        // key is "a.aar:b.aar|c.aar". A stamp holding the same key means the same AAR set was
        // unpacked before.
        String key = String.join(File.pathSeparator, main) + "|" + String.join(File.pathSeparator, test);
        // Unpacking is also redone when the appcompat activity class is absent from classes, so a
        // classes directory emptied while the stamp stayed is filled again.
        boolean fresh = !Files.exists(stamp) || !Files.readString(stamp).equals(key)
                || !Files.exists(target.resolve("classes/androidx/appcompat/app/AppCompatActivity.class"));
        List<String[]> libs = new ArrayList<>(); // {package, res dir}
        if (fresh) {
            // Loaded before any unpack, since rewriting each AAR's XML consults it.
            frameworkAttrs = frameworkAttrs();
            // Cleared so each AAR's folder holds only files written by this run.
            deleteTree(aarRes);
            for (String aar : main) libs.add(unpack(aar, target.resolve("classes"), aarRes));
            // Test-only AARs get a null resRoot: their classes go to test-classes and nothing of
            // theirs joins libs, so their resources reach neither aapt nor R.
            for (String aar : test) unpack(aar, target.resolve("test-classes"), null);
            StringBuilder sb = new StringBuilder();
            // libs.txt gets one line per main AAR: the package and the res dir separated by a tab,
            // with an empty field when there is no res dir. The else branch reads it back when
            // nothing changed.
            for (String[] l : libs) sb.append(l[0]).append('\t').append(l[1] == null ? "" : l[1]).append('\n');
            Files.writeString(target.resolve("aar/libs.txt"), sb.toString());
            Files.writeString(stamp, key);
        } else {
            for (String line : Files.readAllLines(target.resolve("aar/libs.txt"))) {
                // The -1 limit keeps a trailing empty field: a line of "a.lib" followed by a tab
                // splits into "a.lib" and "". That empty field becomes a null res dir instead of a
                // missing index.
                String[] p = line.split("\t", -1);
                libs.add(new String[]{p[0], p[1].isEmpty() ? null : p[1]});
            }
        }
        // fresh forces aapt, since the library res folders it reads were just rewritten.
        aapt(libs, fresh);
    }

    /**
     * A missing or blank file yields an empty list; otherwise the trimmed text is split on the
     * platform path separator.
     */
    static List<String> list(Path p) throws IOException {
        if (!Files.exists(p)) return List.of();
        String s = Files.readString(p).trim();
        if (s.isEmpty()) return List.of();
        return new ArrayList<>(Arrays.asList(s.split(File.pathSeparator)));
    }

    /** Unzips classes.jar and libs/*.jar of the AAR into classesDir; copies res/ (rewritten) below resRoot. */
    static String[] unpack(String aar, Path classesDir, Path resRoot) throws IOException {
        // The AAR file name minus .aar names its res folder: "/repo/foo-lib.aar" gives "foo-lib".
        String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
        String pkg = null;
        Path resDir = resRoot == null ? null : resRoot.resolve(name);
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                String n = entry.getName();
                if (entry.isDirectory()) continue;
                // Any jar below libs/, at any depth, is unpacked like classes.jar.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        unzipJar(in, classesDir);
                    }
                } else if (n.equals("AndroidManifest.xml")) {
                    // The manifest is read as text and the first package="..." attribute is taken;
                    // without one, pkg stays null.
                    String xml = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                    if (m.find()) pkg = m.group(1);
                } else if (resDir != null && n.startsWith("res/")) {
                    String folder = n.substring(4, n.lastIndexOf('/'));
                    if (tooNew(folder)) continue;
                    byte[] data = zip.getInputStream(entry).readAllBytes();
                    // Only XML is rewritten; other resources such as images are copied byte for
                    // byte.
                    if (n.endsWith(".xml")) data = rewrite(folder, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Path out = resDir.resolve(n.substring(4));
                    Files.createDirectories(out.getParent());
                    Files.write(out, data);
                    // hasRes turns true only once a file is written, so an AAR whose resources all
                    // sit in skipped folders reports no res dir.
                    hasRes = true;
                }
            }
        }
        // Macros are inlined only after every file of the AAR is written, because a macro defined
        // in one file can be used in another.
        if (resDir != null && hasRes) inlineMacros(resDir);
        return new String[]{pkg, hasRes ? resDir.toString() : null};
    }

    /**
     * Later entries replace files of the same path, so when two jars hold the same class, the one
     * unpacked last wins.
     */
    static void unzipJar(InputStream in, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // Multi-release version entries and the jar manifest are skipped, leaving only each
            // jar's base classes and resources.
            if (e.isDirectory() || e.getName().startsWith("META-INF/versions/")) continue;
            if (e.getName().equals("META-INF/MANIFEST.MF")) continue;
            Path out = dir.resolve(e.getName()).normalize();
            // After normalize, an entry such as ../x resolves outside dir and is skipped.
            if (!out.startsWith(dir)) continue;
            Files.createDirectories(out.getParent());
            // Copies the current entry's bytes up to its end; getNextEntry then moves to the next
            // entry.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Folders for API 30 and newer are not copied: aapt v1 and framework-res of API 29 can't read them. */
    static boolean tooNew(String folder) {
        // The first -vN qualifier decides: values-v31 gives 31 and is skipped, while values-v21
        // and a folder with no -vN are kept.
        Matcher m = Pattern.compile("-v(\\d+)").matcher(folder);
        return m.find() && Integer.parseInt(m.group(1)) >= 30;
    }

    static String rewrite(String folder, String xml) {
        // Both <id name="x"/> and an empty <id name="x"></id> become <item type="id" name="x"/>.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // A dimen whose text ends in % becomes a fraction: <dimen name="w">50%</dimen> turns into
        // <item type="dimen" format="fraction" name="w">50%</item>.
        xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        // References to @id/ become @+id/, so an id that is used but not declared in these files
        // is created rather than left unresolved.
        xml = xml.replace("=\"@id/", "=\"@+id/");
        // Every folder whose name starts with values, qualified ones included, gets the styleable
        // rewrite and the style item filter. All other folders get the attribute filter.
        if (folder.startsWith("values")) {
            xml = rewriteStyleables(xml);
            // style items naming an android: attribute that API 29 lacks
            Matcher m = Pattern.compile("\\s*<item name=\"android:([A-Za-z_0-9]+)\"[^>]*>[^<]*</item>").matcher(xml);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
            m.appendTail(sb);
            xml = sb.toString();
        } else {
            // Matches each android:name="..." attribute with its leading whitespace; xmlns:android
            // is not matched, because whitespace must come right before android:. Attributes whose
            // names framework-res lacks are removed.
            Matcher m = Pattern.compile("\\s+android:([A-Za-z_0-9]+)=\"[^\"]*\"").matcher(xml);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
            m.appendTail(sb);
            xml = sb.toString();
        }
        return xml;
    }

    /** In each declare-styleable: duplicates dropped, format= dropped on android: attrs, unknown android: attrs made local. */
    static String rewriteStyleables(String xml) {
        // (?s) lets a styleable span lines, and the lazy body stops at the first closing tag.
        Matcher ds = Pattern.compile("(?s)<declare-styleable[^>]*>(.*?)</declare-styleable>").matcher(xml);
        StringBuilder out = new StringBuilder();
        while (ds.find()) {
            String body = ds.group(1);
            // Matches either a self-closing attr or one with a body, such as enum or flag
            // children, and takes its name from the first name attribute.
            Matcher a = Pattern.compile("(?s)<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>(.*?)</attr>)").matcher(body);
            StringBuilder nb = new StringBuilder();
            // seen is per styleable, so the same name in two styleables is kept in both. Within
            // one styleable, the first stays and later ones are removed.
            Set<String> seen = new HashSet<>();
            while (a.find()) {
                String name = a.group(1);
                String rep = a.group();
                if (!seen.add(name)) rep = "";
                else if (name.startsWith("android:")) {
                    String attr = name.substring(8);
                    // A known framework attribute is reduced to a bare reference: <attr
                    // name="android:textColor" format="color"/> becomes <attr
                    // name="android:textColor"/>. An unknown android:foo becomes a local
                    // android_foo accepting every listed format.
                    if (frameworkAttrs.contains(attr)) rep = "<attr name=\"" + name + "\"/>";
                    else rep = "<attr name=\"android_" + attr + "\" format=\"reference|string|color|float|dimension|boolean|integer|fraction\"/>";
                }
                a.appendReplacement(nb, Matcher.quoteReplacement(rep));
            }
            a.appendTail(nb);
            String whole = ds.group();
            // The element is rebuilt from its opening tag, up to its first '>', plus the new body.
            ds.appendReplacement(out, Matcher.quoteReplacement(whole.substring(0, whole.indexOf('>') + 1) + nb + "</declare-styleable>"));
        }
        ds.appendTail(out);
        return out.toString();
    }

    /** aapt v1 has no macro resources: each <macro> is dropped and its @macro/ references replaced by its value. */
    static void inlineMacros(Path resDir) throws IOException {
        // Makes two passes over the AAR's XML files: the first collects and strips every macro,
        // and the second replaces references. A use can therefore sit in a file read before the
        // one that defines the macro.
        Map<String, String> macros = new HashMap<>();
        List<Path> files = new ArrayList<>();
        try (var s = Files.walk(resDir)) { s.filter(p -> p.toString().endsWith(".xml")).forEach(files::add); }
        Pattern mp = Pattern.compile("(?s)\\s*<macro name=\"([^\"]+)\">(.*?)</macro>");
        for (Path f : files) {
            String xml = Files.readString(f);
            Matcher m = mp.matcher(xml);
            boolean any = false;
            // A later definition of the same name replaces an earlier one; the value is trimmed.
            while (m.find()) { macros.put(m.group(1), m.group(2).trim()); any = true; }
            // A file is rewritten only when it defined a macro.
            if (any) Files.writeString(f, mp.matcher(xml).replaceAll(""));
        }
        if (macros.isEmpty()) return;
        for (Path f : files) {
            String xml = Files.readString(f);
            if (!xml.contains("@macro/")) continue;
            // With <macro name="m.x">@dimen/y</macro> collected, @macro/m.x becomes @dimen/y. A
            // name that was not collected is written back unchanged.
            Matcher m = Pattern.compile("@macro/([A-Za-z_0-9.]+)").matcher(xml);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            Files.writeString(f, sb.toString());
        }
    }

    static Set<String> frameworkAttrs() throws Exception {
        // aapt's stderr is merged into stdout, so the regex reads a single stream.
        Process p = new ProcessBuilder("aapt", "dump", "resources", frameworkRes).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        // All output is read before waitFor, so a full pipe cannot stall the child process. Each
        // android:attr/NAME seen adds NAME to the set.
        Matcher m = Pattern.compile("android:attr/([A-Za-z_0-9]+)").matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) attrs.add(m.group(1));
        p.waitFor();
        return attrs;
    }

    static void aapt(List<String[]> libs, boolean force) throws Exception {
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path res = base.resolve("src/main/res");
        Path apk = target.resolve("resources.ap_");
        // Without force, the step is skipped when resources.ap_ is newer than the manifest and
        // every file under src/main/res; newest gives 0 when res is absent.
        if (!force && Files.exists(apk) && newest(res) < Files.getLastModifiedTime(apk).toMillis()
                && Files.getLastModifiedTime(manifest).toMillis() < Files.getLastModifiedTime(apk).toMillis()) return;
        Path gen = target.resolve("generated-sources/r");
        // Cleared so R classes of packages no longer listed do not remain.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m writes R.java into package folders under -J, and --output-text-symbols writes R.txt
        // into target. --auto-add-overlay lets later -S folders add resources the earlier ones
        // lack. The app's res is the first -S, so its resources take precedence over the
        // libraries'.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "--max-res-version", "29", "-M", manifest.toString(), "-I", frameworkRes, "-J", gen.toString(),
                "--output-text-symbols", target.toString(), "-F", apk.toString(), "-S", res.toString()));
        Set<String> pkgs = new TreeSet<>();
        for (String[] l : libs) {
            // An AAR without copied resources adds neither a -S folder nor an R package.
            if (l[1] == null) continue;
            cmd.add("-S");
            cmd.add(l[1]);
            // The app's own package is left out, since the manifest already yields its R. The
            // TreeSet removes duplicates and sorts, so {b.lib, a.lib} is passed as "a.lib:b.lib".
            if (l[0] != null && !l[0].equals("com.elvador.miconta")) pkgs.add(l[0]);
        }
        cmd.add("--extra-packages");
        cmd.add(String.join(":", pkgs));
        // aapt's output goes to the build log, and a nonzero exit stops the build with an
        // exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static long newest(Path dir) throws IOException {
        if (!Files.exists(dir)) return 0;
        try (var s = Files.walk(dir)) {
            // Takes the largest modification time of dir and everything below it.
            return s.mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var s = Files.walk(dir)) {
            // Reverse order sorts a/b before a, so files and subfolders are deleted before the
            // folder that holds them.
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
