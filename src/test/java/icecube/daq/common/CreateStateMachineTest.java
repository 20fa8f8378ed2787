/*
 * Runs CreateStateMachine in a child JVM against a temporary root. The root holds a link to this
 * checkout, sm and java/test folders, and a launcher jar for SMC. A small XML machine must yield
 * SMC input, a dot graph, context classes and interface files, and the Java ones must compile
 * against the statemap runtime. A missing machine must make the tool exit non-zero with a message.
 */
package icecube.daq.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateStateMachineTest {

    /**
     * Two states with one transition each; the action "unlock" on open must later appear as "void
     * unlock();" in the state interface.
     */
    private static final String DOOR =
        "<stateMachine name=\"Door\" package=\"example.door\" start=\"Closed\">"
        + "<state name=\"Closed\"><transition signal=\"open\" target=\"Opened\">"
        + "<action name=\"unlock\"/></transition></state>"
        + "<state name=\"Opened\"><transition signal=\"close\" target=\"Closed\"/>"
        + "</state></stateMachine>";

    /**
     * Gives each test a fresh root that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Path jarOf(Class clazz) throws Exception {
        // Turns the code source into a URI first, so escaped characters in the location become a
        // proper path.
        return Paths.get(clazz.getProtectionDomain().getCodeSource()
                         .getLocation().toURI());
    }

    /**
     * Lays out root/daq-common (this checkout), root/tools/lib/Smc.jar
     * (SMC's jars on its Class-Path), root/sm/ and root/java/test/.
     */
    private File layRoot() throws Exception {
        File root = folder.getRoot();
        // The link target is the absolute working directory, so the tool finds this checkout under
        // root/daq-common.
        Files.createSymbolicLink(new File(root, "daq-common").toPath(),
                                 Paths.get("").toAbsolutePath());
        new File(root, "sm").mkdir();
        new File(root, "java/test").mkdirs();
        new File(root, "tools/lib").mkdirs();
        // Three getParent calls climb from the jar's file through its version and artifact folders
        // to the folder that holds the SMC artifacts. Resolving "part/7.6.0/part-7.6.0.jar" then
        // reaches each sibling jar.
        Path smc = jarOf(net.sf.smc.Smc.class).getParent().getParent()
            .getParent();
        String classPath = "";
        String[] parts = {"main", "parser", "model", "generator", "library"};
        for (int index = 0; parts.length != index; index++) {
            // Class-Path takes space-separated URLs; toUri gives file: URLs, and the trailing
            // space is harmless.
            classPath += smc.resolve(parts[index] + "/7.6.0/" + parts[index]
                                     + "-7.6.0.jar").toUri() + " ";
        }
        Manifest manifest = new Manifest();
        // Without Manifest-Version the main attributes are not written, and the Main-Class and
        // Class-Path entries would be lost.
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS,
                                         "net.sf.smc.Smc");
        manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath);
        // The jar holds only the manifest; SMC's classes come from its Class-Path entries.
        new JarOutputStream(new FileOutputStream(
            new File(root, "tools/lib/Smc.jar")), manifest).close();
        return root;
    }

    private static int runTool(File root, String machine,
                               ByteArrayOutputStream output) throws Exception {
        // Starts the same Java installation and merges stderr into stdout, so the tool's failure
        // message is captured too.
        Process process = new ProcessBuilder(
            Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", jarOf(CreateStateMachine.class).toString(),
            CreateStateMachine.class.getName(),
            root.getPath() + "/", machine, "sm/", machine, "java/")
            .redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        // Draining output before waitFor keeps a full pipe from blocking the child.
        in.transferTo(output);
        return process.waitFor();
    }

    @Test
    public void aMachineBecomesSmcInputInterfacesAndContexts()
        throws Exception
    {
        File root = layRoot();
        Files.write(new File(root, "sm/Door.xml").toPath(), DOOR.getBytes("UTF-8"));
        assertEquals(0, runTool(root, "Door", new ByteArrayOutputStream()));

        String[] made = {"sm/Door.sm", "sm/DoorContextTest.sm", "sm/Door_sm.dot",
                         "sm/DoorContext.java", "sm/DoorContextTestContext.java",
                         "java/DoorSigInterface.java",
                         "java/DoorStateInterface.java",
                         "java/DoorSignalListInterface.java",
                         "java/test/DoorSigInterfaceTst.java",
                         "java/test/DoorStateInterfaceTst.java",
                         "java/test/DoorSignalListInterfaceTst.java"};
        // javac arguments: a fresh classes folder as output, the statemap runtime jar as
        // classpath, then each generated .java file.
        List arguments = new ArrayList();
        arguments.add("-d");
        arguments.add(folder.newFolder("classes").getPath());
        arguments.add("-cp");
        arguments.add(jarOf(statemap.FSMContext.class).toString());
        for (int index = 0; made.length != index; index++) {
            File file = new File(root, made[index]);
            assertTrue(made[index], file.isFile());
            if (made[index].endsWith(".java")) {
                arguments.add(file.getPath());
            }
        }
        String state = new String(Files.readAllBytes(
            new File(root, "java/DoorStateInterface.java").toPath()), "UTF-8");
        assertTrue(state, state.contains("void unlock();"));
        // Null streams make the compiler use the standard ones; it returns 0 only when every file
        // compiles.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null,
            null, (String[]) arguments.toArray(new String[0])));
    }

    @Test
    public void aMissingMachineStopsTheTool() throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // No sm/Missing.xml exists, so the tool cannot transform the machine and exits non-zero.
        assertTrue(0 != runTool(layRoot(), "Missing", output));
        assertTrue(output.toString(), output.toString().contains(
            "unable to transform"));
    }
}
