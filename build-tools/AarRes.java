/*
 * Prepares Android resources and library classes so a Maven build can compile against R classes
 * and run Robolectric tests. main runs its steps in a fixed order: wipe the output dirs, load the
 * framework attribute names, unpack the AARs, stage and rewrite the resource trees, run aapt,
 * patch the generated R.java files, then write the test properties. The passes share static state.
 * frameworkAttrs must be filled before sanitize runs. Every macro must be collected from all trees
 * before any is inlined. navNames, filled while staging, is read only after aapt has written
 * R.java. All rewriting happens on copies under TARGET/android; files under src are only read.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Android resource step for a plain-Maven build (run by exec-maven-plugin in generate-sources,
 * as a JDK single-file program: java build-tools/AarRes.java BASEDIR TARGET APP_PACKAGE [EXTRA_PACKAGE...]).
 *
 * Input: maven-dependency-plugin:copy-dependencies has copied every resolved AAR into
 *   TARGET/aars/main (compile+runtime scope) and TARGET/aars/all (every scope, incl. test).
 * It then
 *   1. unpacks every AAR; classes.jar + libs/*.jar go into TARGET/classes (main AARs) or
 *      TARGET/test-classes (test-only AARs), so they are on every class path Maven builds;
 *   2. rewrites the AAR and app resources (a staged copy) into what Debian's aapt (aapt1,
 *      Android 10) accepts and what links against API 29 framework-res.apk (see sanitize());
 *   3. runs aapt package: R.java for the app package and for every library package
 *      (--extra-packages), and the binary resources apk TARGET/android/resources.ap_;
 *   4. writes com/android/tools/test_config.properties for Robolectric's binary resources mode.
 */
public class AarRes {
    /**
     * Set once by main: base is the project dir, target the build dir, out its android subdir
     * (staged resources, manifest, apk) and gen the dir where aapt writes R.java.
     */
    static Path base, target, out, gen;
    static String appPackage;
    /**
     * Names, without the android: prefix, of every attr framework-res.apk defines; sanitize keeps
     * an android:X use only when X is here, so loadFrameworkAttrs must run before it.
     */
    static Set<String> frameworkAttrs = new HashSet<>();
    /**
     * Macro name to trimmed body over all values dirs; a later definition of a name replaces an
     * earlier one, and the app tree is scanned before the library trees.
     */
    static Map<String, String> macros = new LinkedHashMap<>();
    /**
     * Sorted by key, so the compat attrs file comes out in the same order every run, and each name
     * is declared once however many libraries use it.
     */
    static Map<String, String> compatAttrs = new TreeMap<>(); // android_X -> original android:X
    /**
     * Base names of the navigation graphs moved to res/xml, read by addNavigationClass once aapt
     * has run.
     */
    static List<String> navNames = new ArrayList<>();
    /**
     * Counts framework attribute uses removed by sanitize; it is only reported in the summary
     * line.
     */
    static int removedAttrs = 0;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        appPackage = args[2];
        // Arguments from index 3 on are extra packages; with exactly three arguments subList(3, 3)
        // is empty.
        List<String> appExtraPackages = Arrays.asList(args).subList(3, args.length);
        String aapt = System.getenv().getOrDefault("AAPT", "aapt");
        Path frameworkRes = Paths.get(System.getenv().getOrDefault("ANDROID_FRAMEWORK_RES",
                "/usr/share/android-framework-res/framework-res.apk"));
        if (!Files.isRegularFile(frameworkRes)) {
            throw new IllegalStateException(frameworkRes + " missing: apt-get install aapt android-framework-res");
        }
        out = target.resolve("android");
        gen = target.resolve("generated-sources/r");
        // Only out and gen are wiped, so the framework attribute cache in target survives between
        // builds while stale resources and R files do not.
        deleteTree(out);
        deleteTree(gen);
        // The assets dir must exist even with no app assets, because it is always passed to aapt
        // with -A.
        Files.createDirectories(out.resolve("assets"));
        Files.createDirectories(gen);

