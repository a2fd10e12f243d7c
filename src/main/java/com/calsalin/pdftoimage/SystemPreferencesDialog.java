/*
 * Shows a modal dialog where the user edits three application settings: automatic update checks,
 * the measurement unit, and the Ghostscript binary path. The constructor builds the widgets
 * through initComponents, then copies the current values from static getters on
 * CALSALINToImageView into them. Nothing is stored until SaveSettings runs. It writes each value
 * through WinRegistryAccess and also pushes it back into CALSALINToImageView, so the running
 * program and later reads agree. Other buttons run an update check that may end the process, open
 * a file chooser for the binary, or show an information box about Ghostscript.
 */
package com.calsalin.pdftoimage;

import com.calsalin.pdftoimage.resources.ApplicationUpdater;
import com.calsalin.pdftoimage.resources.BrowserLauncher;
import com.calsalin.pdftoimage.resources.JFadeDialog;
import com.calsalin.pdftoimage.resources.JFadeFileChooser;
import com.calsalin.pdftoimage.resources.JFadeOptionPane;
import com.calsalin.pdftoimage.resources.WinRegistryAccess;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

/**
 *
 * System Preferences Management Dialog
 * 
 */
public class SystemPreferencesDialog extends JFadeDialog {

    /**
     * Key names passed to WinRegistryAccess.writeValue. SaveSettings uses the first three and
     * saveUpdateSettings uses UpdateNotify, so a renamed key must match whatever code reads it
     * back.
     */
    private static final String autoCheckForUpdates = "AutoCheckForUpdates";
    private static final String unit = "Unit";
    private static final String ghostscriptPath = "GhostscriptPath";
    private static final String updateNotify = "UpdateNotify";
    /**
     * Owning view. Its frame is the parent for every child dialog and option pane opened here.
     */
    private CALSALINToImageView parent;

    /**
     * The order matters: the widgets must exist and be packed by initComponents before their size
     * is read or their state is copied from the stored settings.
     */
    public SystemPreferencesDialog(CALSALINToImageView parent) {
        super(parent.getFrame(), true);
        this.parent = parent;

        initComponents();

        // After pack, getSize holds the laid-out width. Fixing it as the preferred size stops a
        // long path set later from widening the field and resizing the non-resizable dialog.
        jTextFieldGSPath.setPreferredSize(new Dimension(jTextFieldGSPath.getSize()));

        // doClick toggles the state that initComponents set to selected. One click therefore gives
        // unchecked, and the checkbox has no listener that reacts to it.
        if (!CALSALINToImageView.getAutoCheckForUpdates()) {
            jCheckBoxUpdates.doClick();  // uncheck the automatic update check
        }
        // Any stored value other than exactly "milimeter" selects inch. For example, "inch",
        // "millimeter" or "" all end on the inch button; otherwise the millimetre default from
        // initComponents stays.
        if (!CALSALINToImageView.getSystemMetrics().equals("milimeter")) {
            jRadioButtonInch.doClick(); // check the inches radio button
        }

        // A blank path leaves the tooltip null, which removes it instead of showing an empty tip.
        String GSPath = CALSALINToImageView.getGhostscriptPath().trim();
        jTextFieldGSPath.setText(GSPath);
        if (!GSPath.equals("")) {
            jTextFieldGSPath.setToolTipText(GSPath);
        } else {
            jTextFieldGSPath.setToolTipText(null);
        }

        // This is checked only once, when the dialog opens. A download that starts later leaves
        // the button enabled, which is why CheckForUpdates checks the flag again.
        if (CALSALINToImageView.getUpdateDownloading()) {
            jButtonCheckUpdates.setEnabled(false);
            jButtonCheckUpdates.setToolTipText("Downloading updates in the background...");
        }

        // Icon
        ImageIcon frameIcon = new ImageIcon(getClass().getResource("resources/images/icon_application64.png"));
        ((Frame) this.getOwner()).setIconImage(frameIcon.getImage());

        // A final local lets the nested ExitAction class reach this dialog.
        final JDialog frame = this;

        // Close dialog on pressing ESC key
        class ExitAction extends AbstractAction {

            /**
             * Posting WINDOW_CLOSING makes Escape follow the same path as the title-bar close
             * button: any window listeners, then DISPOSE_ON_CLOSE. Nothing is saved.
             */
            @Override
            public void actionPerformed(ActionEvent e) {
                WindowEvent windowClosingEvent = new WindowEvent(frame, WindowEvent.WINDOW_CLOSING);
                frame.getToolkit().getSystemEventQueue().postEvent(windowClosingEvent);
            }
        }
        Action exitAction = new ExitAction();
        
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        this.getRootPane().getActionMap().put("exitAction", exitAction);

    }

