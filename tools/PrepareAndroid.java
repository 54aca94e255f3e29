/*
 * Prepares Android resources for a Maven build that has no Android Gradle plugin. It unpacks each
 * AAR passed in and copies its res folder with values XML rewritten for aapt 1. It then runs one
 * aapt command over the app's res and every library's res to produce the app R.java and
 * resources.ap_. It edits that R.java and writes a thin R for each library package whose nested
 * classes extend the app's. Last, it writes the test configuration pointing at the manifest and
 * resource apk. The generated and filtered folders are wiped at the start, so each run rebuilds
 * them from scratch.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (generate-sources) that stands in for the Android Gradle plugin's resource work:
 * unpacks every AAR into the folder that android-maven-plugin put on the classpath, merges the
 * app's res with the libraries' res through Debian's aapt into R classes and the resource apk, and
 * writes Robolectric's test_config.properties.
 *
 * Arguments: local Maven repository, build directory, framework-res.apk, AAR files (path list).
 */
public class PrepareAndroid {
    static final String APP_PACKAGE = "tv.melnolia.android";
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path repo = Paths.get(args[0]).toAbsolutePath();
        Path target = Paths.get(args[1]).toAbsolutePath();
        String frameworkRes = args[2];
        Path gen = target.resolve("generated-sources/r");
        Path filtered = target.resolve("aapt-res");
        // Both output trees are cleared so files left from a library that has since been removed
        // cannot reach aapt or the compiler.
        deleteTree(filtered);
        deleteTree(gen);
        Files.createDirectories(gen);

        // -m with -J writes R.java under package folders in gen. The app's res is the first -S,
        // and aapt gives earlier -S directories precedence, so app resources override library
        // ones; --auto-add-overlay lets libraries add new names.
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-crunch", "-M", "src/main/AndroidManifest.xml", "-I", frameworkRes, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", "src/main/res"));
        if (Files.isDirectory(Paths.get("src/main/assets"))) {
            aapt.addAll(Arrays.asList("-A", "src/main/assets"));
        }
        Set<String> libraryPackages = new TreeSet<>();
        // The AAR list is optional and separated by the platform path separator; empty entries
        // from doubled or trailing separators are skipped.
        for (String file : args.length > 3 ? args[3].split(java.io.File.pathSeparator) : new String[0]) {
            if (file.isBlank()) continue;
            Path aar = Paths.get(file).toAbsolutePath();
            Path rel = repo.relativize(aar);
            int n = rel.getNameCount();
            // Takes the first letter of each group folder. For rel
            // androidx/core/core/1.9.0/core-1.9.0.aar, n is 5, the first two names give "ac", and
            // dir becomes ac_core_1.9.0.
            String initials = Stream.iterate(0, i -> i + 1).limit(n - 3)
                    .map(i -> rel.getName(i).toString().substring(0, 1)).collect(Collectors.joining());
            Path dir = target.resolve("unpacked-libs")
                    .resolve(initials + "_" + rel.getName(n - 3) + "_" + rel.getName(n - 2));
            // An existing AndroidManifest.xml marks the AAR as already unpacked, so later builds
            // reuse the folder.
            if (!Files.exists(dir.resolve("AndroidManifest.xml"))) unzip(aar, dir);
            Matcher m = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            // The TreeSet drops duplicate packages and keeps them sorted; a library declaring the
            // app's own package gets no separate R.
            if (m.find() && !m.group(1).equals(APP_PACKAGE)) libraryPackages.add(m.group(1));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                Path copy = filtered.resolve(dir.getFileName());
                copyFiltered(res, copy);
                aapt.addAll(Arrays.asList("-S", copy.toString()));
            }
        }

        Process p = new ProcessBuilder(aapt).inheritIO().start();
        // Any nonzero aapt exit stops the build before R.java is read.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        // The final modifier is removed so the library R classes written below can extend the
        // app's nested classes.
        String r = Files.readString(appR).replace("public static final class", "public static class");
        // android:lStar was stripped from library values by copyFiltered, so it is added back to
        // this styleable with the given framework id.
        r = addStyleableAttr(r, "ColorStateListItem", "android_lStar", 0x01010647);
        Files.writeString(appR, r);

        // Each library reads its own R; its nested classes extend the app's, so the ids resolve there.
        List<String> nested = new ArrayList<>();
        // Scans the edited source, so every nested class that lost final is listed.
        Matcher cm = Pattern.compile("public static class (\\w+)").matcher(r);
        while (cm.find()) nested.add(cm.group(1));
        for (String pkg : libraryPackages) {
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (String c : nested) {
                sb.append("    public static class ").append(c).append(" extends ").append(APP_PACKAGE)
                        .append(".R.").append(c).append(" {}\n");
            }
            Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n").toString());
        }

        Files.createDirectories(target.resolve("tmp"));
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The manifest path is made absolute against the working directory, matching the relative
        // src/main paths passed to aapt.
        Files.writeString(config, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
    }

    /** aapt 1 (API 29) rejects three constructs of newer library resources; copies are mended. */
    static void copyFiltered(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields a folder before its contents, so each target folder exists before
            // its files are written.
            for (Path f : (Iterable<Path>) files::iterator) {
                Path out = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(out);
                } else if (f.toString().endsWith(".xml") && f.getParent().getFileName().toString().startsWith("values")) {
                    // Four rewrites in order: <id name="x"/> becomes <item type="id" name="x"/>;
                    // format is dropped from android: attr references whether it comes after or
                    // before the name; and the android:lStar declaration is deleted.
                    String s = Files.readString(f, StandardCharsets.UTF_8)
                            .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1")
                            .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
                    Files.writeString(out, s, StandardCharsets.UTF_8);
                } else {
                    Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Puts a framework attr back into a styleable array (sorted) with its index constant. */
    static String addStyleableAttr(String r, String styleable, String name, int id) {
        // group(1) is the text between the braces of the styleable's id array; if the array is not
        // found, r is returned unchanged.
        Matcher m = Pattern.compile("int\\[\\] " + styleable + " = \\{([^}]*)\\};").matcher(r);
        if (!m.find()) return r;
        List<Long> ids = new ArrayList<>();
        for (String s : m.group(1).split(",")) {
            if (!s.isBlank()) ids.add(Long.decode(s.trim()));
        }
        int index = 0;
        while (index < ids.size() && ids.get(index) < id) index++;
        ids.add(index, (long) id);
        String array = ids.stream().map(v -> String.format("0x%08x", v)).collect(Collectors.joining(", "));
        r = r.substring(0, m.start(1)) + " " + array + " " + r.substring(m.end(1));
        // Index constants at or past the insertion point move up by one; in the example, _foo = 2
        // becomes 3 while 0 and 1 stay.
        Matcher c = Pattern.compile("(int " + styleable + "_\\w+ = )(\\d+);").matcher(r);
        StringBuilder sb = new StringBuilder();
        while (c.find()) {
            int v = Integer.parseInt(c.group(2));
            c.appendReplacement(sb, c.group(1) + (v >= index ? v + 1 : v) + ";");
        }
        c.appendTail(sb);
        String constant = "public static final int " + styleable + "_" + name + " = " + index + ";\n";
        // The new constant goes before the first existing constant of the styleable, with the
        // indent for the following line.
        int at = sb.indexOf("public static final int " + styleable + "_");
        return sb.insert(at, constant + "        ").toString();
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entry names are normalized, and any that would land outside dir are skipped.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Paths sorted in reverse put children before their parent folders, so each folder is
            // already empty when it is deleted.
            for (Path f : files.sorted((x, y) -> y.compareTo(x)).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
