/*
 * Shows one OutputProfileDatas as a grid of Swing controls and keeps the two in step in both
 * directions. datasToControls copies the profile into the controls. Any edit then runs
 * controlsToDatas, which copies every control back into the profile. Both end with
 * setEnabledControls and showProfileName, and these read only the profile. The shared flag
 * settingControls stops the first path from starting the second, and changed puts the " *" mark
 * next to the profile name. Watermark profiles come from files on disk, and the special-output
 * dialogs return their settings through setVector.
 */
package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.AnimatedSettingsDialog;
import com.calsalin.pdftoimage.CALSALINToImageView;
import com.calsalin.pdftoimage.DHTMLSettingsDialog;
import com.calsalin.pdftoimage.FlashSettingsDialog;
import com.calsalin.pdftoimage.GridLayoutImageDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

/**
 * Shows and edits the current output profile of the main window. Every control writes its value
 * into the profile at once; setVector puts a whole profile (as OutputProfileDatas.getData lists
 * it) into the panel, from a profile file or from a special output's settings dialog.
 */
public class OutputProfilePanel extends JPanel {

    /**
     * datasToControls selects combo items by the string stored in the profile, so profile values
     * must match these texts exactly. A value missing from the list leaves the non-editable
     * combo's selection as it was.
     */
    private static final String[] formats = { "BMP", "GIF", "JPEG", "JPEG 2000", "PBM", "PCX", "PNG", "PSD", "TGA", "TIFF" };
    private static final String[] colorDepths = { "RGB", "CMYK", "Grayscale", "Monochrome" };
    private static final String[] compressTypes = { "Default", "Fax - Group 3", "Fax - Group 4", "JPEG", "LZW", "RLE", "Zip" };
    private static final String[] pdfBoxes = { "Media", "Crop", "Trim" };
    private static final String[] rotations = { "None", "90 CW", "90 CCW", "180" };
    private static final String[] units = { "Pixel", "Percent" };
    /**
     * Parallel to specialKindNames: the combo shows the name at index i and the profile stores the
     * key at the same index. For example, "Animated GIF" at index 2 is stored as "GIF89a". Both
     * arrays must keep the same order.
     */
    private static final String[] specialKinds = { "Flash", "DHTML", "GIF89a", "TIFF", "Layout" };
    private static final String[] specialKindNames = { "Flash flip book", "DHTML image slideshow", "Animated GIF", "Multi-page TIFF", "Grid-layout image" };

    /**
     * Supplies the frame that owns the message and file dialogs, and is passed to the
     * special-output settings dialogs.
     */
    private CALSALINToImageView view;
    /**
     * The panel owns this instance for its whole life. setVector loads new values into it rather
     * than replacing it, so getOutputProfileDatas always returns the same live object.
     */
    private OutputProfileDatas outputProfileDatas = new OutputProfileDatas();
    /** True while the controls are filled from the profile, so they do not write it back. */
    private boolean settingControls = false;
    /** The profile was changed since it was opened or saved. */
    private boolean changed = false;
    /** Watermark profile names of the combo box, and their files at the same index. */
    private List watermarkFiles = new ArrayList();

