/*
 * Prepares the Android inputs for the build: main processes the aar archives in sorted name order,
 * unpacking each one only once, because a .done marker makes later runs reuse the unpacked
 * directory. For each aar it copies the classes of its jars into target/classes and rewrites its
 * res. It then gathers each aar's package and res directory, overlays the assets, and calls aapt
 * with all of them. The properties file written last points at files made by the earlier steps, so
 * main's order must hold.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by the pom (java build/PrepareAndroid.java BASEDIR): unpacks the aar
 * dependencies (classes onto target/classes, res and assets into target/aars), rewrites the
 * parts of their res that Debian's aapt (v1) can't read, runs aapt to make R.java and the
 * resource apk, and writes Robolectric's test_config.properties.
 */
public class PrepareAndroid {
    /**
     * Set at the start of main; the helper methods take their paths as arguments instead.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        Path aars = target.resolve("aars");
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        List<Path> aarFiles;
        try (Stream<Path> s = Files.list(target.resolve("aar-files"))) {
            // Sorting fixes the order in which aars are processed, their res directories are
            // passed to aapt, and their assets overwrite each other.
            aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        for (Path aar : aarFiles) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = aars.resolve(name);
            // The marker is written only after unpacking and fixRes finish, so an aar that failed
            // partway is redone on the next run.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(aar, dir);
                for (Path jar : jarsOf(dir)) unzip(jar, classes);
                Path res = dir.resolve("res");
                if (Files.isDirectory(res)) fixRes(res);
                Files.write(dir.resolve(".done"), new byte[0]);
            }
            Path rtxt = dir.resolve("R.txt");
            // Only aars with a non-empty R.txt get their package into --extra-packages, so aapt
            // also writes an R class for that package.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                String manifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find()) packages.add(m.group(1));
            }
            // Res directories of aars unpacked in earlier runs are still passed, already rewritten
            // on disk.
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
        }
        Path assets = target.resolve("assets");
        // The project's assets are copied first and the aars' after them with REPLACE_EXISTING, so
        // for a path present in several places the last aar in sorted order wins.
        copyTree(base.resolve("src/main/assets"), assets);
        for (Path aar : aarFiles) {
            copyTree(aars.resolve(aar.getFileName().toString().replaceAll("\\.aar$", "")).resolve("assets"), assets);
        }
        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        // Created even when no source had assets, so the -A directory passed to aapt exists.
        Files.createDirectories(assets);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-crunch", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.addAll(Arrays.asList("-A", assets.toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "--extra-packages", String.join(":", packages),
                "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output goes to this console through inheritIO; a non-zero exit stops the step
        // before the properties file is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=com.brilaria.daolmini\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * classes.jar comes first and then the libs jars in listing order; since unzip replaces
     * existing files, a class in a later jar overwrites the same class from an earlier one.
     */
    static List<Path> jarsOf(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        }
        return jars;
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside the target directory are skipped,
                // and so is everything under META-INF/.
                if (!out.startsWith(to) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes from the stream.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Keeps the relative layout: for example, from/fonts/a.ttf goes to to/fonts/a.ttf.
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites an aar's res for aapt v1 (see shared/notes/BUILD.md). */
    static void fixRes(Path res) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
        for (Path d : dirs) {
            Matcher v = Pattern.compile("-v(\\d+)").matcher(d.getFileName().toString());
            // For example, values-v31 or drawable-night-v33 is deleted and values-v21 is kept;
            // only the first -v followed by digits in the name counts.
            if (v.find() && Integer.parseInt(v.group(1)) >= 31) deleteTree(d);
        }
        // All macros are collected before any file is rewritten, so a reference resolves even when
        // its macro is defined in another file; for a duplicate name, the last file walked wins.
        Map<String, String> macros = new HashMap<>();
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        for (Path x : xmls) {
            Matcher m = macro.matcher(read(x));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path x : xmls) {
            String text = read(x), old = text;
            // Macro definitions are removed together with the whitespace that follows them.
            text = macro.matcher(text).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet()) text = text.replace("@macro/" + e.getKey(), e.getValue());
            text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            text = text.replaceAll("<attr format=\"[^\"]+\" name=\"android:", "<attr name=\"android:");
            // For example, <dimen name="w">50%</dimen> becomes an item of type dimen with format
            // fraction and the value 50%.
            text = text.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%)</dimen>",
                    "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
            // Only in layout directories, every @id reference becomes @+id, so aapt creates the id
            // wherever it is first used.
            if (x.getParent().getFileName().toString().startsWith("layout")) text = text.replace("\"@id/", "\"@+id/");
            // Uses of android:lStar are dropped, and its declaration is renamed to a local float
            // attr.
            text = text.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
            text = text.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
            // Files are written back only when something changed.
            if (!text.equals(old)) Files.write(x, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    static void deleteTree(Path p) throws IOException {
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their directories.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
