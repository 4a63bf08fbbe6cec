/*
 * Copies compiled classes out of AAR archives into a plain class folder. main lists the *.aar
 * files in the first argument's folder and picks each archive's class jars. It passes each jar as
 * an open stream to unpackJar, which writes that jar's entries under the second argument's folder.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: Maven puts no AAR on a class path, so this writes the classes of every AAR in a
 * folder (its classes.jar and libs/*.jar) into a class output folder.
 * Usage: java build/UnpackAars.java AAR_FOLDER CLASSES_FOLDER
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        // The output folder is created before the input check, so it exists even when the AAR
        // folder is missing; in that case the step ends without an error.
        Files.createDirectories(out);
        if (!Files.isDirectory(Paths.get(args[0]))) {
            return;
        }
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(Paths.get(args[0]), "*.aar")) {
            for (Path aar : aars) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                        String name = entry.getName();
                        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                            unpackJar(zip.getInputStream(entry), out);
                        }
                    }
                }
            }
        }
    }

    static void unpackJar(InputStream jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                Path target = out.resolve(entry.getName());
                // Skipping META-INF keeps the manifests and signature files of different jars out
                // of the class folder.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(target.getParent());
                // With REPLACE_EXISTING, a class present in several jars is overwritten by
                // whichever jar is handled last, instead of failing the copy.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
