/*
 * Command-line generator that turns one XML state-machine description into SMC input and generated
 * Java sources, then runs the SMC compiler on the result. XSLT stylesheets from
 * daq-common/resources write a .sm file plus signal, state and signal-list interface sources.
 * Smc.jar then runs twice on that .sm, once for Java code and once for a graph, and the XSLT and
 * Java steps repeat for a test variant. Every path is a plain concatenation of the arguments, and
 * each step depends on the files written before it. Any transformer or SMC failure prints a
 * message and ends the JVM with status -1.
 */
package icecube.daq.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class CreateStateMachine {

    /**
     * Private constructor: the class is only a holder for main.
     */
    private CreateStateMachine() { }

    /**
     * Arguments: args[0] is a root prefix for every path, args[2] the directory of the XML
     * description and .sm files, args[3] the machine's base name, args[4] the output directory for
     * generated Java, and args[1] appears only in the closing message. Directory arguments need a
     * trailing separator, since none is inserted between the parts.
     */
    public static void main(String[] args)
        throws TransformerException, TransformerConfigurationException,
               FileNotFoundException, IOException
    {
        // Initialized to null so the catch blocks can print the file names even when the failure
        // happened before a name was set.
        TransformerFactory tFactory = null;
        Transformer transformer = null;

        String xslFilename = null;
        String inputFilename = null;
        String outputFilename = null;

        // first create the StateMachine fsm file
        try {
            tFactory = TransformerFactory.newInstance();
            // For example, args[0] = "/work/" gives "/work/daq-common/resources/StateMachine.xsl";
            // each stylesheet path below follows the same pattern.
            xslFilename = args[0] +
                "daq-common/" +
                "resources/" +
                "StateMachine.xsl";
            // newTransformer compiles the stylesheet; a missing or invalid file throws, and the
            // catch turns that into the exit.
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "create transformer using " + xslFilename);
            // Exiting here keeps the next block from calling transform on a null transformer.
            System.exit(-1);
        }

        try {
            // With args[2] = "sm/" and args[3] = "Foo", this reads "/work/sm/Foo.xml" and writes
            // "/work/sm/Foo.sm" beside it; that .sm file is the input the SMC runs below compile.
            inputFilename = args[0] +
                args[2] +
                args[3] + ".xml";
            outputFilename = args[0] +
                args[2] +
                args[3] + ".sm";
            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult(new File(outputFilename)));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "transform " + inputFilename + " into " +
                               outputFilename);
            System.exit(-1);
        }

        // now create the interface fire signal .java file
        try {
            xslFilename = args[0] +
                "daq-common/" +
                "resources/" +
                "StateMachineSignals.xsl";
            // The same factory builds each later stylesheet, replacing the previous transformer.
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "create transformer using " + xslFilename);
            System.exit(-1);
        }

        try {
            inputFilename = args[0] +
                args[2] +
                args[3] + ".xml";
            // Generated Java sources go to args[4] rather than args[2], e.g.
            // "/work/src/FooSigInterface.java" for args[4] = "src/".
            outputFilename = args[0] +
                args[4] +
                args[3] + "SigInterface.java";
            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult(new File(outputFilename)));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "transform " + inputFilename + " into " +
                               outputFilename);
            System.exit(-1);
        }

        // now create the interface store signal .java file
        try {
            xslFilename = args[0] +
                "daq-common/" +
                "resources/" +
                "StateMachineStates.xsl";
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "create transformer using " + xslFilename);
            System.exit(-1);
        }

        try {
            inputFilename = args[0] +
                args[2] +
                args[3] + ".xml";
            outputFilename = args[0] +
                args[4] +
                args[3] + "StateInterface.java";
            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult(new File(outputFilename)));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "transform " + inputFilename + " into " +
                               outputFilename);
            System.exit(-1);
        }

        // now create the signal list methods for the manager
        try {
            xslFilename = args[0] +
                "daq-common/" +
                "resources/" +
                "StateMachineSignalList.xsl";
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "create transformer using " + xslFilename);
            System.exit(-1);
        }

        try {
            inputFilename = args[0] +
                args[2] +
                args[3] + ".xml";
            outputFilename = args[0] +
                args[4] +
                args[3] + "SignalListInterface.java";
            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult(new File(outputFilename)));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "transform " + inputFilename + " into " +
                               outputFilename);
            System.exit(-1);
        }

        //// first the context file
        inputFilename = args[0] +
                args[2] +
                args[3] + ".sm";
        // Runtime.exec splits this string on whitespace, so none of the paths may contain spaces;
        // the .sm file from the first transformation must already exist here.
        String command =
            "java -jar " + args[0] + "tools/" +
            "lib/" + "Smc.jar" +
            " -java -synch -g " + inputFilename;
        System.out.println("command line for Context: " + command);
        // An IOException from exec is not caught here; it propagates out of main instead of taking
        // the exit(-1) path.
        Process proc = Runtime.getRuntime().exec(command);
        try {
            // Blocks until SMC finishes so the next run starts on complete output; a failed run or
            // an interrupted wait exits with -1.
            if (0 != proc.waitFor()) { System.exit(-1); }
        } catch (Exception e) { System.exit(-1); }

        //// then the state machine graph
        inputFilename = args[0] +
                args[2] +
                args[3] + ".sm";
        // Second SMC pass over the same .sm file, asking for graph output at level 0 instead of
        // Java code.
        command =
            "java -jar " + args[0] + "tools/" +
            "lib/" + "Smc.jar" +
            " -graph -glevel 0 " + inputFilename;
        System.out.println("command line for Context: " + command);
        proc = Runtime.getRuntime().exec(command);
        try {
            if (0 != proc.waitFor()) { System.exit(-1); }
        } catch (Exception e) { System.exit(-1); }

        // now create the test state machine fsm file
        try {
            // A fresh factory starts the test variant, which repeats the four XSLT steps and the
            // Java SMC run with the Test stylesheets.
            tFactory = TransformerFactory.newInstance();
            xslFilename = args[0] +
                "daq-common/" +
                "resources/" +
                "StateMachineTest.xsl";
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "create transformer using " + xslFilename);
            System.exit(-1);
        }

        try {
            inputFilename = args[0] +
                args[2] +
                args[3] + ".xml";
            // The test machine is written beside the main one as <args[3]>ContextTest.sm, e.g.
            // "/work/sm/FooContextTest.sm".
            outputFilename = args[0] +
                args[2] +
                args[3] + "ContextTest.sm";
            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult(new File(outputFilename)));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "transform " + inputFilename + " into " +
                               outputFilename);
            System.exit(-1);
        }

        // now create the test interface fire signal .java file
        try {
            xslFilename = args[0] +
                "daq-common/" +
                "resources/" +
                "StateMachineSignalsTest.xsl";
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "create transformer using " + xslFilename);
            System.exit(-1);
        }

        try {
            inputFilename = args[0] +
                args[2] +
                args[3] + ".xml";
            // The test/ directory must already exist, since the transformer does not create
            // parent directories.
            outputFilename = args[0] +
                args[4] + "test/" +
                args[3] + "SigInterfaceTst.java";
            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult(new File(outputFilename)));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "transform " + inputFilename + " into " +
                               outputFilename);
            System.exit(-1);
        }

        // now create the test interface store signal .java file
        try {
            xslFilename = args[0] +
                "daq-common/" +
                "resources/" +
                "StateMachineStatesTest.xsl";
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "create transformer using " + xslFilename);
            System.exit(-1);
        }

        try {
            inputFilename = args[0] +
                args[2] +
                args[3] + ".xml";
            // Like the test signal interface above, this output goes into the test/ subdirectory
            // of args[4].
            outputFilename = args[0] +
                args[4] + "test/" +
                args[3] + "StateInterfaceTst.java";
            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult(new File(outputFilename)));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "transform " + inputFilename + " into " +
                               outputFilename);
            System.exit(-1);
        }

        // now create the test signal list methods for the manager
        try {
            xslFilename = args[0] +
                "daq-common/" +
                "resources/" +
                "StateMachineSignalListTest.xsl";
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "create transformer using " + xslFilename);
            System.exit(-1);
        }

        try {
            inputFilename = args[0] +
                args[2] +
                args[3] + ".xml";
            outputFilename = args[0] +
                args[4] + "test/" +
                args[3] + "SignalListInterfaceTst.java";
            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult(new File(outputFilename)));
        } catch (Exception exc) {
            System.out.println("CreateStateMachne: unable to " +
                               "transform " + inputFilename + " into " +
                               outputFilename);
            System.exit(-1);
        }

        // Compiles the test .sm written above; only Java output is generated for it, with no graph
        // pass.
        inputFilename = args[0] +
                args[2] +
                args[3] + "ContextTest.sm";
        command =
            "java -jar " + args[0] + "tools/" +
            "lib/" + "Smc.jar" +
            " -java -synch -g " + inputFilename;
        System.out.println("command line for ContextTest: " + command);
        proc = Runtime.getRuntime().exec(command);
        try {
            if (0 != proc.waitFor()) { System.exit(-1); }
        } catch (Exception e) { System.exit(-1); }

        // args[1] is read only here; the name printed is not derived from args[3], which names
        // every generated file.
        System.out.println("************* The result is in " + args[1] + ".sm *************");
    }
}