        loadFrameworkAttrs(aapt, frameworkRes);

        // 1. unpack AARs
        Path x = out.resolve("aars");
        // File names of the compile/runtime AARs; an AAR in aars/all but not here is test-only, so
        // its classes go to test-classes.
        Set<String> mainNames = listAars(target.resolve("aars/main")).stream()
                .map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        List<Path> libResDirs = new ArrayList<>();
        // A TreeSet dedupes the packages and hands them to aapt sorted; it starts with the
        // command-line packages.
        TreeSet<String> extraPackages = new TreeSet<>(appExtraPackages);
        for (Path aar : listAars(target.resolve("aars/all"))) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = x.resolve(name);
            unzip(aar, dir, null);
            Path classesDest = target.resolve(mainNames.contains(aar.getFileName().toString()) ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>();
            if (Files.isRegularFile(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            }
            // Each jar's manifest is skipped so jars don't overwrite one another's in the shared
            // class dir; for any other path present in two jars, the later jar in sorted order
            // wins.
            for (Path jar : jars) unzip(jar, classesDest, "META-INF/MANIFEST.MF");
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.isRegularFile(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(manifest));
                // The first package="..." in the manifest text gets its own R class through
                // --extra-packages, unless it is the app package, which aapt generates anyway.
                if (m.find() && !m.group(1).equals(appPackage)) extraPackages.add(m.group(1));
            }
            Path res = dir.resolve("res");
            // Absent or empty res dirs are left out so they are never passed as -S.
            if (Files.isDirectory(res) && !isEmptyDir(res)) libResDirs.add(res);
        }

