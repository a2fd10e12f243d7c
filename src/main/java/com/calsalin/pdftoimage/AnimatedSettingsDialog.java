/*
 * Runs a modal dialog that edits the animated GIF part of an output profile: the path of the GIF
 * file and the delay between its frames, with a preview that cycles five bundled images at that
 * delay. The constructor builds the Swing form, wraps the panel's data in a new OutputProfileDatas
 * and starts a java.util.Timer whose SwapImages task steps the shared imagePhase field and
 * repaints the preview. It then loads the stored values into the controls. The path button, Reset
 * button, spinner and preset radio buttons each write into that OutputProfileDatas. OK passes its
 * data back to the OutputProfilePanel, while Cancel, Escape and the close button only dispose the
 * dialog. Each spinner change replaces the timer, and closing the window cancels it.
 */
package com.calsalin.pdftoimage;

import com.calsalin.pdftoimage.resources.IsRealCanWriteFolder;
import com.calsalin.pdftoimage.resources.JFadeDialog;
import com.calsalin.pdftoimage.resources.JFadeFileChooser;
import com.calsalin.pdftoimage.resources.JFadeOptionPane;
import com.calsalin.pdftoimage.resources.OutputProfileDatas;
import com.calsalin.pdftoimage.resources.OutputProfilePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileFilter;

/**
 * Holds the profile data being edited, the preview timer and the generated controls; listeners
 * wired in initComponents call the private handler methods further down.
 */
public class AnimatedSettingsDialog extends JFadeDialog {

    /**
     * Draws the current preview frame, chosen by imagePhase, at the panel's top-left corner
     * without scaling.
     */
    private class AnimatedPreviewPanel extends JPanel {

        @Override
        public void paint(Graphics g) {
            // Paints the panel's own background and children first, so the frame is drawn on top
            // of them.
            super.paint(g);
            // Works on a copy of the Graphics, so disposing it at the end leaves the caller's
            // context untouched.
            Graphics2D g2d = (Graphics2D) g.create();
            ImageIcon image = null;
            // Maps phases 0 to 4 to the five preview images; imagePhase must stay in that range,
            // as SwapImages keeps it, because there is no default branch to fill image otherwise.
            switch (imagePhase) {
                case 0: {
                    // Each paint loads the image again; the path is resolved relative to this
                    // class's package on the class path.
                    image = new ImageIcon(getClass().getResource("resources/images/a1-200.jpg"));
                    break;
                }
                case 1: {
                    image = new ImageIcon(getClass().getResource("resources/images/a2-200.jpg"));
                    break;
                }
                case 2: {
                    image = new ImageIcon(getClass().getResource("resources/images/a3-200.jpg"));
                    break;
                }
                case 3: {
                    image = new ImageIcon(getClass().getResource("resources/images/a4-200.jpg"));
                    break;
                }
                case 4: {
                    image = new ImageIcon(getClass().getResource("resources/images/a5-200.jpg"));
                    break;
                }
            }
            // ImageIcon has finished loading by now, so its width and height size an opaque RGB
            // buffer; the frame is drawn into that buffer, and the buffer is then copied onto the
            // panel.
            BufferedImage bufferedImage = new BufferedImage(image.getIconWidth(), image.getIconHeight(),
                    BufferedImage.TYPE_INT_RGB);
            Graphics gr = bufferedImage.getGraphics();
            gr.drawImage(image.getImage(), 0, 0, null);
            g2d.drawImage(bufferedImage, 0, 0, null);
            g2d.dispose();
        }
    }
    /**
     * Placed in jPanelPreview by the constructor; SwapImages repaints it on every timer tick.
     */
    private AnimatedPreviewPanel animatedPreviewPanel = new AnimatedPreviewPanel();
    /**
     * Supplies the owner frame for this dialog, for its message panes and for the file chooser.
     */
    private CALSALINToImageView parent;
    /**
     * Receives the edited data when OK is pressed.
     */
    private OutputProfilePanel outputProfilePanel;
    /**
     * Profile data that the controls edit, created in the constructor from the panel's data.
     */
    private OutputProfileDatas outputProfileDatas;