    private JLabel jLabelProfile = new JLabel();
    private JTextField jTextFieldProfileName = new JTextField(10);
    private JComboBox jComboBoxFormat = new JComboBox(formats);
    private JSpinner jSpinnerDensity = new JSpinner(new SpinnerNumberModel(72, 10, 2400, 1));
    private JComboBox jComboBoxColorDepth = new JComboBox(colorDepths);
    private JComboBox jComboBoxCompressType = new JComboBox(compressTypes);
    private JSpinner jSpinnerJPEGQuality = new JSpinner(new SpinnerNumberModel(85, 1, 100, 1));
    private JCheckBox jCheckBoxJPEGMaxFileSize = new JCheckBox("Max. size (KB)");
    private JSpinner jSpinnerJPEGMaxFileSize = new JSpinner(new SpinnerNumberModel(100, 1, 100000, 1));
    private JComboBox jComboBoxPDFBox = new JComboBox(pdfBoxes);
    private JCheckBox jCheckBoxPreSampling = new JCheckBox("Pre-sampling density");
    private JSpinner jSpinnerPreSamplingDensity = new JSpinner(new SpinnerNumberModel(300, 10, 2400, 1));
    private JCheckBox jCheckBoxTrim = new JCheckBox("Trim image");
    private JComboBox jComboBoxRotation = new JComboBox(rotations);
    private JCheckBox jCheckBoxFinalResolution = new JCheckBox("Final resolution");
    private JComboBox jComboBoxUnit = new JComboBox(units);
    private JCheckBox jCheckBoxProportional = new JCheckBox("Proportional");
    /**
     * Index 0 means fixed width and index 1 fixed height. Both directions map it through the
     * boolean getFinalResolutionFixedWidth.
     */
    private JComboBox jComboBoxFixed = new JComboBox(new String[] { "Fixed width", "Fixed height" });
    private JSpinner jSpinnerWidth = new JSpinner(new SpinnerNumberModel(800, 0, 100000, 1));
    private JSpinner jSpinnerHeight = new JSpinner(new SpinnerNumberModel(0, 0, 100000, 1));
    /**
     * Not editable, so the folder changes only through the folder chooser, the Clear button or a
     * loaded profile.
     */
    private JTextField jTextFieldOutputFolder = new JTextField(10);
    private JButton jButtonOutputFolder = new JButton("...");
    private JButton jButtonClearOutputFolder = new JButton("Clear");
    private JCheckBox jCheckBoxSubfolders = new JCheckBox("Create subfolder for each PDF");
    private JCheckBox jCheckBoxPropertiesFile = new JCheckBox("Create image properties file");
    private JCheckBox jCheckBoxSpecialOutput = new JCheckBox("Special output");
    private JComboBox jComboBoxSpecialKind = new JComboBox(specialKindNames);
    private JButton jButtonSpecialSettings = new JButton("Settings...");
    private JLabel jLabelSpecialPath = new JLabel();
    /**
     * Made in the constructor, because the blinking label needs the main frame.
     */
    private JLabelBlink jLabelWatermark;
    private JComboBox jComboBoxWatermark = new JComboBox();

