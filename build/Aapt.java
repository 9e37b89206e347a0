// Build step run by Maven in generate-sources (java build/Aapt.java <framework-res.apk>):
// unpacks the AARs that copy-dependencies put into target/aars (their classes into
// target/classes), packs the app's and the AARs' resources and the assets with aapt into
// target/app.ap_, and writes and compiles the R classes of the app and of each library package.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

/**
 * The app package names the R class that holds every resource field and is kept out of the library
 * package set below.
 */
public class Aapt {
    static final String APP = "de.teldaza.meinestadt";
    static final Path TARGET = Paths.get("target");
    static final Path CLASSES = TARGET.resolve("classes");

    public static void main(String[] args) throws Exception {
        Path unpacked = TARGET.resolve("aar");
        // args[0] is passed with -I so that references to framework resources resolve; -m makes
        // aapt write R.java under the -J directory, and each AAR's res directory is appended below
        // as a further -S.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", args[0], "-S", "src/main/res"));
        // The TreeSet keeps the library package names sorted and drops duplicates, so two AARs
        // with one package yield one R class.
        Set<String> packages = new TreeSet<>();
        Files.createDirectories(CLASSES);
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(TARGET.resolve("aars"), "*.aar")) {
            for (Path aar : aars) {
                // Each AAR unpacks into a directory named after its file without ".aar"; for
                // example, foo.aar goes to target/aar/foo.
                Path dir = unpacked.resolve(aar.getFileName().toString().replace(".aar", ""));
                unzip(Files.newInputStream(aar), dir);
                for (Path jar : jars(dir)) unzip(Files.newInputStream(jar), CLASSES);
                if (Files.isDirectory(dir.resolve("res"))) command.addAll(List.of("-S", dir.resolve("res").toString()));
                // The package is taken from the first package="..." in the manifest text, and
                // readString throws if the AAR has no manifest.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                // The app's own package is left out because its R class is written separately
                // below.
                if (m.find() && !m.group(1).equals(APP)) packages.add(m.group(1));
            }
        }
        Path gen = TARGET.resolve("r");
        Files.createDirectories(gen);
        // --output-text-symbols writes R.txt into the gen directory, which the loop below reads;
        // -F names the packed resource file.
        command.addAll(List.of("-A", "src/main/assets", "-J", gen.toString(), "-F", TARGET.resolve("app.ap_").toString(),
                "--output-text-symbols", gen.toString()));
        // inheritIO shows aapt's messages in the build output; a non-zero exit stops the build
        // before any R class is written.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // R.txt lines: "int id mainToolbar 0x7f080140" or "int[] styleable Name { 0x.., 0x.. }"
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(gen.resolve("R.txt"))) {
            // Splitting into at most 4 parts keeps an array value, which contains spaces, whole in
            // p[3].
            String[] p = line.split(" ", 4);
            // For "int[] styleable Name { 0x1, 0x2 }", p[3] is "{ 0x1, 0x2 }"; the braces are
            // stripped and put back around the contents, giving a Java array initializer, while a
            // scalar id is used as it stands.
            String value = p[0].equals("int[]") ? "{" + p[3].replaceAll("[{}]", "") + "}" : p[3];
            // The TreeMap groups the fields by resource type and sorts the nested classes by name;
            // within a type, the fields keep the order of R.txt.
            types.computeIfAbsent(p[1], t -> new StringBuilder())
                    .append("    public static ").append(p[0]).append(' ').append(p[2]).append(" = ").append(value).append(";\n");
        }
        List<File> sources = new ArrayList<>();
        StringBuilder app = new StringBuilder("package " + APP + ";\npublic class R {\n");
        types.forEach((type, fields) -> app.append("  public static class ").append(type).append(" {\n").append(fields).append("  }\n"));
        sources.add(write(gen.resolve("src/" + APP.replace('.', '/') + "/R.java"), app.append("}\n").toString()));
        // Each library R has empty nested classes extending the app's, so library code that names
        // pkg.R.id.x reaches the inherited static field of the app's R.
        for (String pkg : packages) {
            StringBuilder lib = new StringBuilder("package " + pkg + ";\npublic class R {\n");
            for (String type : types.keySet())
                lib.append("  public static class ").append(type).append(" extends ").append(APP).append(".R.").append(type).append(" {}\n");
            sources.add(write(gen.resolve("src/" + pkg.replace('.', '/') + "/R.java"), lib.append("}\n").toString()));
        }
        // The R classes compile into target/classes next to the unpacked library classes.
        List<String> javac = new ArrayList<>(List.of("-nowarn", "-d", CLASSES.toString()));
        for (File f : sources) javac.add(f.getPath());
        // Null streams make the compiler use the standard input, output and error; a non-zero
        // result means compilation failed.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0)
            throw new IllegalStateException("javac failed for R");
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { libs.forEach(jars::add); }
        return jars;
    }

    static File write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
        return file.toFile();
    }

    /**
     * Files.copy reads only the current entry's bytes from the ZipInputStream. Parent directories
     * are created because an archive need not list directory entries, and the stream is closed
     * when this method returns.
     */
    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName());
                if (e.isDirectory()) Files.createDirectories(out);
                else {
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