    /**
     * Runs in a fixed order. The form must exist before any control is touched. The timer must
     * exist before setProfileDatasToControls, because setting the spinner there can fire
     * ChangeAnimationDelay, which cancels the current timer.
     */
    public AnimatedSettingsDialog(CALSALINToImageView parent, OutputProfilePanel outputProfilePanel) {
        super(parent.getFrame(), true);
        initComponents();
        this.parent = parent;
        this.outputProfilePanel = outputProfilePanel;
        // Wraps the panel's current data; OK hands this object's data back through setVector, and
        // Cancel never makes that call.
        outputProfileDatas = new OutputProfileDatas(outputProfilePanel.getOutputProfileDatas().getData());
        // Casts the owner to Frame and gives it the application icon.
        ImageIcon frameIcon = new ImageIcon(getClass().getResource("resources/images/icon_application64.png"));
        ((Frame) this.getOwner()).setIconImage(frameIcon.getImage());
        // Final local, so the ExitAction class below can refer to the dialog.
        final JDialog frame = this;
        // Escape handler. It posts a WINDOW_CLOSING event rather than disposing directly, so
        // Escape takes the same path as the title-bar button: DISPOSE_ON_CLOSE, then windowClosed
        // cancelling the timer.
        class ExitAction extends AbstractAction {

            @Override
            public void actionPerformed(ActionEvent e) {
                WindowEvent windowClosingEvent = new WindowEvent(frame, WindowEvent.WINDOW_CLOSING);
                frame.getToolkit().getSystemEventQueue().postEvent(windowClosingEvent);
            }
        }
        Action exitAction = new ExitAction();
        // Binds Escape while any part of the window has focus, and also in the root pane's own
        // focused map; every binding points at the single exitAction key.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        getRootPane().getActionMap().put("exitAction", exitAction);
        getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        getRootPane().getActionMap().put("exitAction", exitAction);
        getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        getRootPane().getActionMap().put("exitAction", exitAction);
        getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        getRootPane().getActionMap().put("exitAction", exitAction);
        // Fixed preferred size that the layout and pack reserve for the preview, whatever size the
        // frame images are.
        animatedPreviewPanel.setPreferredSize(new Dimension(200, 128));
        animatedPreviewPanel.setLayout(new BorderLayout());
        jPanelPreview.add(animatedPreviewPanel, BorderLayout.CENTER);
        // Starts the preview with no initial delay, so the first tick moves imagePhase from 4 to 0
        // at once. Timer rejects a period that is zero or negative, so the stored delay must be
        // positive.
        timer = new Timer();
        timer.scheduleAtFixedRate(new SwapImages(), 0, outputProfileDatas.getAnimatedGIFDelay());
        setProfileDatasToControls();
        // Pins the path field's preferred size to the size the first pack gave it, so the pack
        // below keeps that width.
        jTextFieldOutputFolder.setPreferredSize(new Dimension(jTextFieldOutputFolder.getSize()));
        pack();
        // The close listener is added once the timer it cancels exists.
        AddListeners();
    }

