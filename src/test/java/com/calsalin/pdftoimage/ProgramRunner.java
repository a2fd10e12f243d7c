package com.calsalin.pdftoimage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the program as a user would: a new java process in a working folder of its own. */
public class ProgramRunner {

    public final int exitCode;
    public final String output;

    private ProgramRunner(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    /** Runs the main class with the arguments in the working folder and waits at most two minutes. */
    public static ProgramRunner run(File workDir, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(mainClass);
        for (String arg : args) {
            command.add(arg);
        }
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.directory(workDir);
        builder.redirectErrorStream(true);
        // into a file, so that a program that hangs can't keep the test waiting on its output
        File out = File.createTempFile("output", ".txt");
        builder.redirectOutput(out);
        Process process = builder.start();
        boolean ended = process.waitFor(2, TimeUnit.MINUTES);
        if (!ended) {
            process.destroyForcibly().waitFor();
        }
        String output = new String(Files.readAllBytes(out.toPath()));
        out.delete();
        if (!ended) {
            throw new AssertionError("the program did not end: " + output);
        }
        return new ProgramRunner(process.exitValue(), output);
    }

    /** Runs the console launcher with the user's arguments. */
    public static ProgramRunner console(File workDir, String... args) throws Exception {
        return run(workDir, "com.calsalin.pdftoimage.CALSALINToImageConsole", args);
    }
}
