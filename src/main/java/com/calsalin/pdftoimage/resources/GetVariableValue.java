package com.calsalin.pdftoimage.resources;

/**
 * Reads the value part of a "key = value" line, as the configuration, profile and update-server
 * files write them, or of a "-key=value" command-line parameter.
 */
public class GetVariableValue {

    public GetVariableValue() {
    }

    /**
     * "Density = 150" with the key "Density" gives "150". The text after the key loses its first
     * '=' and the spaces around the value. A line without '=' gives the trimmed rest of the line.
     */
    public String getVariableValue(String variable, String text) {
        String value = text.substring(text.indexOf(variable) + variable.length());
        int equalSign = value.indexOf("=");
        if (equalSign >= 0) {
            value = value.substring(equalSign + 1);
        }
        return value.trim();
    }

    /**
     * With commandLine true, the text is a console parameter: "-outputfolder=/tmp/out images"
     * with the key "outputfolder" gives "/tmp/out images", everything after "-key=", unchanged.
     * With commandLine false it reads a "key = value" line as above.
     */
    public String getVariableValue(String variable, String text, boolean commandLine) {
        if (commandLine) {
            String param = "-" + variable + "=";
            if (text.startsWith(param)) {
                return text.substring(param.length());
            }
        }
        return getVariableValue(variable, text);
    }
}
