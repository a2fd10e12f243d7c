package com.calsalin.pdftoimage.resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Accessory of the output profile chooser. It listens to the chooser and shows the main
 * properties of the selected .oip file: name, description, image format, density, colour depth
 * and watermark profile.
 */
public class ProfilePreviewPanel extends JPanel implements PropertyChangeListener {

    private JLabel previewLabel = new JLabel();

    public ProfilePreviewPanel() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0),
                BorderFactory.createTitledBorder("Profile preview")));
        setPreferredSize(new Dimension(230, 0));
        previewLabel.setVerticalAlignment(SwingConstants.TOP);
        previewLabel.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
        add(previewLabel, BorderLayout.CENTER);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Only a new selected file changes the preview; a folder or no selection clears it.
        if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
            File f = (File) evt.getNewValue();
            if (f != null && f.isFile() && f.getName().toLowerCase().endsWith(".oip")) {
                previewLabel.setText(readProfile(f));
            } else {
                previewLabel.setText(null);
            }
        }
    }

    /**
     * Reads the profile lines the same way OpenOutputProfileDialog does and builds the preview
     * text. An unreadable file shows nothing.
     */
    private String readProfile(File f) {
        String name = "", description = "", format = "", density = "", colorDepth = "", watermark = "";
        GetVariableValue line = new GetVariableValue();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), Charset.forName("UTF-8")));
            String bufferText = null;
            while ((bufferText = reader.readLine()) != null) {
                if (bufferText.startsWith("#") || bufferText.trim().equals("")) {
                    continue;
                }
                if (bufferText.startsWith("ProfileName")) { name = line.getVariableValue("ProfileName", bufferText); }
                else if (bufferText.startsWith("Description")) { description = line.getVariableValue("Description", bufferText); }
                else if (bufferText.startsWith("WatermarkProfileName")) { watermark = line.getVariableValue("WatermarkProfileName", bufferText); }
                else if (bufferText.startsWith("Format")) { format = line.getVariableValue("Format", bufferText); }
                else if (bufferText.startsWith("Density")) { density = line.getVariableValue("Density", bufferText); }
                else if (bufferText.startsWith("ColorDepth")) { colorDepth = line.getVariableValue("ColorDepth", bufferText); }
            }
        } catch (IOException ex) {
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
            }
        }

        String text = "<html><b>" + name + "</b>";
        // The file stores line breaks and tabs of the description as \n and \t escapes.
        if (!description.equals("")) {
            text += "<div style=\"margin-top:4px;\">" + description.replace("\\n", "<br />").replace("\\t", " ") + "</div>";
        }
        text += "<div style=\"margin-top:8px;\">Format: <b>" + format + "</b></div>";
        text += "<div>Density: <b>" + density + " dpi</b></div>";
        text += "<div>Color depth: <b>" + colorDepth + "</b></div>";
        if (!watermark.equals("")) {
            text += "<div>Watermark: <b>" + watermark + "</b></div>";
        }
        text += "</html>";
        return text;
    }
}