    private void AddListeners() {
        // OK, Cancel, Escape and the title-bar close button all dispose the dialog, so the
        // preview's timer ends with it; each opening builds a new dialog and timer.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                timer.cancel();
            }
        });
    }

    /**
     * Copies the stored path and delay into the controls. getAnimatedGIFPath must not return null,
     * since equals is called on it. An empty path disables Reset and removes the tooltip.
     */
    private void setProfileDatasToControls() {
        jTextFieldOutputFolder.setText(outputProfileDatas.getAnimatedGIFPath());
        if (!outputProfileDatas.getAnimatedGIFPath().equals("")) {
            jButtonReset.setEnabled(true);
            jTextFieldOutputFolder.setToolTipText(outputProfileDatas.getAnimatedGIFPath());
        } else {
            jButtonReset.setEnabled(false);
            jTextFieldOutputFolder.setToolTipText(null);
        }
        int delay = outputProfileDatas.getAnimatedGIFDelay();
        // Set before the radio buttons on purpose. If the value differs from the spinner's current
        // one, ChangeAnimationDelay fires, reschedules the timer and clears the radio group, so a
        // preset selected first would be lost. With the model's starting value of 2000 and a
        // stored delay of 2000, no event fires.
        jSpinnerDelay.setValue(delay);
        // Selects the radio whose preset equals the delay; any other value, for example 750,
        // leaves no radio selected.
        switch (delay) {
            case 20: {
                jRadioButton20.setSelected(true);
                break;
            }
            case 50: {
                jRadioButton50.setSelected(true);
                break;
            }
            case 100: {
                jRadioButton100.setSelected(true);
                break;
            }
            case 200: {
                jRadioButton200.setSelected(true);
                break;
            }
            case 500: {
                jRadioButton500.setSelected(true);
                break;
            }
            case 1000: {
                jRadioButton1000.setSelected(true);
                break;
            }
            case 1500: {
                jRadioButton1500.setSelected(true);
                break;
            }
            case 2000: {
                jRadioButton2000.setSelected(true);
                break;
            }
            default: {
                buttonGroupDelays.clearSelection();
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {
        buttonGroupDelays = new javax.swing.ButtonGroup();
        jPanelMain = new javax.swing.JPanel();
        jPanel10 = new javax.swing.JPanel();
        jPanelPreview = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        jButtonReset = new javax.swing.JButton();
        jTextFieldOutputFolder = new javax.swing.JTextField();
        jButtonSaveAnimategGIF = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jSpinnerDelay = new javax.swing.JSpinner();
        jLabel2 = new javax.swing.JLabel();
        jPanel7 = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        jRadioButton20 = new javax.swing.JRadioButton();
        jRadioButton50 = new javax.swing.JRadioButton();
        jRadioButton100 = new javax.swing.JRadioButton();
        jRadioButton200 = new javax.swing.JRadioButton();
        jRadioButton500 = new javax.swing.JRadioButton();
        jRadioButton1000 = new javax.swing.JRadioButton();
        jRadioButton1500 = new javax.swing.JRadioButton();
        jRadioButton2000 = new javax.swing.JRadioButton();
        jPanel11 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        // Disposing on close is what lets windowClosed fire and cancel the preview timer.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Title, texts, fonts and icons come from this class's resource map, looked up by keys
        // built from the component names.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.calsalin.pdftoimage.CALSALINToImage.class).getContext().getResourceMap(AnimatedSettingsDialog.class);
        setTitle(resourceMap.getString("Form.title"));
        setModal(true);
        setName("Form"); // NOI18N
        setResizable(false);

        jPanelMain.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 20, 10, 20));
        jPanelMain.setName("jPanelMain"); // NOI18N
        jPanelMain.setLayout(new java.awt.BorderLayout(10, 0));

        jPanel10.setName("jPanel10"); // NOI18N
        jPanel10.setLayout(new java.awt.BorderLayout(20, 0));

        jPanelPreview.setName("jPanelPreview"); // NOI18N
        jPanelPreview.setLayout(new java.awt.BorderLayout(0, 4));

        jPanel9.setName("jPanel9"); // NOI18N
        jPanel9.setLayout(new java.awt.BorderLayout());

        jPanel6.setName("jPanel6"); // NOI18N
        jPanel6.setLayout(new java.awt.GridBagLayout());

        jLabel3.setFont(resourceMap.getFont("jLabel3.font")); // NOI18N
        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(1, 2, 0, 0);
        jPanel6.add(jLabel3, gridBagConstraints);

        jPanel9.add(jPanel6, java.awt.BorderLayout.WEST);

        jPanelPreview.add(jPanel9, java.awt.BorderLayout.NORTH);

        jPanel10.add(jPanelPreview, java.awt.BorderLayout.WEST);

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.BorderLayout(0, 10));

        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setLayout(new java.awt.GridBagLayout());

        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setLayout(new java.awt.BorderLayout(4, 4));

        jLabel7.setFont(resourceMap.getFont("jLabel7.font")); // NOI18N
        jLabel7.setText(resourceMap.getString("jLabel7.text")); // NOI18N
        jLabel7.setName("jLabel7"); // NOI18N
        jLabel7.setPreferredSize(new java.awt.Dimension(59, 15));
        jPanel4.add(jLabel7, java.awt.BorderLayout.NORTH);

        jButtonReset.setIcon(resourceMap.getIcon("jButtonReset.icon")); // NOI18N
        jButtonReset.setToolTipText(resourceMap.getString("jButtonReset.toolTipText")); // NOI18N
        jButtonReset.setFocusPainted(false);
        jButtonReset.setMargin(new java.awt.Insets(0, 2, 0, 2));
        jButtonReset.setName("jButtonReset"); // NOI18N
        jButtonReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonResetResetOutputPath(evt);
            }
        });
        jPanel4.add(jButtonReset, java.awt.BorderLayout.WEST);

        // Read-only, so the path changes only through the chooser button and Reset.
        jTextFieldOutputFolder.setEditable(false);
        jTextFieldOutputFolder.setName("jTextFieldOutputFolder"); // NOI18N
        jTextFieldOutputFolder.setPreferredSize(new java.awt.Dimension(140, 20));
        jPanel4.add(jTextFieldOutputFolder, java.awt.BorderLayout.CENTER);

        jButtonSaveAnimategGIF.setIcon(resourceMap.getIcon("jButtonSaveAnimategGIF.icon")); // NOI18N
        jButtonSaveAnimategGIF.setToolTipText(resourceMap.getString("jButtonSaveAnimategGIF.toolTipText")); // NOI18N
        jButtonSaveAnimategGIF.setFocusPainted(false);
        jButtonSaveAnimategGIF.setMargin(new java.awt.Insets(0, 2, 0, 2));
        jButtonSaveAnimategGIF.setName("jButtonSaveAnimategGIF"); // NOI18N
        jButtonSaveAnimategGIF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectOutputPath(evt);
            }
        });
        jPanel4.add(jButtonSaveAnimategGIF, java.awt.BorderLayout.EAST);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 8, 0);
        jPanel3.add(jPanel4, gridBagConstraints);

        jPanel5.setName("jPanel5"); // NOI18N
        jPanel5.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        jPanel5.add(jLabel1, new java.awt.GridBagConstraints());

        // The spinner starts at 2000 and accepts 10 to 10000 in steps of 1; its change listener
        // updates the stored delay and the timer.
        jSpinnerDelay.setModel(new javax.swing.SpinnerNumberModel(2000, 10, 10000, 1));
        jSpinnerDelay.setName("jSpinnerDelay"); // NOI18N
        jSpinnerDelay.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                ChangeAnimationDelay(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 4);
        jPanel5.add(jSpinnerDelay, gridBagConstraints);

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        jPanel5.add(jLabel2, new java.awt.GridBagConstraints());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel3.add(jPanel5, gridBagConstraints);

        jPanel1.add(jPanel3, java.awt.BorderLayout.NORTH);

        jPanel7.setName("jPanel7"); // NOI18N
        jPanel7.setLayout(new java.awt.BorderLayout());

        jPanel8.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel8.border.title"))); // NOI18N
        jPanel8.setName("jPanel8"); // NOI18N
        jPanel8.setLayout(new java.awt.GridBagLayout());

        buttonGroupDelays.add(jRadioButton20);
        // Radio texts come from resources, and the Delay handlers parse them with
        // Integer.parseInt, so each text must be a bare integer.
        jRadioButton20.setText(resourceMap.getString("jRadioButton20.text")); // NOI18N
        jRadioButton20.setFocusPainted(false);
        jRadioButton20.setName("jRadioButton20"); // NOI18N
        jRadioButton20.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Delay20(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(-4, 0, 0, 0);
        jPanel8.add(jRadioButton20, gridBagConstraints);

        buttonGroupDelays.add(jRadioButton50);
        jRadioButton50.setText(resourceMap.getString("jRadioButton50.text")); // NOI18N
        jRadioButton50.setFocusPainted(false);
        jRadioButton50.setName("jRadioButton50"); // NOI18N
        jRadioButton50.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Delay50(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(-4, 0, 0, 0);
        jPanel8.add(jRadioButton50, gridBagConstraints);

        buttonGroupDelays.add(jRadioButton100);
        jRadioButton100.setText(resourceMap.getString("jRadioButton100.text")); // NOI18N
        jRadioButton100.setFocusPainted(false);
        jRadioButton100.setName("jRadioButton100"); // NOI18N
        jRadioButton100.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Delay100(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(-4, 0, 0, 0);
        jPanel8.add(jRadioButton100, gridBagConstraints);

        buttonGroupDelays.add(jRadioButton200);
        jRadioButton200.setText(resourceMap.getString("jRadioButton200.text")); // NOI18N
        jRadioButton200.setFocusPainted(false);
        jRadioButton200.setName("jRadioButton200"); // NOI18N
        jRadioButton200.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Delay200(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(-4, 0, 0, 0);
        jPanel8.add(jRadioButton200, gridBagConstraints);

        buttonGroupDelays.add(jRadioButton500);
        jRadioButton500.setText(resourceMap.getString("jRadioButton500.text")); // NOI18N
        jRadioButton500.setFocusPainted(false);
        jRadioButton500.setName("jRadioButton500"); // NOI18N
        jRadioButton500.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Delay500(evt);
            }
        });
        // The last four presets sit in explicit cells, row 1, columns 0 to 3; the negative insets
        // here and on the first four tighten the gap between the two rows.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, -2, 6);
        jPanel8.add(jRadioButton500, gridBagConstraints);

        buttonGroupDelays.add(jRadioButton1000);
        jRadioButton1000.setText(resourceMap.getString("jRadioButton1000.text")); // NOI18N
        jRadioButton1000.setFocusPainted(false);
        jRadioButton1000.setName("jRadioButton1000"); // NOI18N
        jRadioButton1000.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Delay1000(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, -2, 6);
        jPanel8.add(jRadioButton1000, gridBagConstraints);

        buttonGroupDelays.add(jRadioButton1500);
        jRadioButton1500.setText(resourceMap.getString("jRadioButton1500.text")); // NOI18N
        jRadioButton1500.setFocusPainted(false);
        jRadioButton1500.setName("jRadioButton1500"); // NOI18N
        jRadioButton1500.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Delay1500(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, -2, 6);
        jPanel8.add(jRadioButton1500, gridBagConstraints);

        buttonGroupDelays.add(jRadioButton2000);
        jRadioButton2000.setText(resourceMap.getString("jRadioButton2000.text")); // NOI18N
        jRadioButton2000.setFocusPainted(false);
        jRadioButton2000.setName("jRadioButton2000"); // NOI18N
        jRadioButton2000.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Delay2000(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, -2, 6);
        jPanel8.add(jRadioButton2000, gridBagConstraints);

        jPanel7.add(jPanel8, java.awt.BorderLayout.SOUTH);

        jPanel1.add(jPanel7, java.awt.BorderLayout.CENTER);

        jPanel10.add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel11.setBorder(javax.swing.BorderFactory.createEmptyBorder(14, 0, 0, 0));
        jPanel11.setName("jPanel11"); // NOI18N
        jPanel11.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N
        jPanel11.add(jLabel4);

        jPanel10.add(jPanel11, java.awt.BorderLayout.SOUTH);

        jPanelMain.add(jPanel10, java.awt.BorderLayout.CENTER);

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(16, 0, 0, 0));
        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 10));

        jButtonOK.setIcon(resourceMap.getIcon("jButtonOK.icon")); // NOI18N
        jButtonOK.setText(resourceMap.getString("jButtonOK.text")); // NOI18N
        jButtonOK.setFocusPainted(false);
        jButtonOK.setName("jButtonOK"); // NOI18N
        jButtonOK.setPreferredSize(new java.awt.Dimension(100, 24));
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OK(evt);
            }
        });
        jPanel2.add(jButtonOK);

        jButtonCancel.setIcon(resourceMap.getIcon("jButtonCancel.icon")); // NOI18N
        jButtonCancel.setText(resourceMap.getString("jButtonCancel.text")); // NOI18N
        jButtonCancel.setFocusPainted(false);
        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.setPreferredSize(new java.awt.Dimension(100, 24));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Cancel(evt);
            }
        });
        jPanel2.add(jButtonCancel);

        jPanelMain.add(jPanel2, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanelMain, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>                        

    /**
     * Closes without calling setVector; disposal triggers windowClosed, which cancels the timer.
     */
    private void Cancel(ActionEvent evt) {
        this.dispose();
    }

    /**
     * Passes the edited data to the panel before disposing, which also stops the preview timer.
     */
    private void OK(ActionEvent evt) {
        outputProfilePanel.setVector(outputProfileDatas.getData(), true);
        this.dispose();
    }

    /**
     * Asks for confirmation, then clears the path. The pane's value is cast to Integer and unboxed
     * for the comparison; if getValue returns null, unboxing throws the NullPointerException that
     * the catch below absorbs.
     */
    private void jButtonResetResetOutputPath(ActionEvent evt) {
        JFadeOptionPane op = new JFadeOptionPane(parent.getFrame(),
                "Clearing the output path",
                new Object[]{"Are you sure you want to clear the output path?"},
                JOptionPane.YES_NO_OPTION, null);
        try {
            if ((Integer) op.getValue() == JOptionPane.YES_OPTION) {
                jTextFieldOutputFolder.setText(null);
                jTextFieldOutputFolder.setToolTipText(null);
                // The empty string is the no-path value that setProfileDatasToControls and
                // jButtonSelectOutputPath test for; Reset is disabled to match.
                outputProfileDatas.setAnimatedGIFPath("");
                jButtonReset.setEnabled(false);
            }
        } catch (NullPointerException nullEx) {
        //do nothing at a cross click
        }
    }

    /**
     * Lets the user pick the GIF file in a save chooser, looping until the chosen folder passes
     * the write check or the chooser is dismissed.
     */
    private void jButtonSelectOutputPath(ActionEvent evt) {
        JFadeFileChooser saveAnimatedGIFImageDialog = new JFadeFileChooser();
        if (outputProfileDatas.getAnimatedGIFPath().equals("")) {
            saveAnimatedGIFImageDialog.setCurrentDirectory(new File(CALSALINToImageView.getWorkDir()));
        } else {
            saveAnimatedGIFImageDialog.setCurrentDirectory(new File(outputProfileDatas.getAnimatedGIFPath()));
        }
        // Shows only names ending in .gif, in any letter case, plus directories so the user can
        // still move between folders.
        saveAnimatedGIFImageDialog.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.getName().toLowerCase().endsWith(".gif") || f.isDirectory();
            }

            @Override
            public String getDescription() {
                return "CompuServe Graphics Interchange Format - GIF89a (*.gif)";
            }
        });
        // Reopens in the folder of the stored file when that folder passes IsRealCanWriteFolder.
        // For a stored path like out/anim.gif, the chooser opens in out with anim.gif preselected.
        // A bare name such as anim.gif has no parent, so dir is null and the work directory is
        // used instead, with nothing selected.
        boolean test = false;
        String dir = new File(outputProfileDatas.getAnimatedGIFPath()).getParent();
        if (dir != null && !dir.equals("")) {
            IsRealCanWriteFolder check = new IsRealCanWriteFolder(new File(dir));
            if (check.IsRealCanWriteFolder()) {
                test = true;
            }
        }
        if (test) {
            saveAnimatedGIFImageDialog.setCurrentDirectory(new File(dir));
            saveAnimatedGIFImageDialog.setSelectedFile(new File(
                    new File(outputProfileDatas.getAnimatedGIFPath()).getName()));
        } else {
            saveAnimatedGIFImageDialog.setCurrentDirectory(new File(CALSALINToImageView.getWorkDir()));
            saveAnimatedGIFImageDialog.setSelectedFile(null);
        }
        saveAnimatedGIFImageDialog.setDialogType(JFileChooser.SAVE_DIALOG);
        saveAnimatedGIFImageDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
        saveAnimatedGIFImageDialog.setDialogTitle("Save animated GIF image as...");
        // Turning off the accept-all filter leaves the GIF filter as the only choice.
        saveAnimatedGIFImageDialog.setAcceptAllFileFilterUsed(false);
        Boolean canExit = false;
        // Each pass shows the chooser again; only Cancel, closing it, or a save into a folder that
        // passes the check ends the loop.
        while (canExit == false) {
            int fileValue = saveAnimatedGIFImageDialog.showSaveDialog(parent.getFrame());
            if (fileValue == JFileChooser.APPROVE_OPTION) {   //not for cancel!
                String fileName = saveAnimatedGIFImageDialog.getSelectedFile().toString();
                // Appends the extension when it is missing: movie becomes movie.gif, while
                // anim.GIF is kept because the test lowercases first. The chooser's selected file
                // is replaced, so the later getSelectedFile calls see the extended name.
                if (!fileName.toLowerCase().endsWith(".gif")) {
                    saveAnimatedGIFImageDialog.setSelectedFile(
                            new File(fileName + ".gif"));
                }
                // Checks the chooser's current directory, not the selected file's parent. On
                // failure an error pane is shown and the loop opens the chooser again.
                IsRealCanWriteFolder check =
                        new IsRealCanWriteFolder(saveAnimatedGIFImageDialog.getCurrentDirectory());
                if (!check.IsRealCanWriteFolder()) {
                    new JFadeOptionPane(parent.getFrame(), "Write error",
                            new Object[]{"The selected folder can't write!\nPlease, try it again!\n\n"},
                            JOptionPane.DEFAULT_OPTION, "err");
                } else {
                    // Stores the chosen file's folder as the shared work directory, the start
                    // folder used when no stored path is usable.
                    CALSALINToImageView.setWorkDir(
                            saveAnimatedGIFImageDialog.getSelectedFile().getParent());
                    String outputFile = saveAnimatedGIFImageDialog.getSelectedFile().toString();
                    // Only the profile data held by this dialog and the field change here; the
                    // path goes back to the panel with the rest of the data on OK.
                    outputProfileDatas.setAnimatedGIFPath(outputFile);
                    jTextFieldOutputFolder.setText(outputProfileDatas.getAnimatedGIFPath());
                    jTextFieldOutputFolder.setToolTipText(outputProfileDatas.getAnimatedGIFPath());
                    jButtonReset.setEnabled(true);
                    canExit = true;
                }
            } else {
                // Any result other than APPROVE_OPTION, such as cancel or error, leaves the stored
                // path unchanged.
                canExit = true;
            }
        }
    }

    /**
     * Runs on each spinner value change, whether typed, stepped or set by a preset. A cancelled
     * Timer cannot take new tasks, so a new one replaces it. The new timer fires with no initial
     * delay, so the preview advances at once and then every delay milliseconds.
     */
    private void ChangeAnimationDelay(ChangeEvent evt) {
        timer.cancel();
        timer = new Timer();
        outputProfileDatas.setAnimatedGIFDelay(
                Integer.parseInt(jSpinnerDelay.getModel().getValue().toString()));
        timer.scheduleAtFixedRate(new SwapImages(), 0, outputProfileDatas.getAnimatedGIFDelay());
        // Clears the preset selection for edits made in the spinner itself, even when the typed
        // value matches a preset; preset handlers set the flag to false first so their button
        // stays selected.
        if (enableClearButtons) {
            buttonGroupDelays.clearSelection();
        }
        // Restored so that the next spinner edit clears the presets again.
        enableClearButtons = true;
    }

    /**
     * Example: clicking 20 while the spinner shows 2000 calls setValue(20). ChangeAnimationDelay
     * then reschedules the preview at 20 ms and, with the flag false, leaves this radio selected.
     * The flag is restored afterwards.
     */
    private void Delay20(ActionEvent evt) {
        enableClearButtons = false;
        jSpinnerDelay.setValue(Integer.parseInt(jRadioButton20.getText()));
        enableClearButtons = true;
    }

    private void Delay50(ActionEvent evt) {
        enableClearButtons = false;
        jSpinnerDelay.setValue(Integer.parseInt(jRadioButton50.getText()));
        enableClearButtons = true;
    }

    private void Delay100(ActionEvent evt) {
        enableClearButtons = false;
        jSpinnerDelay.setValue(Integer.parseInt(jRadioButton100.getText()));
        enableClearButtons = true;
    }

    private void Delay200(ActionEvent evt) {
        enableClearButtons = false;
        jSpinnerDelay.setValue(Integer.parseInt(jRadioButton200.getText()));
        enableClearButtons = true;
    }

    private void Delay500(ActionEvent evt) {
        enableClearButtons = false;
        jSpinnerDelay.setValue(Integer.parseInt(jRadioButton500.getText()));
        enableClearButtons = true;
    }

    private void Delay1000(ActionEvent evt) {
        enableClearButtons = false;
        jSpinnerDelay.setValue(Integer.parseInt(jRadioButton1000.getText()));
        enableClearButtons = true;
    }

    private void Delay1500(ActionEvent evt) {
        enableClearButtons = false;
        jSpinnerDelay.setValue(Integer.parseInt(jRadioButton1500.getText()));
        enableClearButtons = true;
    }

    /**
     * If the spinner already holds 2000, setValue fires no change event, and only the radio
     * selection changes.
     */
    private void Delay2000(ActionEvent evt) {
        enableClearButtons = false;
        jSpinnerDelay.setValue(Integer.parseInt(jRadioButton2000.getText()));
        enableClearButtons = true;
    }

    /**
     * Advances the preview to the next of the five frames and repaints it.
     */
    private class SwapImages extends TimerTask {

        /**
         * Runs on the Timer's background thread, not the Swing event thread; imagePhase is
         * volatile so that paint sees each new phase.
         */
        @Override
        public void run() {
            int nextPhase = imagePhase + 1;
            // Wraps 4 back to 0 before storing it, so paint always sees a phase in 0..4.
            if (nextPhase > 4) {
                nextPhase = 0;
            }
            imagePhase = nextPhase;
            // repaint only queues a paint request, which Swing carries out later on the event
            // thread.
            animatedPreviewPanel.repaint();
        }
    }
    /**
     * Starts at 4, so the first tick, which fires at once, wraps to 0 and shows the first image.
     */
    private volatile int imagePhase = 4;
    /**
     * Null until the constructor creates it; replaced by ChangeAnimationDelay on each spinner
     * change and cancelled when the window closes.
     */
    private Timer timer;
    /**
     * False while a preset radio button is driving the spinner. ChangeAnimationDelay clears the
     * radio group only when this is true, then sets it back to true; a preset sets it back too,
     * for when its value equals the spinner's and no change event fires.
     */
    private boolean enableClearButtons = true;
    // Variables declaration - do not modify                     
    private javax.swing.ButtonGroup buttonGroupDelays;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonReset;
    private javax.swing.JButton jButtonSaveAnimategGIF;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanelMain;
    private javax.swing.JPanel jPanelPreview;
    private javax.swing.JRadioButton jRadioButton100;
    private javax.swing.JRadioButton jRadioButton1000;
    private javax.swing.JRadioButton jRadioButton1500;
    private javax.swing.JRadioButton jRadioButton20;
    private javax.swing.JRadioButton jRadioButton200;
    private javax.swing.JRadioButton jRadioButton2000;
    private javax.swing.JRadioButton jRadioButton50;
    private javax.swing.JRadioButton jRadioButton500;
    private javax.swing.JSpinner jSpinnerDelay;
    private javax.swing.JTextField jTextFieldOutputFolder;
    // End of variables declaration                   
}