    public OutputProfilePanel(CALSALINToImageView view) {
        this.view = view;
        jLabelWatermark = new JLabelBlink("Watermark profile", view.getFrame());
        jTextFieldOutputFolder.setEditable(false);
        jTextFieldProfileName.setName("jTextFieldProfileName");
        jComboBoxFormat.setName("jComboBoxFormat");
        jSpinnerDensity.setName("jSpinnerDensity");
        jTextFieldOutputFolder.setName("jTextFieldOutputFolder");
        jComboBoxWatermark.setName("jComboBoxWatermark");
        jButtonOutputFolder.setName("jButtonOutputFolder");
        jCheckBoxSpecialOutput.setName("jCheckBoxSpecialOutput");
        jComboBoxSpecialKind.setName("jComboBoxSpecialKind");
        jButtonSpecialSettings.setName("jButtonSpecialSettings");
        jLabelProfile.setName("jLabelProfile");

        // Three columns: labels and check boxes in column 0, the main control in column 1, buttons
        // in column 2. Each y++ moves the next add to a new row.
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        int y = 0;
        add(jLabelProfile, 0, y++, 3);
        addRow("Profile name", jTextFieldProfileName, y++);
        addRow("Format", jComboBoxFormat, y++);
        addRow("Density (DPI)", jSpinnerDensity, y++);
        addRow("Color depth", jComboBoxColorDepth, y++);
        addRow("TIFF compression", jComboBoxCompressType, y++);
        addRow("JPEG quality", jSpinnerJPEGQuality, y++);
        add(jCheckBoxJPEGMaxFileSize, 0, y, 1);
        add(jSpinnerJPEGMaxFileSize, 1, y++, 2);
        addRow("PDF box", jComboBoxPDFBox, y++);
        add(jCheckBoxPreSampling, 0, y, 1);
        add(jSpinnerPreSamplingDensity, 1, y++, 2);
        add(jCheckBoxTrim, 0, y++, 3);
        addRow("Rotation", jComboBoxRotation, y++);
        add(jCheckBoxFinalResolution, 0, y, 1);
        add(jComboBoxUnit, 1, y++, 2);
        add(jCheckBoxProportional, 0, y, 1);
        add(jComboBoxFixed, 1, y++, 2);
        addRow("Width", jSpinnerWidth, y++);
        addRow("Height", jSpinnerHeight, y++);
        add(new JLabel("Output folder"), 0, y, 1);
        add(jTextFieldOutputFolder, 1, y, 1);
        add(jButtonOutputFolder, 2, y++, 1);
        add(jButtonClearOutputFolder, 2, y++, 1);
        add(jCheckBoxSubfolders, 0, y++, 3);
        add(jCheckBoxPropertiesFile, 0, y++, 3);
        add(jCheckBoxSpecialOutput, 0, y, 1);
        add(jComboBoxSpecialKind, 1, y, 1);
        add(jButtonSpecialSettings, 2, y++, 1);
        add(jLabelSpecialPath, 0, y++, 3);
        add(jLabelWatermark, 0, y, 1);
        add(jComboBoxWatermark, 1, y++, 2);
        // An empty panel with vertical weight in the last row takes the spare height, so the rows
        // stay packed at the top.
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridy = y;
        filler.weighty = 1.0;
        add(new JPanel(), filler);

        // Every control writes the whole profile from the controls
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                controlsToDatas();
            }
        };
        ChangeListener changeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                controlsToDatas();
            }
        };
        JComboBox[] combos = { jComboBoxFormat, jComboBoxColorDepth, jComboBoxCompressType, jComboBoxPDFBox, jComboBoxRotation, jComboBoxUnit, jComboBoxFixed, jComboBoxSpecialKind };
        for (int i = 0; i < combos.length; i++) {
            combos[i].addActionListener(actionListener);
        }
        JCheckBox[] checkBoxes = { jCheckBoxJPEGMaxFileSize, jCheckBoxPreSampling, jCheckBoxTrim, jCheckBoxFinalResolution, jCheckBoxProportional, jCheckBoxSubfolders, jCheckBoxPropertiesFile, jCheckBoxSpecialOutput };
        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i].addActionListener(actionListener);
        }
        JSpinner[] spinners = { jSpinnerDensity, jSpinnerJPEGQuality, jSpinnerJPEGMaxFileSize, jSpinnerPreSamplingDensity, jSpinnerWidth, jSpinnerHeight };
        for (int i = 0; i < spinners.length; i++) {
            spinners[i].addChangeListener(changeListener);
        }
        // A document listener fires on every inserted or removed character, so the profile name
        // follows the typing. The setText in datasToControls fires it too, but settingControls
        // blocks that.
        jTextFieldProfileName.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { controlsToDatas(); }
            public void removeUpdate(DocumentEvent e) { controlsToDatas(); }
            public void changedUpdate(DocumentEvent e) { controlsToDatas(); }
        });
        jButtonOutputFolder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectOutputFolder();
            }
        });
        jButtonClearOutputFolder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Stores an empty path. setEnabledControls then disables this Clear button,
                // because it tests for "".
                jTextFieldOutputFolder.setText("");
                controlsToDatas();
            }
        });
        jButtonSpecialSettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showSpecialOutputSettings();
            }
        });
        // The watermark combo copies no value. It loads a profile file, so it has its own
        // listener. The guard matters because readWatermarkProfiles and datasToControls rebuild
        // and reselect this combo, and each change fires an action event.
        jComboBoxWatermark.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (!settingControls) {
                    selectWatermarkProfile();
                }
            }
        });

        // Runs after all listeners are attached. settingControls keeps them quiet, so the first
        // fill leaves changed false.
        datasToControls();
    }

    /**
     * The label goes in column 0 and the component spans columns 1 and 2.
     */
    private void addRow(String label, JComponent component, int y) {
        add(new JLabel(label), 0, y, 1);
        add(component, 1, y, 2);
    }

    private void add(JComponent component, int x, int y, int width) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = width;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Only column 1 gets horizontal weight, so it alone takes extra width when the panel
        // grows.
        c.weightx = (x == 1) ? 1.0 : 0.0;
        c.insets = new Insets(2, 2, 2, 2);
        add(component, c);
    }

    public OutputProfileDatas getOutputProfileDatas() {
        return outputProfileDatas;
    }

    /**
     * Puts a profile into the panel. changed is true when it comes from an edit (a settings
     * dialog) and false when it was just opened or saved.
     */
    public void setVector(List vec, boolean changed) {
        // changed is set before datasToControls, because showProfileName reads it at the end of
        // the fill. The fill itself never touches changed, since controlsToDatas returns early
        // while settingControls is true.
        outputProfileDatas.putData(vec);
        this.changed = changed;
        datasToControls();
    }

    /** Lists the watermark profiles of Profiles/WatermarkProfiles by their profile names. */
    private void readWatermarkProfiles() {
        // watermarkFiles and the combo items stay index-aligned. Index 0 of both is "", meaning no
        // watermark. If the folder is missing, listFiles gives null and only that empty entry
        // remains.
        watermarkFiles.clear();
        jComboBoxWatermark.removeAllItems();
        jComboBoxWatermark.addItem("");
        watermarkFiles.add("");
        String fileSep = System.getProperty("file.separator");
        File[] files = new File(System.getProperty("user.dir") + fileSep + "Profiles" + fileSep + "WatermarkProfiles").listFiles();
        if (files == null) {
            return;
        }
        // Sorting by path orders the entries by file name, since all files share one folder.
        java.util.Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile() && files[i].getName().toLowerCase().endsWith(".wpf")) {
                WatermarkProfile wp = new WatermarkProfile();
                wp.setFileName(files[i].toString());
                // The name is read back from wp after OpenWatermarkProfile has been given it.
                // Files with an empty profile name get no entry, which keeps the two lists
                // aligned.
                new OpenWatermarkProfile(wp);
                if (!wp.getProfileName().equals("")) {
                    jComboBoxWatermark.addItem(wp.getProfileName());
                    watermarkFiles.add(files[i].toString());
                }
            }
        }
    }

    /**
     * Attaches the chosen watermark profile, read from its file. The label blinks when the
     * profile names images that can't be read.
     */
    private void selectWatermarkProfile() {
        int index = jComboBoxWatermark.getSelectedIndex();
        WatermarkProfile wp = new WatermarkProfile();
        // Index 0 (the empty entry) and -1 (nothing selected) keep the fresh empty
        // WatermarkProfile, so no watermark is attached. Any higher index finds its file in
        // watermarkFiles at the same index.
        if (index > 0) {
            wp.setFileName((String) watermarkFiles.get(index));
            OpenWatermarkProfile openWProfile = new OpenWatermarkProfile(wp);
            // A null result means the file could not be read. The profile falls back to an empty
            // watermark, and the combo returns to the empty entry. settingControls is raised
            // around setSelectedIndex so that change does not call this method again.
            if (openWProfile.getWatermarkProfile() == null) {
                new JFadeOptionPane(view.getFrame(), "Watermark profile error",
                        new Object[] { "<html>Damaged watermark profile:<br />" + wp.getFileName() + "<br /><br /></html>" },
                        JOptionPane.DEFAULT_OPTION, "err");
                wp = new WatermarkProfile();
                settingControls = true;
                jComboBoxWatermark.setSelectedIndex(0);
                settingControls = false;
            }
        }
        outputProfileDatas.setWatermarkProfile(wp);
        jLabelWatermark.setStatus(wp.getProfileImageReferenceError() ? 1 : 0);
        // The watermark is not one of the fields written by controlsToDatas, so the changed mark
        // and the label are updated here directly.
        changed = true;
        showProfileName();
    }

    private void showProfileName() {
        // Shows only the last path element of the saved file, or "(not saved)". For example, a
        // saved path ending in "/web" with changed true shows "Image profile: web *".
        String name = outputProfileDatas.getProfileFileName() == null ? "(not saved)" : new File(outputProfileDatas.getProfileFileName()).getName();
        jLabelProfile.setText("<html><b>Image profile:</b> " + name + (changed ? " *" : "") + "</html>");
    }

    /** Fills the controls from the profile. */
    private void datasToControls() {
        // Set first so every setter below fires events that controlsToDatas ignores. Otherwise the
        // first control set would copy the other controls' old values back into the profile before
        // they were filled.
        settingControls = true;
        jTextFieldProfileName.setText(outputProfileDatas.getProfileName());
        jComboBoxFormat.setSelectedItem(outputProfileDatas.getFormat());
        jSpinnerDensity.setValue(Integer.valueOf(outputProfileDatas.getDensity()));
        jComboBoxColorDepth.setSelectedItem(outputProfileDatas.getColorDepth());
        jComboBoxCompressType.setSelectedItem(outputProfileDatas.getCompressType());
        jSpinnerJPEGQuality.setValue(Integer.valueOf(outputProfileDatas.getJPEGFormatQuality()));
        jCheckBoxJPEGMaxFileSize.setSelected(outputProfileDatas.getJPEGMaxFileSizeEnabled());
        jSpinnerJPEGMaxFileSize.setValue(Integer.valueOf(outputProfileDatas.getJPEGMaxFileSize()));
        jComboBoxPDFBox.setSelectedItem(outputProfileDatas.getPDFBox());
        jCheckBoxPreSampling.setSelected(outputProfileDatas.getPreSamplingEnabled());
        jSpinnerPreSamplingDensity.setValue(Integer.valueOf(outputProfileDatas.getPreSamplingDensity()));
        jCheckBoxTrim.setSelected(outputProfileDatas.getTrimImage());
        jComboBoxRotation.setSelectedItem(outputProfileDatas.getRotation());
        jCheckBoxFinalResolution.setSelected(outputProfileDatas.getFinalResolutionEnabled());
        jComboBoxUnit.setSelectedItem(outputProfileDatas.getFinalResolutionUnit());
        jCheckBoxProportional.setSelected(outputProfileDatas.getFinalResolutionProportionalEnabled());
        jComboBoxFixed.setSelectedIndex(outputProfileDatas.getFinalResolutionFixedWidth() ? 0 : 1);
        jSpinnerWidth.setValue(Integer.valueOf(outputProfileDatas.getFinalResolutionWidth()));
        jSpinnerHeight.setValue(Integer.valueOf(outputProfileDatas.getFinalResolutionHeight()));
        jTextFieldOutputFolder.setText(outputProfileDatas.getOutputBaseFolderPath());
        jTextFieldOutputFolder.setToolTipText(outputProfileDatas.getOutputBaseFolderPath());
        jCheckBoxSubfolders.setSelected(outputProfileDatas.getAutoCreateSubfolders());
        jCheckBoxPropertiesFile.setSelected(outputProfileDatas.getCreateImagePropertiesFile());
        jCheckBoxSpecialOutput.setSelected(outputProfileDatas.getSpecialOutputEnabled());
        // Looks up the stored kind key among specialKinds. An unknown key matches nothing, and the
        // combo keeps its current selection.
        for (int i = 0; i < specialKinds.length; i++) {
            if (specialKinds[i].equals(outputProfileDatas.getSpecialKind())) {
                jComboBoxSpecialKind.setSelectedIndex(i);
            }
        }
        // The watermark list is read from disk again on every fill. It is then selected by profile
        // name. After the rebuild the empty entry is selected, and a name that is not listed
        // leaves it there.
        readWatermarkProfiles();
        jComboBoxWatermark.setSelectedItem(outputProfileDatas.getWatermarkProfile().getProfileName());
        jLabelWatermark.setStatus(outputProfileDatas.getWatermarkProfile().getProfileImageReferenceError() ? 1 : 0);
        // Cleared before setEnabledControls and showProfileName, because those two read the
        // profile and do not fire edits.
        settingControls = false;
        setEnabledControls();
        showProfileName();
    }

    /** Writes the controls into the profile. */
    private void controlsToDatas() {
        if (settingControls) {
            return;
        }
        // The setters run in a fixed order and read every control, so a profile can be filled from
        // a mix of values only while settingControls is false.
        outputProfileDatas.disableChanges();
        outputProfileDatas.setProfileName(jTextFieldProfileName.getText());
        outputProfileDatas.setFormat((String) jComboBoxFormat.getSelectedItem());
        outputProfileDatas.setDensity(((Integer) jSpinnerDensity.getValue()).intValue());
        outputProfileDatas.setColorDepth((String) jComboBoxColorDepth.getSelectedItem());
        outputProfileDatas.setCompressType((String) jComboBoxCompressType.getSelectedItem());
        outputProfileDatas.setJPEGFormatQuality(((Integer) jSpinnerJPEGQuality.getValue()).intValue());
        outputProfileDatas.setJPEGMaxFileSizeEnabled(jCheckBoxJPEGMaxFileSize.isSelected());
        outputProfileDatas.setJPEGMaxFileSize(((Integer) jSpinnerJPEGMaxFileSize.getValue()).intValue());
        outputProfileDatas.setPDFBox((String) jComboBoxPDFBox.getSelectedItem());
        outputProfileDatas.setPreSamplingEnabled(jCheckBoxPreSampling.isSelected());
        outputProfileDatas.setPreSamplingDensity(((Integer) jSpinnerPreSamplingDensity.getValue()).intValue());
        outputProfileDatas.setTrimImage(jCheckBoxTrim.isSelected());
        outputProfileDatas.setRotation((String) jComboBoxRotation.getSelectedItem());
        outputProfileDatas.setFinalResolutionEnabled(jCheckBoxFinalResolution.isSelected());
        outputProfileDatas.setFinalResolutionUnit((String) jComboBoxUnit.getSelectedItem());
        outputProfileDatas.setFinalResolutionProportionalEnabled(jCheckBoxProportional.isSelected());
        outputProfileDatas.setFinalResolutionFixedWidth(jComboBoxFixed.getSelectedIndex() == 0);
        outputProfileDatas.setFinalResolutionWidth(((Integer) jSpinnerWidth.getValue()).intValue());
        outputProfileDatas.setFinalResolutionHeight(((Integer) jSpinnerHeight.getValue()).intValue());
        outputProfileDatas.setOutputBaseFolderPath(jTextFieldOutputFolder.getText());
        outputProfileDatas.setAutoCreateSubfolders(jCheckBoxSubfolders.isSelected());
        outputProfileDatas.setCreateImagePropertiesFile(jCheckBoxPropertiesFile.isSelected());
        outputProfileDatas.setSpecialOutputEnabled(jCheckBoxSpecialOutput.isSelected());
        // Turns the combo index back into the stored key, e.g. index 4 "Grid-layout image" is
        // stored as "Layout".
        outputProfileDatas.setSpecialKind(specialKinds[jComboBoxSpecialKind.getSelectedIndex()]);
        outputProfileDatas.enableChanges();
        jTextFieldOutputFolder.setToolTipText(outputProfileDatas.getOutputBaseFolderPath());
        // Set on every pass, even when an edit restores the earlier value.
        changed = true;
        setEnabledControls();
        showProfileName();
    }

    /** Enables only the controls that take part in the current settings. */
    private void setEnabledControls() {
        String format = outputProfileDatas.getFormat();
        boolean tiff = format.equals("TIFF");
        // JPEG quality applies to JPEG, JPEG 2000 and TIFF with JPEG compression. For example,
        // "TIFF" with "LZW" enables the compression combo but disables quality. With "JPEG" and
        // the size limit on, quality is disabled and the size spinner is enabled.
        boolean jpeg = format.equals("JPEG") || format.equals("JPEG 2000") || (tiff && outputProfileDatas.getCompressType().equals("JPEG"));
        jComboBoxCompressType.setEnabled(tiff);
        jSpinnerJPEGQuality.setEnabled(jpeg && !outputProfileDatas.getJPEGMaxFileSizeEnabled());
        // the maximum size is only written for plain JPEG
        jCheckBoxJPEGMaxFileSize.setEnabled(format.equals("JPEG"));
        jSpinnerJPEGMaxFileSize.setEnabled(format.equals("JPEG") && outputProfileDatas.getJPEGMaxFileSizeEnabled());
        jSpinnerPreSamplingDensity.setEnabled(outputProfileDatas.getPreSamplingEnabled());
        boolean finalResolution = outputProfileDatas.getFinalResolutionEnabled();
        boolean proportional = outputProfileDatas.getFinalResolutionProportionalEnabled();
        boolean fixedWidth = outputProfileDatas.getFinalResolutionFixedWidth();
        jComboBoxUnit.setEnabled(finalResolution);
        jCheckBoxProportional.setEnabled(finalResolution);
        jComboBoxFixed.setEnabled(finalResolution && proportional);
        // With proportional off, both width and height are editable. With proportional on, only
        // the fixed side is editable: width for index 0, height for index 1.
        jSpinnerWidth.setEnabled(finalResolution && (!proportional || fixedWidth));
        jSpinnerHeight.setEnabled(finalResolution && (!proportional || !fixedWidth));
        jButtonClearOutputFolder.setEnabled(!outputProfileDatas.getOutputBaseFolderPath().equals(""));
        boolean special = outputProfileDatas.getSpecialOutputEnabled();
        jComboBoxSpecialKind.setEnabled(special);
        jButtonSpecialSettings.setEnabled(special);
        if (special) {
            // Shows the stored special output file name, or an italic hint when it is empty. When
            // special output is off, the label holds a single space.
            String path = outputProfileDatas.getSpecialOutputFileName();
            jLabelSpecialPath.setText(path.equals("") ? "<html><i>Output path not set</i></html>" : path);
        } else {
            jLabelSpecialPath.setText(" ");
        }
        // The tooltip repeats the label text, so a long path cut off by the layout can still be
        // read in full.
        jLabelSpecialPath.setToolTipText(jLabelSpecialPath.getText());
    }

    /** Switches every control off while a conversion uses the profile, and on again. */
    public void setEnabledAll(boolean value) {
        // getComponents returns the panel's direct children, including labels and the filler
        // panel.
        java.awt.Component[] components = getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(value);
        }
        // After switching everything on, setEnabledControls turns off again the controls that
        // don't apply to the current settings. Without it, every control would be left enabled.
        if (value) {
            setEnabledControls();
        }
    }

    private void selectOutputFolder() {
        JFadeFileChooser outputSelectFolderDialog = new JFadeFileChooser();
        // The chooser starts in the profile's own folder, or in the shared work directory when
        // none is set.
        if (outputProfileDatas.getOutputBaseFolderPath().equals("")) {
            outputSelectFolderDialog.setCurrentDirectory(new File(CALSALINToImageView.getWorkDir()));
        } else {
            outputSelectFolderDialog.setCurrentDirectory(new File(outputProfileDatas.getOutputBaseFolderPath()));
        }
        outputSelectFolderDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        outputSelectFolderDialog.setDialogTitle("Select output folder");
        outputSelectFolderDialog.setAcceptAllFileFilterUsed(false);
        outputSelectFolderDialog.setApproveButtonText("Select");
        if (outputSelectFolderDialog.showOpenDialog(view.getFrame()) == JFileChooser.APPROVE_OPTION) {
            IsRealCanWriteFolder check = new IsRealCanWriteFolder(outputSelectFolderDialog.getSelectedFile());
            // The folder is test-written before it is accepted. On failure the profile and the
            // text field stay unchanged and only the error is shown.
            if (check.IsRealCanWriteFolder()) {
                // Stored as the work directory, so the next chooser opens here.
                CALSALINToImageView.setWorkDir(outputSelectFolderDialog.getSelectedFile().toString());
                jTextFieldOutputFolder.setText(outputSelectFolderDialog.getSelectedFile().getPath());
                controlsToDatas();
            } else {
                new JFadeOptionPane(view.getFrame(), "Write error", new Object[] { "The selected folder can't write!" }, JOptionPane.DEFAULT_OPTION, "err");
            }
        }
    }

    /**
     * Opens the settings dialog of the chosen special output; the dialogs put their result back
     * through setVector. The multi-page TIFF has no settings but its file.
     */
    private void showSpecialOutputSettings() {
        // The keys come from specialKinds. "TIFF" and any key not tested below fall through to the
        // file choice.
        String kind = outputProfileDatas.getSpecialKind();
        JDialog dialog;
        if (kind.equals("Flash")) {
            // Each dialog gets this panel, so it can put its settings back through setVector.
            dialog = new FlashSettingsDialog(view, this);
        } else if (kind.equals("DHTML")) {
            dialog = new DHTMLSettingsDialog(view, this);
        } else if (kind.equals("GIF89a")) {
            dialog = new AnimatedSettingsDialog(view, this);
        } else if (kind.equals("Layout")) {
            dialog = new GridLayoutImageDialog(view, this);
        } else {
            selectMultiPageTIFFPath();
            return;
        }
        dialog.setLocationRelativeTo(view.getFrame());
        dialog.setVisible(true);
    }

    /**
     * Chooses the target file of the multi-page TIFF output. The path goes into the profile
     * without a dialog, and its folder becomes the work directory.
     */
    private void selectMultiPageTIFFPath() {
        JFadeFileChooser saveTIFFDialog = new JFadeFileChooser();
        saveTIFFDialog.setCurrentDirectory(new File(CALSALINToImageView.getWorkDir()));
        saveTIFFDialog.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Directories pass the filter, so the user can move through folders in the
                // chooser.
                return f.getName().toLowerCase().endsWith(".tif") || f.getName().toLowerCase().endsWith(".tiff") || f.isDirectory();
            }

            @Override
            public String getDescription() {
                return "Multi-page TIFF image (*.tif)";
            }
        });
        saveTIFFDialog.setDialogTitle("Save multi-page TIFF image as...");
        saveTIFFDialog.setAcceptAllFileFilterUsed(false);
        if (saveTIFFDialog.showSaveDialog(view.getFrame()) == JFileChooser.APPROVE_OPTION) {
            String fileName = saveTIFFDialog.getSelectedFile().toString();
            // Adds ".tif" when neither extension is present, checked without regard to case. For
            // example, "book" becomes "book.tif", while "book.TIFF" stays as typed.
            if (!fileName.toLowerCase().endsWith(".tif") && !fileName.toLowerCase().endsWith(".tiff")) {
                fileName += ".tif";
            }
            // The write test applies to the folder that will hold the file, not to the file
            // itself.
            IsRealCanWriteFolder check = new IsRealCanWriteFolder(new File(fileName).getParentFile());
            if (check.IsRealCanWriteFolder()) {
                CALSALINToImageView.setWorkDir(new File(fileName).getParent());
                // This path has no control on the panel, so it is written straight into the
                // profile. changed and the displayed state are then updated by hand, because
                // controlsToDatas does not run.
                outputProfileDatas.setMultiPageTIFFPath(fileName);
                changed = true;
                setEnabledControls();
                showProfileName();
            } else {
                new JFadeOptionPane(view.getFrame(), "Write error", new Object[] { "The selected folder can't write!" }, JOptionPane.DEFAULT_OPTION, "err");
            }
        }
    }
}