        // 2. stage app res (navigation -> xml), collect macros, sanitize everything
        Path appRes = out.resolve("res");
        // Copying the app res into out lets staging and rewriting work without touching
        // src/main/res.
        copyTree(base.resolve("src/main/res"), appRes);
        stageNavigation(appRes);
        List<Path> allRes = new ArrayList<>();
        allRes.add(appRes);
        allRes.addAll(libResDirs);
        // The passes run tree by tree, one pass at a time: dropped dirs are gone before macros are
        // collected, and every tree's macros are known before any file is inlined, since an app
        // file may use a library macro.
        for (Path r : allRes) dropNewerThanApi29(r);
        for (Path r : allRes) collectMacros(r);
        for (Path r : allRes) sanitize(r);
        // Each renamed styleable entry android_X needs a local attr declaration with a broad
        // format union, because sanitize stripped its format; e.g. compatAttrs {android_foo}
        // yields one <attr name="android_foo" .../> line.
        if (!compatAttrs.isEmpty()) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String a : compatAttrs.keySet()) {
                sb.append("    <attr name=\"").append(a)
                  .append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n");
            }
            sb.append("</resources>\n");
            Files.createDirectories(appRes.resolve("values"));
            Files.writeString(appRes.resolve("values/zz_aapt1_compat_attrs.xml"), sb.toString());
        }
        System.out.println("[AarRes] " + libResDirs.size() + " AAR res dirs, " + extraPackages.size()
                + " library packages, " + macros.size() + " macros inlined, framework attrs newer than API 29: "
                + compatAttrs.values() + " (declare-styleable entries renamed), " + removedAttrs
                + " uses of them dropped; dropped res dirs for API > 29: " + droppedDirs.size());

        // 3. aapt
        Path manifest = out.resolve("AndroidManifest.xml");
        Files.copy(base.resolve("src/main/AndroidManifest.xml"), manifest, StandardCopyOption.REPLACE_EXISTING);
        if (Files.isDirectory(base.resolve("src/main/assets"))) copyTree(base.resolve("src/main/assets"), out.resolve("assets"));
        // -m puts R.java into package dirs under -J and -f overwrites earlier output; -I links
        // against the framework apk and -F writes the resource apk that Robolectric reads.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", frameworkRes.toString()));
        // Each tree is its own -S: the app tree first, then the AAR trees in sorted name order;
        // --auto-add-overlay lets later trees add resources the first one lacks.
        for (Path r : allRes) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.addAll(List.of("-A", out.resolve("assets").toString(), "-J", gen.toString(),
                "-F", out.resolve("resources.ap_").toString()));
        // aapt takes the packages colon-separated, e.g. a.b:c.d; with none, the flag is left off.
        if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt output goes straight to the build log, and a non-zero exit stops the build,
        // reporting the full command.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        // Must follow aapt because it edits the R.java files aapt just wrote.
        if (!navNames.isEmpty()) addNavigationClass();

        // 4. Robolectric config (4.18.1 reads exactly these three keys)
        Path props = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(props.getParent());
        Files.writeString(props,
                "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + out.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    // ---------------------------------------------------------------- resources

    /** aapt1 has no "navigation" resource type: res/navigation*&#47; -> res/xml*&#47;, R.navigation added later. */
    static void stageNavigation(Path appRes) throws IOException {
        // The suffix after "navigation" is kept as the qualifier, so navigation-land becomes
        // xml-land. res/navigation/main.xml ends up as res/xml/main.xml and adds main to navNames.
        // Each navigation dir is deleted once its files are moved out.
        List<Path> navDirs;
        try (Stream<Path> s = Files.list(appRes)) {
            navDirs = s.filter(p -> p.getFileName().toString().startsWith("navigation")).collect(Collectors.toList());
        }
        for (Path nd : navDirs) {
            Path xd = appRes.resolve("xml" + nd.getFileName().toString().substring("navigation".length()));
            Files.createDirectories(xd);
            try (Stream<Path> s = Files.list(nd)) {
                for (Path f : s.collect(Collectors.toList())) {
                    navNames.add(f.getFileName().toString().replaceFirst("\\.xml$", ""));
                    Files.move(f, xd.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            Files.delete(nd);
        }
    }

    /**
     * Matches an API qualifier that ends the dir name or is followed by another qualifier:
     * values-night-v31 yields 31 and is dropped, drawable-v21 yields 21 and is kept.
     */
    static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)(-|$)");
    static final List<String> droppedDirs = new ArrayList<>();

    /** Resource dirs qualified -v30 and up (e.g. color-v31 using @android:color/system_*) cannot link
     *  against API 29 framework-res; they are dropped, so the unqualified fallbacks are used. */
    static void dropNewerThanApi29(Path res) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.filter(Files::isDirectory).collect(Collectors.toList()); }
        for (Path d : dirs) {
            Matcher m = API_QUALIFIER.matcher(d.getFileName().toString());
            if (m.find() && Integer.parseInt(m.group(1)) > 29) {
                // Recorded as the tree's parent dir name plus the dir, e.g. android/color-v31 for
                // the app tree, and used only in the summary line.
                droppedDirs.add(res.getParent().getFileName() + "/" + d.getFileName());
                deleteTree(d);
            }
        }
    }

    /**
     * DOTALL lets a body span lines; the non-greedy body stops at the first </macro>.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);

    static void collectMacros(Path res) throws IOException {
        for (Path f : xmlFiles(res)) {
            // Only files in values* dirs can define macros.
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = MACRO.matcher(read(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    /**
     * Group 1 holds the other attributes before name and group 3 those after, group 2 the
     * attribute name and group 4 the optional self-closing slash, so an element keeps its open or
     * closed form.
     */
    static final Pattern STYLEABLE_ANDROID_ATTR = Pattern.compile("<attr\\s+([^>]*?)name=\"android:([A-Za-z0-9_]+)\"([^>]*?)(/?)>");
    static final Pattern ITEM_ANDROID_ATTR = Pattern.compile(
            "<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);
    /**
     * The leading whitespace belongs to the match, so removing an attribute leaves no doubled
     * space; only double-quoted values match.
     */
    static final Pattern XML_ANDROID_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)\\s*=\\s*\"[^\"]*\"");

    /** Rewrites aapt2-only constructs and API>29 framework attributes so that aapt1 links against API 29. */
    static void sanitize(Path res) throws IOException {
        for (Path f : xmlFiles(res)) {
            // o keeps the original text so a file is rewritten only when some rule changed it.
            String s = read(f), o = s;
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            // <macro> (aapt2 compile-time substitution, material >= 1.6): inline, then drop definitions
            if (s.contains("@macro/")) s = inlineMacros(s);
            if (values) {
                // Definitions are removed only after inlining, and only from values files, the
                // only place MACRO is collected from.
                s = MACRO.matcher(s).replaceAll("");
                // <id name="x"/>  ->  <item type="id" name="x"/>
                s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>[^<]*</id>", "<item type=\"id\" name=\"$1\"/>");
                // <dimen name="x">30%</dimen> (a fraction): aapt1 needs an explicit fraction format
                s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>",
                        "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                // <attr name="android:x" format=".."/> inside declare-styleable: aapt1 refuses re-typing
                // framework attrs; framework attrs unknown to API 29 become a local attr "android_x"
                // (same R.styleable field name Foo_android_x, never set by any XML)
                Matcher m = STYLEABLE_ANDROID_ATTR.matcher(s);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    String attr = m.group(2);
                    // format is stripped in both branches. Example: <attr name="android:foo"
                    // format="color"/> with foo absent from frameworkAttrs becomes <attr
                    // name="android_foo"/>, and its type then comes from the compat attrs file.
                    String rest = (m.group(1) + m.group(3)).replaceAll("format=\"[^\"]*\"", "").trim();
                    String repl;
                    if (frameworkAttrs.contains(attr)) {
                        repl = "<attr " + (rest.isEmpty() ? "" : rest + " ") + "name=\"android:" + attr + "\"" + m.group(4) + ">";
                    } else {
                        compatAttrs.put("android_" + attr, "android:" + attr);
                        repl = "<attr " + (rest.isEmpty() ? "" : rest + " ") + "name=\"android_" + attr + "\"" + m.group(4) + ">";
                    }
                    m.appendReplacement(sb, Matcher.quoteReplacement(repl));
                }
                m.appendTail(sb);
                s = sb.toString();
                // style items setting framework attrs unknown to API 29: dropped
                m = ITEM_ANDROID_ATTR.matcher(s);
                sb = new StringBuffer();
                while (m.find()) {
                    if (frameworkAttrs.contains(m.group(1))) {
                        // quoteReplacement copies a kept match back verbatim, so $ or \ in its
                        // text are not taken as group references.
                        m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
                    } else {
                        removedAttrs++;
                        m.appendReplacement(sb, "");
                    }
                }
                m.appendTail(sb);
                s = sb.toString();
            } else {
                // aapt1 rejects forward references to ids declared later in the same file
                s = s.replace("\"@id/", "\"@+id/");
                // XML attributes android:x="..." with x unknown to API 29: dropped
                Matcher m = XML_ANDROID_ATTR.matcher(s);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    if (frameworkAttrs.contains(m.group(1))) {
                        m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
                    } else {
                        removedAttrs++;
                        m.appendReplacement(sb, "");
                    }
                }
                m.appendTail(sb);
                s = sb.toString();
                // Only the staged app tree had its navigation dirs moved, so only its files get
                // @navigation/ turned into @xml/.
                if (f.startsWith(out.resolve("res"))) s = s.replace("@navigation/", "@xml/");
            }
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    static String inlineMacros(String s) {
        // Up to ten passes, so a macro whose body uses another macro is resolved too. A name
        // missing from macros stops the build, and a chain deeper than ten passes keeps its
        // @macro/ text.
        for (int i = 0; i < 10 && s.contains("@macro/"); i++) {
            Matcher m = MACRO_REF.matcher(s);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String v = macros.get(m.group(1));
                if (v == null) throw new IllegalStateException("undefined macro " + m.group(1));
                m.appendReplacement(sb, Matcher.quoteReplacement(v));
            }
            m.appendTail(sb);
            s = sb.toString();
        }
        return s;
    }

    /** aapt dump of framework-res.apk -> names of the framework attributes it defines. */
    static void loadFrameworkAttrs(String aapt, Path frameworkRes) throws Exception {
        // The cache lies outside the wiped dirs, so aapt dump runs only when the cache file is
        // absent; deleting it forces a fresh dump.
        Path cache = target.resolve("android-framework-attrs.txt");
        if (!Files.isRegularFile(cache)) {
            Process p = new ProcessBuilder(aapt, "dump", "resources", frameworkRes.toString())
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+)");
            TreeSet<String> names = new TreeSet<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    Matcher m = spec.matcher(line);
                    if (m.find()) names.add(m.group(1));
                }
            }
            // A failed dump, or one yielding no names, throws before the cache is written.
            if (p.waitFor() != 0 || names.isEmpty()) throw new IllegalStateException("aapt dump resources failed");
            Files.write(cache, names);
        }
        frameworkAttrs.addAll(Files.readAllLines(cache));
    }

    /** Adds class R.navigation (ids of the graphs staged as res/xml) to every generated R.java. */
    static void addNavigationClass() throws IOException {
        List<Path> rs;
        try (Stream<Path> s = Files.walk(gen)) {
            rs = s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
        }
        for (Path r : rs) {
            String s = read(r);
            // R.java files with no xml class are skipped.
            int xmlStart = s.indexOf("public static final class xml {");
            if (xmlStart < 0) continue;
            // The xml class holds only int fields, so the first closing brace after it ends it.
            String xmlClass = s.substring(xmlStart, s.indexOf("}", xmlStart));
            StringBuilder nav = new StringBuilder("    public static final class navigation {\n");
            for (String n : navNames) {
                // Each graph's id is copied as written from the xml field of the same name; a name
                // not found there is left out.
                Matcher m = Pattern.compile("public static final int " + Pattern.quote(n) + "=(0x[0-9a-f]+);").matcher(xmlClass);
                if (m.find()) nav.append("        public static final int ").append(n).append("=").append(m.group(1)).append(";\n");
            }
            nav.append("    }\n");
            // Inserting before the file's last brace puts the new class inside class R.
            int end = s.lastIndexOf('}');
            Files.writeString(r, s.substring(0, end) + nav + s.substring(end));
        }
    }

    // ---------------------------------------------------------------- files

    static List<Path> listAars(Path dir) throws IOException {
        // A missing dir means no AARs; sorting keeps the unpacking order the same on every run.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static List<Path> xmlFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".xml") && Files.isRegularFile(p)).sorted().collect(Collectors.toList());
        }
    }

    static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    static boolean isEmptyDir(Path p) throws IOException {
        try (Stream<Path> s = Files.list(p)) { return s.findAny().isEmpty(); }
    }

    static void unzip(Path zip, Path dest, String skip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().equals(skip)) continue;
                Path t = dest.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dest, such as one starting with ../,
                // throws instead of being written.
                if (!t.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(t); continue; }
                // Parent dirs are made for each file because a zip need not list its directory
                // entries.
                Files.createDirectories(t.getParent());
                // Copies only up to the end of the current entry; REPLACE_EXISTING lets a later
                // zip overwrite a file an earlier one wrote.
                Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                // Files.walk yields each dir before its contents, so the target dir exists before
                // its files are copied; the relative path goes through toString so it resolves
                // against the target's file system.
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each dir is empty by the time
            // it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