    /**
     * Builds the component tree. Texts, icons and fonts come from the application resource map,
     * keyed by each component's name. The selected defaults set here (update checkbox on,
     * millimetre button on) are what the constructor's doClick calls toggle away from.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        java.awt.GridBagConstraints gridBagConstraints;

        buttonGroupMeasure = new javax.swing.ButtonGroup();
        jPanel3 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jPanelAppCheck = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jCheckBoxUpdates = new javax.swing.JCheckBox();
        jButtonCheckUpdates = new javax.swing.JButton();
        jPanel4 = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        jPanel5 = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jRadioButtonMilimeter = new javax.swing.JRadioButton();
        jRadioButtonInch = new javax.swing.JRadioButton();
        jPanelGhostscript = new javax.swing.JPanel();
        jPanel11 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jButtonGSInfo = new javax.swing.JButton();
        jPanel8 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel10 = new javax.swing.JPanel();
        jTextFieldGSPath = new javax.swing.JTextField();
        jPanel13 = new javax.swing.JPanel();
        jButtonSelectGSPath = new javax.swing.JButton();
        jPanel12 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jButtonSave = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        // Closing disposes the dialog without saving, the same as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.calsalin.pdftoimage.CALSALINToImage.class).getContext().getResourceMap(SystemPreferencesDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        // Application modality blocks input to every other window of the application while this
        // dialog is open.
        setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        setName("Form"); // NOI18N
        setResizable(false);

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 20, 10, 20));
        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setLayout(new java.awt.GridBagLayout());

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel1.border.title"))); // NOI18N
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanelAppCheck.setName("jPanelAppCheck"); // NOI18N
        jPanelAppCheck.setLayout(new javax.swing.BoxLayout(jPanelAppCheck, javax.swing.BoxLayout.LINE_AXIS));

        jPanel7.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 6, 0));
        jPanel7.setName("jPanel7"); // NOI18N
        jPanel7.setLayout(new java.awt.BorderLayout(6, 0));

        // Must start selected, because the constructor only ever clicks it to turn it off.
        jCheckBoxUpdates.setSelected(true);
        jCheckBoxUpdates.setText(resourceMap.getString("jCheckBoxUpdates.text")); // NOI18N
        jCheckBoxUpdates.setToolTipText(resourceMap.getString("jCheckBoxUpdates.toolTipText")); // NOI18N
        jCheckBoxUpdates.setFocusPainted(false);
        jCheckBoxUpdates.setName("jCheckBoxUpdates"); // NOI18N
        jPanel7.add(jCheckBoxUpdates, java.awt.BorderLayout.WEST);

        jButtonCheckUpdates.setIcon(resourceMap.getIcon("jButtonCheckUpdates.icon")); // NOI18N
        jButtonCheckUpdates.setText(resourceMap.getString("jButtonCheckUpdates.text")); // NOI18N
        jButtonCheckUpdates.setToolTipText(resourceMap.getString("jButtonCheckUpdates.toolTipText")); // NOI18N
        jButtonCheckUpdates.setFocusPainted(false);
        jButtonCheckUpdates.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jButtonCheckUpdates.setName("jButtonCheckUpdates"); // NOI18N
        jButtonCheckUpdates.setPreferredSize(new java.awt.Dimension(100, 23));
        jButtonCheckUpdates.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CheckForUpdates(evt);
            }
        });
        jPanel7.add(jButtonCheckUpdates, java.awt.BorderLayout.CENTER);

        jPanelAppCheck.add(jPanel7);

        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setPreferredSize(new java.awt.Dimension(15, 0));
        jPanelAppCheck.add(jPanel4);

        jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jSeparator1.setName("jSeparator1"); // NOI18N
        jPanelAppCheck.add(jSeparator1);

        jPanel5.setName("jPanel5"); // NOI18N
        jPanel5.setPreferredSize(new java.awt.Dimension(15, 0));
        jPanelAppCheck.add(jPanel5);

        jPanel1.add(jPanelAppCheck, java.awt.BorderLayout.WEST);

        jPanel6.setName("jPanel6"); // NOI18N
        jPanel6.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        jLabel2.setFont(resourceMap.getFont("jLabel2.font")); // NOI18N
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        jPanel6.add(jLabel2);

        // The shared ButtonGroup keeps exactly one unit selected, so SaveSettings can treat "not
        // millimetre" as inch.
        buttonGroupMeasure.add(jRadioButtonMilimeter);
        jRadioButtonMilimeter.setSelected(true);
        jRadioButtonMilimeter.setText(resourceMap.getString("jRadioButtonMilimeter.text")); // NOI18N
        jRadioButtonMilimeter.setFocusPainted(false);
        jRadioButtonMilimeter.setName("jRadioButtonMilimeter"); // NOI18N
        jPanel6.add(jRadioButtonMilimeter);

        buttonGroupMeasure.add(jRadioButtonInch);
        jRadioButtonInch.setText(resourceMap.getString("jRadioButtonInch.text")); // NOI18N
        jRadioButtonInch.setFocusPainted(false);
        jRadioButtonInch.setName("jRadioButtonInch"); // NOI18N
        jPanel6.add(jRadioButtonInch);

        jPanel1.add(jPanel6, java.awt.BorderLayout.EAST);

        // Only rows 0 and 2 of the grid are used. The second panel adds its own 12-pixel top inset
        // as spacing.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel3.add(jPanel1, gridBagConstraints);

        jPanelGhostscript.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanelGhostscript.border.title"))); // NOI18N
        jPanelGhostscript.setName("jPanelGhostscript"); // NOI18N
        jPanelGhostscript.setLayout(new java.awt.BorderLayout());

        jPanel11.setName("jPanel11"); // NOI18N
        jPanel11.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 4, 0));

        jPanel9.setName("jPanel9"); // NOI18N
        jPanel9.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        jButtonGSInfo.setIcon(resourceMap.getIcon("jButtonGSInfo.icon")); // NOI18N
        jButtonGSInfo.setText(resourceMap.getString("jButtonGSInfo.text")); // NOI18N
        jButtonGSInfo.setToolTipText(resourceMap.getString("jButtonGSInfo.toolTipText")); // NOI18N
        jButtonGSInfo.setFocusPainted(false);
        jButtonGSInfo.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jButtonGSInfo.setName("jButtonGSInfo"); // NOI18N
        jButtonGSInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AboutGS(evt);
            }
        });
        jPanel9.add(jButtonGSInfo);

        jPanel11.add(jPanel9);

        jPanel8.setName("jPanel8"); // NOI18N
        jPanel8.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        jPanel8.add(jLabel1);

        jPanel11.add(jPanel8);

        jPanelGhostscript.add(jPanel11, java.awt.BorderLayout.WEST);

        jPanel10.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 4));
        jPanel10.setName("jPanel10"); // NOI18N
        jPanel10.setLayout(new java.awt.BorderLayout());

        // Read-only, so the path can change only through SelectGSPath, which keeps it to an
        // existing file the user picked.
        jTextFieldGSPath.setEditable(false);
        jTextFieldGSPath.setName("jTextFieldGSPath"); // NOI18N
        jPanel10.add(jTextFieldGSPath, java.awt.BorderLayout.CENTER);

        jPanel13.setName("jPanel13"); // NOI18N
        jPanel13.setLayout(new java.awt.GridBagLayout());

        jButtonSelectGSPath.setIcon(resourceMap.getIcon("jButtonSelectGSPath.icon")); // NOI18N
        jButtonSelectGSPath.setToolTipText(resourceMap.getString("jButtonSelectGSPath.toolTipText")); // NOI18N
        jButtonSelectGSPath.setFocusPainted(false);
        jButtonSelectGSPath.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jButtonSelectGSPath.setName("jButtonSelectGSPath"); // NOI18N
        jButtonSelectGSPath.setPreferredSize(new java.awt.Dimension(27, 22));
        jButtonSelectGSPath.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SelectGSPath(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 0, 0);
        jPanel13.add(jButtonSelectGSPath, gridBagConstraints);

        jPanel10.add(jPanel13, java.awt.BorderLayout.EAST);

        jPanelGhostscript.add(jPanel10, java.awt.BorderLayout.CENTER);

        jPanel12.setName("jPanel12"); // NOI18N
        // Empty 4-pixel-high panel that acts as bottom padding inside the Ghostscript box.
        jPanel12.setPreferredSize(new java.awt.Dimension(0, 4));
        jPanelGhostscript.add(jPanel12, java.awt.BorderLayout.SOUTH);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 0, 0);
        jPanel3.add(jPanelGhostscript, gridBagConstraints);

        getContentPane().add(jPanel3, java.awt.BorderLayout.CENTER);

        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 20));

        jButtonSave.setIcon(resourceMap.getIcon("jButtonSave.icon")); // NOI18N
        jButtonSave.setText(resourceMap.getString("jButtonSave.text")); // NOI18N
        jButtonSave.setFocusPainted(false);
        jButtonSave.setIconTextGap(6);
        jButtonSave.setMargin(new java.awt.Insets(2, 4, 2, 4));
        jButtonSave.setName("jButtonSave"); // NOI18N
        jButtonSave.setPreferredSize(new java.awt.Dimension(100, 24));
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SaveSettings(evt);
            }
        });
        jPanel2.add(jButtonSave);

        jButtonCancel.setIcon(resourceMap.getIcon("jButtonCancel.icon")); // NOI18N
        jButtonCancel.setText(resourceMap.getString("jButtonCancel.text")); // NOI18N
        jButtonCancel.setFocusPainted(false);
        jButtonCancel.setIconTextGap(6);
        jButtonCancel.setMargin(new java.awt.Insets(2, 4, 2, 4));
        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.setPreferredSize(new java.awt.Dimension(100, 24));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanel2.add(jButtonCancel);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        // pack fixes the dialog size that the constructor then reads back for the path field.
        pack();
    }// </editor-fold>//GEN-END:initComponents

/**
 * Discards any unsaved edits, including a path chosen with SelectGSPath, because only SaveSettings
 * writes values.
 */
private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
    dispose();

}//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Writes UpdateNotify as "true". Its only caller runs it just before the process exits for an
     * update.
     */
    private void saveUpdateSettings() {
        WinRegistryAccess reg = new WinRegistryAccess();
        reg.writeValue(updateNotify, "true");
    }

    /**
     * Check for application updates.
     */
    private void CheckForUpdates(ActionEvent evt) {

        // The flag is read again here because it may have changed since the constructor disabled
        // the button.
        if (!CALSALINToImageView.getUpdateDownloading()) {

            if (CALSALINToImageView.getDownloadedNewerVersion()) { // If newer version has already been downloaded in background
                
                String temp = "<html>A newer software version is available!<br />Would you like to update it now?<br /><br />";
                String messageOption = temp + "Note: <b>Free Lifetime Updates!</b><br /><br /></html>";
                // The pane's value is read straight after construction. If no choice was recorded,
                // getValue gives null, unboxing it throws NullPointerException, and the empty
                // catch handles that the same as answering No.
                JFadeOptionPane op = new JFadeOptionPane(parent.getFrame(), "Newer version available", new Object[]{messageOption}, JOptionPane.YES_NO_OPTION, null);

                try {
                    int n = ((Integer) op.getValue()).intValue();
                    if (n == JOptionPane.YES_OPTION) {
                        // The flag and the temp cleanup must both happen before System.exit,
                        // because nothing after exit runs. The process ends with status 3.
                        saveUpdateSettings();
                        CALSALINToImageView.CleanTemp();
                        System.exit(3);
                    }
                } catch (NullPointerException nullEx) {
                }

            } else { // If no newer version has been downloaded, check explicitly
                // No reference is kept, so the explicit check relies entirely on what the
                // ApplicationUpdater constructor starts.
                new ApplicationUpdater(parent.getFrame(), false, false);
            }

        } else {
            new JFadeOptionPane(parent.getFrame(), "Software updates", new Object[]{"Downloading updates in the background..."}, JOptionPane.DEFAULT_OPTION, "info");
        }
    }

    /**
     * Save System Preferences
     */
    private void SaveSettings(ActionEvent evt) {

        // One accessor object serves all three writes below.
        WinRegistryAccess reg = new WinRegistryAccess(); // registry access

        // The stored value is the text "true" or "false", while the in-memory setter takes the
        // boolean itself.
        String updateValue;
        if (jCheckBoxUpdates.isSelected()) {
            updateValue = "true";    // check for updates automatically
        } else {
            updateValue = "false";   // don't check for updates
        }

        // Each setting goes both to the registry and to the in-memory copy in CALSALINToImageView.
        // Updating only one leaves the running program and the next start out of step.
        reg.writeValue(autoCheckForUpdates, updateValue);  // configuration value to save in windows registry
        CALSALINToImageView.setAutoCheckForUpdates(jCheckBoxUpdates.isSelected());    // configuration value to save in memory

        String unitValue;
        // The spelling "milimeter" must match the constructor's comparison. A different spelling
        // would reopen the dialog showing inch.
        if (jRadioButtonMilimeter.isSelected()) {
            unitValue = "milimeter";
        } else {
            unitValue = "inch";
        }
        reg.writeValue(unit, unitValue);
        CALSALINToImageView.setSystemMetrics(unitValue);

        String GSPath;
        // If the user never picked a file, this is the path loaded when the dialog opened, so it
        // is written back unchanged; an empty field stores an empty string.
        GSPath = jTextFieldGSPath.getText();
        reg.writeValue(ghostscriptPath, GSPath);
        CALSALINToImageView.setGhostscriptPath(GSPath);

        // Closes only after all three pairs of writes, so a saved dialog never leaves some values
        // updated and others not.
        dispose(); // Close window
    }

    /**
     * Select the ghostscript binary
     */
    private void SelectGSPath(ActionEvent evt) {

        // Opens in the shared work directory, which the approve branch below updates, so each
        // later chooser starts where the last binary was found.
        JFadeFileChooser openGSBinaryDialog = new JFadeFileChooser();
        openGSBinaryDialog.setCurrentDirectory(new File(CALSALINToImageView.getWorkDir()));

        openGSBinaryDialog.setFileFilter(new FileFilter() {

            @Override
            public boolean accept(File f) {
                // The lowercase test matches any letter case. For example, "GSWIN32C.EXE" becomes
                // "gswin32c.exe" and is accepted, and so is any name merely ending in that text.
                // Directories are accepted so the user can navigate into folders.
                return f.getName().toLowerCase().endsWith("gswin32c.exe") || f.isDirectory();
            }

            @Override
            public String getDescription() {
                return "Ghostscript binary";
            }
        });
        openGSBinaryDialog.setDialogType(JFileChooser.OPEN_DIALOG);
        // FILES_ONLY keeps the directories that the filter shows from being returned as the
        // selection.
        openGSBinaryDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
        openGSBinaryDialog.setDialogTitle("Select Ghostscript binary");
        // Removes the all-files choice, so only the filter above applies.
        openGSBinaryDialog.setAcceptAllFileFilterUsed(false);
        openGSBinaryDialog.setApproveButtonText("Select");

        // Show open dialog; this method does not return until the dialog is closed
        int option = openGSBinaryDialog.showOpenDialog(parent.getFrame());
        // Cancel or an error leaves the field and the work directory as they were.
        if (option == JFileChooser.APPROVE_OPTION) {
            // The parent folder of the chosen file becomes the new work directory. The full path
            // fills the field and its tooltip, but is not saved until SaveSettings.
            CALSALINToImageView.setWorkDir(openGSBinaryDialog.getSelectedFile().getParent());
            jTextFieldGSPath.setText(openGSBinaryDialog.getSelectedFile().toString());
            jTextFieldGSPath.setToolTipText(openGSBinaryDialog.getSelectedFile().toString());
        }
    }

    /**
     * 
     * About Ghostscript Dialog
     */
    private void AboutGS(ActionEvent evt) {

        // Hidden here and shown again at the end, so the information box is the only visible
        // window of the pair while it is open.
        this.setVisible(false); // hide preferences while the info dialog is shown

        // The field shows the website address. selectAll highlights it for copying, and a click
        // opens the same address through BrowserLauncher with the main frame as parent.
        JTextField gsLinkField = new JTextField(CALSALINToImageView.getProductsWebsite());
        gsLinkField.setEditable(false);
        gsLinkField.selectAll();
        gsLinkField.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                BrowserLauncher brl = new BrowserLauncher();
                brl.openURL(CALSALINToImageView.getProductsWebsite(), parent.getFrame());
            }
        });
        gsLinkField.setCursor(new Cursor(Cursor.HAND_CURSOR));
        gsLinkField.setToolTipText("Ghostscript Lite");
        
        String text = "<html><b>Ghostscript</b> is an excellent PostScript writer application, that is able to convert<br>";
        text += "PostScript to PDF files. ";
        text += "<i>It is distributed under the GNU General Public License.</i><br><br>";
        text += "Ghostscript is a requirement for the <b>" + CALSALINToImageView.getProductName() + " " + CALSALINToImageView.getAppVersion() + "</b><br>to run properly.<br><br>";
        
        // Reads the field rather than the stored setting, so a path picked but not yet saved is
        // already reported here.
        String GSPath = jTextFieldGSPath.getText();
        // Only an exactly empty field counts as missing. The constructor trims the loaded path,
        // and paths from the chooser are full file paths.
        if (GSPath.equals("")) {
            text += "<b>Ghostscript " + CALSALINToImageView.getGhostscriptVersion() + " binary is currently unavailable!</b><br><br>";
        } else {
            text += "Current Ghostscript binary path: " + GSPath + "<br><br>";
        }
        
        text += "<div style=\"margin-bottom:4px;\">";
        text += "For further information about GPL Ghostscript or download GPL Ghostscript Lite binary,<br>";
        text += "please visit the application's website or click this field below:</div></html>";

        final String imagePath = "images/icon_ghostscript.png";

        // The option pane shows these parts in order: the HTML text, the clickable link field, and
        // a trailing line break for spacing.
        Object[] obj = {text, gsLinkField, "\n"};

        // The icon path is relative, and passed along with the "info" type to JFadeOptionPane.
        new JFadeOptionPane(parent.getFrame(), "About Ghostscript", obj, JOptionPane.DEFAULT_OPTION, "info", imagePath);

        // Shows the preferences dialog again with the same field values, since nothing was changed
        // while it was hidden.
        this.setVisible(true); // show preferences again
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupMeasure;
    /**
     * Fields are assigned in initComponents. The constructor and handlers read jCheckBoxUpdates,
     * jRadioButtonMilimeter, jRadioButtonInch, jTextFieldGSPath and jButtonCheckUpdates.
     */
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonCheckUpdates;
    private javax.swing.JButton jButtonGSInfo;
    private javax.swing.JButton jButtonSave;
    private javax.swing.JButton jButtonSelectGSPath;
    private javax.swing.JCheckBox jCheckBoxUpdates;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanelAppCheck;
    private javax.swing.JPanel jPanelGhostscript;
    private javax.swing.JRadioButton jRadioButtonInch;
    private javax.swing.JRadioButton jRadioButtonMilimeter;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JTextField jTextFieldGSPath;
    // End of variables declaration//GEN-END:variables
}
