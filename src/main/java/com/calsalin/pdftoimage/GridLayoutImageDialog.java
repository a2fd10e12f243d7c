/*
 * Modal dialog for editing the grid-layout part of an output profile: output image path, column or
 * row ordering with counts and gaps, alignment, reverse order, solid or transparent background,
 * and border width. The constructor builds a separate OutputProfileDatas from the profile panel's
 * data, and every control handler writes into that object rather than into the panel. After
 * initComponents has built the controls, setControls pushes the stored values into them, and the
 * inner GridLayoutPanel repaints a preview from the alignment, ordering and background fields.
 * Only OK hands the edited data back through setVector; Cancel, Escape and the window close button
 * dispose without it.
 */
package com.calsalin.pdftoimage;

import com.calsalin.pdftoimage.resources.IsRealCanWriteFolder;
import com.calsalin.pdftoimage.resources.JFadeColorChooser;
import com.calsalin.pdftoimage.resources.JFadeDialog;
import com.calsalin.pdftoimage.resources.JFadeFileChooser;
import com.calsalin.pdftoimage.resources.JFadeOptionPane;
import com.calsalin.pdftoimage.resources.OutputProfileDatas;
import com.calsalin.pdftoimage.resources.OutputProfilePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileFilter;

/**
 * Grid layout images manager dialog
 */
public class GridLayoutImageDialog extends JFadeDialog {

    /**
     * Owning view. Its frame owns this dialog, the save chooser and every message pane opened
     * here.
     */
    private CALSALINToImageView parent;
    /**
     * Preview canvas, created with the field so it exists before the constructor body runs. It is
     * added to jPanelImage only after initComponents has created that panel.
     */
    private GridLayoutPanel gridLayoutPanel = new GridLayoutPanel();
    /**
     * Profile panel that receives the edited settings in OK through setVector.
     */
    private OutputProfilePanel outputProfilePanel;
    /**
     * Working settings that all handlers write and the preview's paint reads. The constructor
     * assigns it before initComponents and setControls, because both can lead to paint and handler
     * calls that read it.
     */
    private OutputProfileDatas outputProfileDatas;
    /**
     * Color swatch button. It is built in the constructor rather than in initComponents, and is
     * placed in the cell at gridx 1, gridy 0 of jPanel12, which is left empty for it.
     */
    private JButton backgroundColorButton;
    /**
     * Last solid color chosen. It stays untouched while Transparent is selected, so choosing RGB
     * again restores it. It starts as white, 255, 255, 255, and drives the swatch icon and the RGB
     * tooltips.
     */
    private Color colorButtonIcon = new Color(255, 255, 255);
    private javax.swing.ButtonGroup buttonGroupAlign;
    private javax.swing.ButtonGroup buttonGroupBGColor;
    private javax.swing.ButtonGroup buttonGroupCR;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonInformation;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonOutputImagePath;
    private javax.swing.JButton jButtonReset;
    private javax.swing.JButton jButtonTransparentBackground;
    private javax.swing.JCheckBox jCheckBoxReverseOrder;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanelImage;
    private javax.swing.JRadioButton jRadioButtonCenter;
    private javax.swing.JRadioButton jRadioButtonColumns;
    private javax.swing.JRadioButton jRadioButtonEast;
    private javax.swing.JRadioButton jRadioButtonNorth;
    private javax.swing.JRadioButton jRadioButtonNorthEast;
    private javax.swing.JRadioButton jRadioButtonNorthWest;
    private javax.swing.JRadioButton jRadioButtonRGB;
    private javax.swing.JRadioButton jRadioButtonRows;
    private javax.swing.JRadioButton jRadioButtonSouth;
    private javax.swing.JRadioButton jRadioButtonSouthEast;
    private javax.swing.JRadioButton jRadioButtonSouthWest;
    private javax.swing.JRadioButton jRadioButtonTransparent;
    private javax.swing.JRadioButton jRadioButtonWest;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSpinner jSpinnerBorderWidth;
    private javax.swing.JSpinner jSpinnerColumns;
    private javax.swing.JSpinner jSpinnerRows;
    private javax.swing.JSpinner jSpinnerXGap;
    private javax.swing.JSpinner jSpinnerYGap;
    private javax.swing.JTextField jTextFieldOutputImagePath;

    /**
     * Preview canvas. It draws a solid background or a checkerboard, then a base picture, then
     * twelve page tiles shifted by the chosen alignment, then a figure for column or row ordering.
     * It reads outputProfileDatas on every paint, so each handler only has to store a value and
     * call repaint.
     */
    private class GridLayoutPanel extends JPanel {

        @Override
        public void paint(Graphics g) {
            super.paint(g);

            // Drawing happens on a copy of the Graphics, so color changes made here do not carry
            // over to the caller's context. The copy is disposed at the end.
            Graphics2D g2d = (Graphics2D) g.create();

            // A null stored color means transparent. A stored string that fails to parse still
            // yields white from getBackgroundColor, so only a null value reaches the checkerboard
            // branch.
            Color c = getBackgroundColor();
            if (c != null) {
                g2d.setColor(c);
                g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
            } else {
                // Checkerboard pattern for the transparent background
                int canvasWidth = this.getWidth();
                int canvasHeight = this.getHeight();
                int boxSize = 10;
                boolean color = false;

                // Rows of 10-pixel squares alternate between two light shades. The flag flips once
                // per square, so with an odd number of squares per row the next row already starts
                // on the other shade. With an even number, the extra flip here keeps the rows
                // staggered. At the preferred 260 px width there are 26 squares: row 0 starts
                // white and row 1 starts on the 240, 240, 250 shade. Integer division leaves any
                // remainder, such as the last 8 px of a 328 px height, showing what super.paint
                // drew.
                for (int n = 0; n < (canvasHeight / boxSize); n++) {
                    if (((canvasWidth / boxSize) % 2) == 0) {
                        color = !color;
                    }
                    for (int i = 0; i < (canvasWidth / boxSize); i++) {
                        color = !color;
                        if (color) {
                            g2d.setColor(new Color(240, 240, 250));
                            g2d.fillRect(i * boxSize, n * boxSize, boxSize, boxSize);
                        } else {
                            g2d.setColor(new Color(255, 255, 255));
                            g2d.fillRect(i * boxSize, n * boxSize, boxSize, boxSize);
                        }
                    }
                }
            }

            // Resources resolve relative to this class's package, com.calsalin.pdftoimage. The base
            // image is copied into an ARGB buffer and drawn at 0, 0 over the background or
            // checkerboard.
            ImageIcon image = new ImageIcon(this.getClass().getResource("resources/images/single-image-output-base.png"));
            BufferedImage bufferedImage = new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics gr = bufferedImage.getGraphics();
            gr.drawImage(image.getImage(), 0, 0, null);
            g2d.drawImage(bufferedImage, 0, 0, null);

            // These are pixel offsets for the tiles. Columns sit at x_base, +42 and +110, and rows
            // at y_base, +51, +102 and +178. The result is twelve tiles in a 3-by-4 arrangement,
            // whatever column and row counts are configured.
            int x_base = 0, y_base = 0;
            final int x_shift1 = 42;
            final int x_shift2 = 110;
            final int y_shift1 = 51;
            final int y_shift2 = 102;
            final int y_shift3 = 178;

            // The page tile is loaded and copied into an ARGB buffer the same way as the base
            // image. This happens on every paint, and the buffer is then drawn twelve times.
            ImageIcon littlePage = new ImageIcon(this.getClass().getResource("resources/images/single-image-page.png"));
            BufferedImage buffImage = new BufferedImage(littlePage.getIconWidth(), littlePage.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            gr = buffImage.getGraphics();
            gr.drawImage(littlePage.getImage(), 0, 0, null);

            // The alignment string picks the tile origin. x_base is 52, 58 or 63 for west, middle
            // and east, and y_base is 57, 67 or 77 for north, middle and south. Example: Center
            // gives 58, 67, so the first tile row lands at x 58, 100 and 168, and the rows at y
            // 67, 118, 169 and 245. A value matching none of the nine strings leaves the origin at
            // 0, 0. The comparison is exact, so the radio texts stored by the alignment handlers
            // must equal these strings.
            if (outputProfileDatas.getGridLayoutAlign().equals("Northwest")) {
                x_base = 52;
                y_base = 57;
            } else if (outputProfileDatas.getGridLayoutAlign().equals("North")) {
                x_base = 58;
                y_base = 57;
            } else if (outputProfileDatas.getGridLayoutAlign().equals("Northeast")) {
                x_base = 63;
                y_base = 57;
            }
            if (outputProfileDatas.getGridLayoutAlign().equals("West")) {
                x_base = 52;
                y_base = 67;
            }
            if (outputProfileDatas.getGridLayoutAlign().equals("Center")) {
                x_base = 58;
                y_base = 67;
            }
            if (outputProfileDatas.getGridLayoutAlign().equals("East")) {
                x_base = 63;
                y_base = 67;
            }
            if (outputProfileDatas.getGridLayoutAlign().equals("Southwest")) {
                x_base = 52;
                y_base = 77;
            }
            if (outputProfileDatas.getGridLayoutAlign().equals("South")) {
                x_base = 58;
                y_base = 77;
            }
            if (outputProfileDatas.getGridLayoutAlign().equals("Southeast")) {
                x_base = 63;
                y_base = 77;
            }

            // Every call draws the same tile buffer and only the offsets differ, so a change of
            // alignment moves the whole block of tiles together.
            g2d.drawImage(buffImage, x_base, y_base, null);
            g2d.drawImage(buffImage, x_base + x_shift1, y_base, null);
            g2d.drawImage(buffImage, x_base + x_shift2, y_base, null);
            g2d.drawImage(buffImage, x_base, y_base + y_shift1, null);
            g2d.drawImage(buffImage, x_base + x_shift1, y_base + y_shift1, null);
            g2d.drawImage(buffImage, x_base + x_shift2, y_base + y_shift1, null);
            g2d.drawImage(buffImage, x_base, y_base + y_shift2, null);
            g2d.drawImage(buffImage, x_base + x_shift1, y_base + y_shift2, null);
            g2d.drawImage(buffImage, x_base + x_shift2, y_base + y_shift2, null);
            g2d.drawImage(buffImage, x_base, y_base + y_shift3, null);
            g2d.drawImage(buffImage, x_base + x_shift1, y_base + y_shift3, null);
            g2d.drawImage(buffImage, x_base + x_shift2, y_base + y_shift3, null);

            // Only the trimmed value "Column" selects the column figure. Any other value,
            // including "Row", shows the row figure. Both figures are drawn at 11, 57.
            if (outputProfileDatas.getGridLayoutCR().trim().equals("Column")) {
                image = new ImageIcon(this.getClass().getResource("resources/images/single-image-output-column-based-figure.png"));
                bufferedImage = new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
                gr = bufferedImage.getGraphics();
                gr.drawImage(image.getImage(), 0, 0, null);
                g2d.drawImage(bufferedImage, 11, 57, null);
            } else {
                image = new ImageIcon(this.getClass().getResource("resources/images/single-image-output-row-based-figure.png"));
                bufferedImage = new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
                gr = bufferedImage.getGraphics();
                gr.drawImage(image.getImage(), 0, 0, null);
                g2d.drawImage(bufferedImage, 11, 57, null);
            }

            g2d.dispose();
        }
    }

    /** Creates new form GridLayoutImageDialog */
    public GridLayoutImageDialog(CALSALINToImageView parent, OutputProfilePanel outputProfilePanel) {
        // initComponents later sets APPLICATION_MODAL, which blocks input to the application's
        // other windows while this dialog is shown.
        super(parent.getFrame(), true);
        this.parent = parent;
        this.outputProfilePanel = outputProfilePanel;
        // Edits go into this OutputProfileDatas built from the panel's data. It must be assigned
        // before initComponents and setControls, because the preview's paint and the handlers all
        // read it.
        outputProfileDatas = new OutputProfileDatas(outputProfilePanel.getOutputProfileDatas().getData());
        initComponents();
        final ImageIcon frameIcon = new ImageIcon(this.getClass().getResource("resources/images/icon_application64.png"));
        ((Frame) this.getOwner()).setIconImage(frameIcon.getImage());

        // Final local, needed because the local class ExitAction reads it.
        final JDialog frame = this;
        // Escape posts a WINDOW_CLOSING event instead of calling dispose directly. It therefore
        // takes the same close path as the title-bar button, DISPOSE_ON_CLOSE, and nothing is
        // handed back to the profile panel.
        class ExitAction extends AbstractAction {

            public void actionPerformed(ActionEvent e) {
                WindowEvent windowClosingEvent = new WindowEvent(frame, WindowEvent.WINDOW_CLOSING);
                frame.getToolkit().getSystemEventQueue().postEvent(windowClosingEvent);
            }
        }
        Action exitAction = new ExitAction();
        // Escape is bound in both the focused-window and the focused-component input maps of the
        // root pane, all under the one action key "exitAction".
        this.getRootPane().getInputMap(this.getRootPane().WHEN_IN_FOCUSED_WINDOW).put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        this.getRootPane().getActionMap().put("exitAction", exitAction);
        this.getRootPane().getInputMap(this.getRootPane().WHEN_FOCUSED).put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        this.getRootPane().getActionMap().put("exitAction", exitAction);
        this.getRootPane().getInputMap(this.getRootPane().WHEN_FOCUSED).put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        this.getRootPane().getActionMap().put("exitAction", exitAction);
        this.getRootPane().getInputMap(this.getRootPane().WHEN_FOCUSED).put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        this.getRootPane().getActionMap().put("exitAction", exitAction);

        // The preview is fixed at 260 by 328 pixels and sits at the top of jPanelImage. The
        // checkerboard is computed from the panel's actual size, while the tiles and figures use
        // fixed offsets.
        gridLayoutPanel.setPreferredSize(new Dimension(260, 328));
        gridLayoutPanel.setLayout(new BorderLayout());
        jPanelImage.add(gridLayoutPanel, BorderLayout.NORTH);

        String toolTip = null;
        // With a stored color, the swatch starts from that color and the tooltip lists its
        // channels; a stored string that fails to parse gives white here. Without a stored color
        // (transparent), colorButtonIcon stays white and the tooltip is plain text.
        if (outputProfileDatas.getGridLayoutBackgroundColor() != null) {
            colorButtonIcon = getBackgroundColor();
            toolTip = "<html>Select background color for grid layout image.<br />";
            toolTip += "Current RGB values - ";
            toolTip += "<b>Red</b>:" + colorButtonIcon.getRed();
            toolTip += ", <b>Green</b>:" + colorButtonIcon.getGreen();
            toolTip += ", <b>Blue</b>:" + colorButtonIcon.getBlue();
            toolTip += "</html>";
        } else {
            toolTip = "Select background color for grid layout image";
        }

        // The swatch icon is built from colorButtonIcon, so this line must follow the assignment
        // above.
        backgroundColorButton = new JButton(getBackgroundColorButtonIcon());
        backgroundColorButton.setIconTextGap(6);
        backgroundColorButton.setText("Select color");
        backgroundColorButton.setToolTipText(toolTip);
        backgroundColorButton.setFocusPainted(false);
        backgroundColorButton.setHorizontalAlignment(SwingConstants.LEFT);
        backgroundColorButton.setMargin(new Insets(0, 0, 0, 0));
        // Final local captured by the anonymous listener as the owner of the color chooser.
        final JDialog owner = this;
        backgroundColorButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // A click on the swatch first switches to a solid background using the current
                // swatch color. It repeats by hand what SetRGBBackgroundColor does, because
                // setSelected does not fire the radio's action listener. The preview repaints
                // before the chooser opens.
                jRadioButtonRGB.setSelected(true);
                setBackgroundColor(colorButtonIcon);
                String toolTip = "<html>Select background color for grid layout image.<br />";
                toolTip += "Current RGB values - ";
                toolTip += "<b>Red</b>: " + colorButtonIcon.getRed();
                toolTip += ", <b>Green</b>: " + colorButtonIcon.getGreen();
                toolTip += ", <b>Blue</b>: " + colorButtonIcon.getBlue();
                toolTip += "</html>";
                backgroundColorButton.setToolTipText(toolTip);
                gridLayoutPanel.repaint();

                Color backgroundColor = null;
                JFadeColorChooser fch = null;
                // The chooser opens on the stored color, or on colorButtonIcon when no color is
                // stored.
                if (getBackgroundColor() != null) {
                    fch = new JFadeColorChooser(owner, "Choose a background color", getBackgroundColor());
                } else {
                    fch = new JFadeColorChooser(owner, "Choose a background color", colorButtonIcon);
                }
                backgroundColor = fch.getColor();

                // A null result leaves the color stored above in place. Otherwise only red, green
                // and blue are copied into colorButtonIcon, so any alpha from the chooser is
                // dropped. That value is then stored, and the swatch icon and tooltip are rebuilt
                // from it.
                if (backgroundColor != null) {
                    colorButtonIcon = new Color(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue());
                    setBackgroundColor(backgroundColor);
                    toolTip = "<html>Select background color for grid layout image.<br />";
                    toolTip += "Current RGB values - ";
                    toolTip += "<b>Red</b>: " + colorButtonIcon.getRed();
                    toolTip += ", <b>Green</b>: " + colorButtonIcon.getGreen();
                    toolTip += ", <b>Blue</b>: " + colorButtonIcon.getBlue();
                    toolTip += "</html>";
                    backgroundColorButton.setToolTipText(toolTip);
                    backgroundColorButton.setIcon(getBackgroundColorButtonIcon());
                }
            }
        });

        // initComponents leaves column 1, row 0 of jPanel12 free for this button, next to the RGB
        // radio at column 0.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        jPanel12.add(backgroundColorButton, gridBagConstraints);

        // Runs only after every control exists. Several of its setValue and doClick calls fire
        // change and action handlers, which write back into outputProfileDatas.
        setControls();

        // Packs again because the preview panel and the swatch button were added after the pack
        // inside initComponents.
        pack();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Each button group makes its radio buttons mutually exclusive: ordering, alignment and
        // background kind. The starting selections set below (Columns, Center, RGB) are later
        // overwritten by setControls from the profile.
        buttonGroupCR = new javax.swing.ButtonGroup();
        buttonGroupAlign = new javax.swing.ButtonGroup();
        buttonGroupBGColor = new javax.swing.ButtonGroup();
        jPanel7 = new javax.swing.JPanel();
        jPanelImage = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        jButtonReset = new javax.swing.JButton();
        jTextFieldOutputImagePath = new javax.swing.JTextField();
        jPanel10 = new javax.swing.JPanel();
        jButtonOutputImagePath = new javax.swing.JButton();
        jRadioButtonColumns = new javax.swing.JRadioButton();
        jLabel1 = new javax.swing.JLabel();
        jSpinnerXGap = new javax.swing.JSpinner();
        jLabel3 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jSpinnerYGap = new javax.swing.JSpinner();
        jLabel4 = new javax.swing.JLabel();
        jRadioButtonRows = new javax.swing.JRadioButton();
        jSpinnerColumns = new javax.swing.JSpinner();
        jSpinnerRows = new javax.swing.JSpinner();
        jPanel4 = new javax.swing.JPanel();
        jRadioButtonNorthWest = new javax.swing.JRadioButton();
        jRadioButtonNorth = new javax.swing.JRadioButton();
        jRadioButtonNorthEast = new javax.swing.JRadioButton();
        jRadioButtonWest = new javax.swing.JRadioButton();
        jRadioButtonCenter = new javax.swing.JRadioButton();
        jRadioButtonEast = new javax.swing.JRadioButton();
        jRadioButtonSouthWest = new javax.swing.JRadioButton();
        jRadioButtonSouth = new javax.swing.JRadioButton();
        jRadioButtonSouthEast = new javax.swing.JRadioButton();
        jSeparator1 = new javax.swing.JSeparator();
        jCheckBoxReverseOrder = new javax.swing.JCheckBox();
        jPanel5 = new javax.swing.JPanel();
        jPanel12 = new javax.swing.JPanel();
        jRadioButtonRGB = new javax.swing.JRadioButton();
        jPanel11 = new javax.swing.JPanel();
        jRadioButtonTransparent = new javax.swing.JRadioButton();
        jButtonTransparentBackground = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        jSpinnerBorderWidth = new javax.swing.JSpinner();
        jLabel6 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jPanel14 = new javax.swing.JPanel();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jPanel13 = new javax.swing.JPanel();
        jButtonInformation = new javax.swing.JButton();

        // Closing the window disposes the dialog. Escape does the same through the WINDOW_CLOSING
        // event it posts.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The Swing Application Framework resource map for this class supplies the title, label
        // texts, tooltips, fonts and icons, keyed by component name.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.calsalin.pdftoimage.CALSALINToImage.class).getContext().getResourceMap(GridLayoutImageDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        setName("Form"); // NOI18N
        setResizable(false);

        jPanel7.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 20, 4, 12));
        jPanel7.setName("jPanel7"); // NOI18N
        jPanel7.setLayout(new java.awt.BorderLayout(20, 0));

        jPanelImage.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 0, 0, 0));
        jPanelImage.setName("jPanelImage"); // NOI18N
        jPanelImage.setLayout(new java.awt.BorderLayout());
        // jPanel7 is the whole form: the preview column on the west, the settings (jPanel8) in the
        // center, and the buttons (jPanel2) on the south.
        jPanel7.add(jPanelImage, java.awt.BorderLayout.WEST);

        jPanel8.setName("jPanel8"); // NOI18N
        jPanel8.setLayout(new java.awt.BorderLayout());

        jPanel9.setName("jPanel9"); // NOI18N
        jPanel9.setLayout(new java.awt.BorderLayout());

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setLayout(new java.awt.BorderLayout(4, 4));

        jLabel7.setFont(resourceMap.getFont("jLabel7.font")); // NOI18N
        jLabel7.setText(resourceMap.getString("jLabel7.text")); // NOI18N
        jLabel7.setName("jLabel7"); // NOI18N
        jPanel3.add(jLabel7, java.awt.BorderLayout.NORTH);

        // Reset clears the output path after a confirmation. It starts enabled, and setControls
        // disables it when no path is stored.
        jButtonReset.setIcon(resourceMap.getIcon("jButtonReset.icon")); // NOI18N
        jButtonReset.setToolTipText(resourceMap.getString("jButtonReset.toolTipText")); // NOI18N
        jButtonReset.setFocusPainted(false);
        jButtonReset.setMargin(new java.awt.Insets(0, 2, 0, 2));
        jButtonReset.setName("jButtonReset"); // NOI18N
        jButtonReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ResetOutputPath(evt);
            }
        });
        jPanel3.add(jButtonReset, java.awt.BorderLayout.WEST);

        // Read-only field. The path changes only through the save chooser or the reset button, and
        // OK takes the stored path from this field.
        jTextFieldOutputImagePath.setEditable(false);
        jTextFieldOutputImagePath.setName("jTextFieldOutputImagePath"); // NOI18N
        jTextFieldOutputImagePath.setPreferredSize(new java.awt.Dimension(140, 20));
        jPanel3.add(jTextFieldOutputImagePath, java.awt.BorderLayout.CENTER);

        jPanel10.setName("jPanel10"); // NOI18N
        jPanel10.setLayout(new java.awt.GridBagLayout());

        jButtonOutputImagePath.setIcon(resourceMap.getIcon("jButtonOutputImagePath.icon")); // NOI18N
        jButtonOutputImagePath.setToolTipText(resourceMap.getString("jButtonOutputImagePath.toolTipText")); // NOI18N
        jButtonOutputImagePath.setFocusPainted(false);
        jButtonOutputImagePath.setMargin(new java.awt.Insets(0, 2, 0, 2));
        jButtonOutputImagePath.setName("jButtonOutputImagePath"); // NOI18N
        jButtonOutputImagePath.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SaveOutputImagePath(evt);
            }
        });
        jPanel10.add(jButtonOutputImagePath, new java.awt.GridBagConstraints());

        jPanel3.add(jPanel10, java.awt.BorderLayout.EAST);

        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        // The path row spans all five grid columns of jPanel1, with 12 px of space below it.
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 12, 0);
        jPanel1.add(jPanel3, gridBagConstraints);

        // Columns is selected at start. setControls then clicks Columns or Rows to match the
        // profile, which also sets which spinners are enabled.
        buttonGroupCR.add(jRadioButtonColumns);
        jRadioButtonColumns.setSelected(true);
        jRadioButtonColumns.setText(resourceMap.getString("jRadioButtonColumns.text")); // NOI18N
        jRadioButtonColumns.setFocusPainted(false);
        jRadioButtonColumns.setName("jRadioButtonColumns"); // NOI18N
        jRadioButtonColumns.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SelectColumns(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(jRadioButtonColumns, gridBagConstraints);

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 14, 0, 0);
        jPanel1.add(jLabel1, gridBagConstraints);

        // Horizontal gap from 0 to 400, disabled at start. SelectRows enables it, while
        // SelectColumns and ChangeColumns enable it only when the column count is above 1.
        jSpinnerXGap.setModel(new javax.swing.SpinnerNumberModel(0, 0, 400, 1));
        jSpinnerXGap.setEnabled(false);
        jSpinnerXGap.setName("jSpinnerXGap"); // NOI18N
        jSpinnerXGap.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                ChangeGapX(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        jPanel1.add(jSpinnerXGap, gridBagConstraints);

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(jLabel3, gridBagConstraints);

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 14, 0, 0);
        jPanel1.add(jLabel2, gridBagConstraints);

        // Vertical gap from 0 to 400. SelectColumns enables it, while SelectRows and ChangeRows
        // enable it only when the row count is above 1.
        jSpinnerYGap.setModel(new javax.swing.SpinnerNumberModel(0, 0, 400, 1));
        jSpinnerYGap.setName("jSpinnerYGap"); // NOI18N
        jSpinnerYGap.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                ChangeGapY(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 4);
        jPanel1.add(jSpinnerYGap, gridBagConstraints);

        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        jPanel1.add(jLabel4, gridBagConstraints);

        buttonGroupCR.add(jRadioButtonRows);
        jRadioButtonRows.setText(resourceMap.getString("jRadioButtonRows.text")); // NOI18N
        jRadioButtonRows.setFocusPainted(false);
        jRadioButtonRows.setName("jRadioButtonRows"); // NOI18N
        jRadioButtonRows.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SelectRows(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        jPanel1.add(jRadioButtonRows, gridBagConstraints);

        // Column count from 1 to 100. The model's minimum keeps ChangeColumns from reading zero,
        // and column ordering starts with this spinner enabled.
        jSpinnerColumns.setModel(new javax.swing.SpinnerNumberModel(1, 1, 100, 1));
        jSpinnerColumns.setName("jSpinnerColumns"); // NOI18N
        jSpinnerColumns.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                ChangeColumns(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        jPanel1.add(jSpinnerColumns, gridBagConstraints);

        // Row count from 1 to 100, disabled until Rows ordering is chosen.
        jSpinnerRows.setModel(new javax.swing.SpinnerNumberModel(1, 1, 100, 1));
        jSpinnerRows.setEnabled(false);
        jSpinnerRows.setName("jSpinnerRows"); // NOI18N
        jSpinnerRows.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                ChangeRows(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        jPanel1.add(jSpinnerRows, gridBagConstraints);

        jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel4.border.title"))); // NOI18N
        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setLayout(new java.awt.GridBagLayout());

        // The alignment buttons fill a 3-by-3 grid in jPanel4. The first three use default
        // constraints, which place them one after another in row 0. Each handler stores its
        // button's own text, so these resource texts become the stored alignment values that paint
        // and setControls compare.
        buttonGroupAlign.add(jRadioButtonNorthWest);
        jRadioButtonNorthWest.setText(resourceMap.getString("jRadioButtonNorthWest.text")); // NOI18N
        jRadioButtonNorthWest.setFocusPainted(false);
        jRadioButtonNorthWest.setName("jRadioButtonNorthWest"); // NOI18N
        jRadioButtonNorthWest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SetAlignToNorthwest(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel4.add(jRadioButtonNorthWest, gridBagConstraints);

        buttonGroupAlign.add(jRadioButtonNorth);
        jRadioButtonNorth.setText(resourceMap.getString("jRadioButtonNorth.text")); // NOI18N
        jRadioButtonNorth.setFocusPainted(false);
        jRadioButtonNorth.setName("jRadioButtonNorth"); // NOI18N
        jRadioButtonNorth.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SetAlignToNorth(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel4.add(jRadioButtonNorth, gridBagConstraints);

        buttonGroupAlign.add(jRadioButtonNorthEast);
        jRadioButtonNorthEast.setText(resourceMap.getString("jRadioButtonNorthEast.text")); // NOI18N
        jRadioButtonNorthEast.setFocusPainted(false);
        jRadioButtonNorthEast.setName("jRadioButtonNorthEast"); // NOI18N
        jRadioButtonNorthEast.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SetAlignToNortheast(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel4.add(jRadioButtonNorthEast, gridBagConstraints);

        buttonGroupAlign.add(jRadioButtonWest);
        jRadioButtonWest.setText(resourceMap.getString("jRadioButtonWest.text")); // NOI18N
        jRadioButtonWest.setFocusPainted(false);
        jRadioButtonWest.setName("jRadioButtonWest"); // NOI18N
        jRadioButtonWest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SetAlignToWest(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel4.add(jRadioButtonWest, gridBagConstraints);

        buttonGroupAlign.add(jRadioButtonCenter);
        // Center is the default alignment, and setControls falls back to it for any unknown stored
        // value.
        jRadioButtonCenter.setSelected(true);
        jRadioButtonCenter.setText(resourceMap.getString("jRadioButtonCenter.text")); // NOI18N
        jRadioButtonCenter.setFocusPainted(false);
        jRadioButtonCenter.setName("jRadioButtonCenter"); // NOI18N
        jRadioButtonCenter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SetAlignToCenter(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel4.add(jRadioButtonCenter, gridBagConstraints);

        buttonGroupAlign.add(jRadioButtonEast);
        jRadioButtonEast.setText(resourceMap.getString("jRadioButtonEast.text")); // NOI18N
        jRadioButtonEast.setFocusPainted(false);
        jRadioButtonEast.setName("jRadioButtonEast"); // NOI18N
        jRadioButtonEast.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SetAlignToEast(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel4.add(jRadioButtonEast, gridBagConstraints);

        buttonGroupAlign.add(jRadioButtonSouthWest);
        jRadioButtonSouthWest.setText(resourceMap.getString("jRadioButtonSouthWest.text")); // NOI18N
        jRadioButtonSouthWest.setFocusPainted(false);
        jRadioButtonSouthWest.setName("jRadioButtonSouthWest"); // NOI18N
        jRadioButtonSouthWest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SetAlignToSouthwest(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel4.add(jRadioButtonSouthWest, gridBagConstraints);

        buttonGroupAlign.add(jRadioButtonSouth);
        jRadioButtonSouth.setText(resourceMap.getString("jRadioButtonSouth.text")); // NOI18N
        jRadioButtonSouth.setFocusPainted(false);
        jRadioButtonSouth.setName("jRadioButtonSouth"); // NOI18N
        jRadioButtonSouth.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SetAlignToSouth(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel4.add(jRadioButtonSouth, gridBagConstraints);

        buttonGroupAlign.add(jRadioButtonSouthEast);
        jRadioButtonSouthEast.setText(resourceMap.getString("jRadioButtonSouthEast.text")); // NOI18N
        jRadioButtonSouthEast.setFocusPainted(false);
        jRadioButtonSouthEast.setName("jRadioButtonSouthEast"); // NOI18N
        jRadioButtonSouthEast.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SetAlignToSoutheast(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel4.add(jRadioButtonSouthEast, gridBagConstraints);

        jSeparator1.setName("jSeparator1"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        jPanel4.add(jSeparator1, gridBagConstraints);

        // The reverse-order checkbox spans all three alignment columns, below the separator. Its
        // handler only stores the checkbox state.
        jCheckBoxReverseOrder.setText(resourceMap.getString("jCheckBoxReverseOrder.text")); // NOI18N
        jCheckBoxReverseOrder.setToolTipText(resourceMap.getString("jCheckBoxReverseOrder.toolTipText")); // NOI18N
        jCheckBoxReverseOrder.setFocusPainted(false);
        jCheckBoxReverseOrder.setName("jCheckBoxReverseOrder"); // NOI18N
        jCheckBoxReverseOrder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SwitchReverseImages(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel4.add(jCheckBoxReverseOrder, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        jPanel1.add(jPanel4, gridBagConstraints);

        jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel5.border.title"))); // NOI18N
        jPanel5.setName("jPanel5"); // NOI18N
        jPanel5.setLayout(new java.awt.BorderLayout());

        jPanel12.setName("jPanel12"); // NOI18N
        jPanel12.setLayout(new java.awt.GridBagLayout());

        // RGB is selected at start. setControls switches to Transparent when no color is stored.
        buttonGroupBGColor.add(jRadioButtonRGB);
        jRadioButtonRGB.setSelected(true);
        jRadioButtonRGB.setText(resourceMap.getString("jRadioButtonRGB.text")); // NOI18N
        jRadioButtonRGB.setFocusPainted(false);
        jRadioButtonRGB.setName("jRadioButtonRGB"); // NOI18N
        jRadioButtonRGB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SetRGBBackgroundColor(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
        jPanel12.add(jRadioButtonRGB, gridBagConstraints);

        jPanel11.setName("jPanel11"); // NOI18N
        jPanel11.setLayout(new java.awt.GridBagLayout());

        buttonGroupBGColor.add(jRadioButtonTransparent);
        jRadioButtonTransparent.setText(resourceMap.getString("jRadioButtonTransparent.text")); // NOI18N
        jRadioButtonTransparent.setFocusPainted(false);
        jRadioButtonTransparent.setName("jRadioButtonTransparent"); // NOI18N
        jRadioButtonTransparent.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonTransparentActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
        jPanel11.add(jRadioButtonTransparent, gridBagConstraints);

        // Info button beside the Transparent radio. It only opens a message and changes nothing.
        jButtonTransparentBackground.setIcon(resourceMap.getIcon("jButtonTransparentBackground.icon")); // NOI18N
        jButtonTransparentBackground.setFocusPainted(false);
        jButtonTransparentBackground.setMargin(new java.awt.Insets(0, 2, 0, 2));
        jButtonTransparentBackground.setName("jButtonTransparentBackground"); // NOI18N
        jButtonTransparentBackground.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ShowTransparentBackgroundInfo(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        jPanel11.add(jButtonTransparentBackground, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        jPanel12.add(jPanel11, gridBagConstraints);

        jPanel6.setName("jPanel6"); // NOI18N
        jPanel6.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        jPanel6.add(jLabel5);

        // Border width from 0 to 999, stored as-is by ChangeBorderWidth.
        jSpinnerBorderWidth.setModel(new javax.swing.SpinnerNumberModel(0, 0, 999, 1));
        jSpinnerBorderWidth.setName("jSpinnerBorderWidth"); // NOI18N
        jSpinnerBorderWidth.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                ChangeBorderWidth(evt);
            }
        });
        jPanel6.add(jSpinnerBorderWidth);

        jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N
        jPanel6.add(jLabel6);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel12.add(jPanel6, gridBagConstraints);

        jPanel5.add(jPanel12, java.awt.BorderLayout.WEST);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        jPanel1.add(jPanel5, gridBagConstraints);

        jPanel9.add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel8.add(jPanel9, java.awt.BorderLayout.NORTH);

        jPanel7.add(jPanel8, java.awt.BorderLayout.CENTER);

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(30, 0, 10, 0));
        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 0));

        // Left padding of 120 px on the OK and Cancel group and 60 px on the Information button
        // sets their horizontal places within the centered flow.
        jPanel14.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 120, 0, 0));
        jPanel14.setName("jPanel14"); // NOI18N
        jPanel14.setLayout(new java.awt.GridBagLayout());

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
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        jPanel14.add(jButtonOK, gridBagConstraints);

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
        jPanel14.add(jButtonCancel, new java.awt.GridBagConstraints());

        jPanel2.add(jPanel14);

        jPanel13.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 60, 0, 0));
        jPanel13.setName("jPanel13"); // NOI18N
        jPanel13.setLayout(new java.awt.BorderLayout());

        jButtonInformation.setIcon(resourceMap.getIcon("jButtonInformation.icon")); // NOI18N
        jButtonInformation.setText(resourceMap.getString("jButtonInformation.text")); // NOI18N
        jButtonInformation.setFocusPainted(false);
        jButtonInformation.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jButtonInformation.setName("jButtonInformation"); // NOI18N
        jButtonInformation.setPreferredSize(new java.awt.Dimension(100, 24));
        jButtonInformation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ShowInformation(evt);
            }
        });
        jPanel13.add(jButtonInformation, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel13);

        jPanel7.add(jPanel2, java.awt.BorderLayout.SOUTH);

        // The whole form goes at PAGE_START of the content pane.
        getContentPane().add(jPanel7, java.awt.BorderLayout.PAGE_START);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Copies the working settings into the controls. A spinner's setValue fires its change handler
     * only when the value differs; that handler writes the same value back and toggles a gap
     * spinner. The Columns or Rows doClick runs after the spinners, so the ordering handler sets
     * the final enabled states. Alignment and background radios use setSelected, which fires no
     * action, so their stored values are corrected here where needed.
     */
    private void setControls() {
        // Trim makes a path of only whitespace count as blank. A blank path clears the field and
        // disables reset.
        if (outputProfileDatas.getGridLayoutPath().trim().equals("")) {
            jTextFieldOutputImagePath.setText(null);
            jTextFieldOutputImagePath.setToolTipText(null);
            jButtonReset.setEnabled(false);
        } else {
            jTextFieldOutputImagePath.setText(outputProfileDatas.getGridLayoutPath());
            jTextFieldOutputImagePath.setToolTipText(outputProfileDatas.getGridLayoutPath());
            jButtonReset.setEnabled(true);
        }

        jSpinnerColumns.setValue(outputProfileDatas.getGridLayoutColumns());
        jSpinnerXGap.setValue(outputProfileDatas.getGridLayoutGapX());
        jSpinnerRows.setValue(outputProfileDatas.getGridLayoutRows());
        jSpinnerYGap.setValue(outputProfileDatas.getGridLayoutGapY());
        // doClick fires the action listener even when the radio is already selected. So
        // SelectColumns or SelectRows always runs and stores "Column" or "Row"; any value other
        // than trimmed "Column" becomes "Row".
        if (outputProfileDatas.getGridLayoutCR().trim().equals("Column")) {
            jRadioButtonColumns.doClick();
        } else {
            jRadioButtonRows.doClick();
        }
        // An unknown value falls to the last branch, as Center does. That branch also rewrites the
        // stored value to "Center", so the preview and OK agree with the selected button.
        if (outputProfileDatas.getGridLayoutAlign().equals("Northwest")) {
            jRadioButtonNorthWest.setSelected(true);
        } else if (outputProfileDatas.getGridLayoutAlign().equals("North")) {
            jRadioButtonNorth.setSelected(true);
        } else if (outputProfileDatas.getGridLayoutAlign().equals("Northeast")) {
            jRadioButtonNorthEast.setSelected(true);
        } else if (outputProfileDatas.getGridLayoutAlign().equals("West")) {
            jRadioButtonWest.setSelected(true);
        } else if (outputProfileDatas.getGridLayoutAlign().equals("East")) {
            jRadioButtonEast.setSelected(true);
        } else if (outputProfileDatas.getGridLayoutAlign().equals("Southwest")) {
            jRadioButtonSouthWest.setSelected(true);
        } else if (outputProfileDatas.getGridLayoutAlign().equals("South")) {
            jRadioButtonSouth.setSelected(true);
        } else if (outputProfileDatas.getGridLayoutAlign().equals("Southeast")) {
            jRadioButtonSouthEast.setSelected(true);
        } else {
            outputProfileDatas.setGridLayoutAlign("Center");
            jRadioButtonCenter.setSelected(true);
        }
        jCheckBoxReverseOrder.setSelected(outputProfileDatas.getGridLayoutReverseOrder());

        // Null or blank counts as transparent. setSelected does not run
        // jRadioButtonTransparentActionPerformed, so the stored value is set to null, as that
        // handler does, and the preview is repainted here.
        if (outputProfileDatas.getGridLayoutBackgroundColor() == null || outputProfileDatas.getGridLayoutBackgroundColor().trim().equals("")) {
            jRadioButtonTransparent.setSelected(true);
            outputProfileDatas.setGridLayoutBackgroundColor(null);
            gridLayoutPanel.repaint();
        }
        jSpinnerBorderWidth.setValue(outputProfileDatas.getGridLayoutBorderWidth());
    }

    /**
     * Disposes without calling setVector, so edits held in outputProfileDatas never reach
     * outputProfilePanel.
     */
    private void Cancel(ActionEvent evt) {
        this.dispose();
    }

    /**
     * Stores an "r, g, b" string unchanged only if it splits on commas into exactly three integers
     * from 0 to 255; spaces around each part are allowed. Example: "12, 200, 7" is stored, while
     * "12, 300, 7" and "12, 200" show an error pane and keep the previous value. A null argument
     * does nothing.
     */
    private void setBackgroundColor(String value) {
        int rColor = 255;
        int gColor = 255;
        int bColor = 255;

        if (value != null) {
            // String.split drops trailing empty strings, so "1,2,3," still yields three parts and
            // is stored exactly as given.
            String rgbValues[] = value.split(",");
            Boolean error = false;
            if (rgbValues.length != 3) {
                error = true;
            } else {
                try {
                    rColor = Integer.valueOf(rgbValues[0].trim());
                    gColor = Integer.valueOf(rgbValues[1].trim());
                    bColor = Integer.valueOf(rgbValues[2].trim());
                } catch (NumberFormatException numEx) {
                    error = true;
                }
                if (!error) {
                    if (rColor < 0 || rColor > 255) {
                        error = true;
                    }
                    if (gColor < 0 || gColor > 255) {
                        error = true;
                    }
                    if (bColor < 0 || bColor > 255) {
                        error = true;
                    }
                }
            }

            if (error) {
                // On an invalid value the user sees it in the error pane, and outputProfileDatas
                // is left unchanged.
                new JFadeOptionPane(parent.getFrame(), "Background color error", new Object[]{"Background color value is not correct!\n" + value}, JOptionPane.DEFAULT_OPTION, "err");
            } else {
                outputProfileDatas.setGridLayoutBackgroundColor(value);
            }
        }
    }

    /**
     * Formats the color as "R, G, B" with a separator the parser trims, so the value always passes
     * validation. Alpha is not kept.
     */
    private void setBackgroundColor(Color colorValue) {
        String color = Integer.toString(colorValue.getRed()) + ", " + Integer.toString(colorValue.getGreen()) + ", " + Integer.toString(colorValue.getBlue()); // NOI18N
        setBackgroundColor(color);
    }

    /**
     * Parses the stored string with the same rules as the setter. A null stored value means
     * transparent and returns null. A malformed or out-of-range value returns white instead of
     * raising an error. Example: "0, 128, 255" gives that color, while "" splits into one part and
     * gives white.
     */
    private Color getBackgroundColor() {
        int rColor = 255;
        int gColor = 255;
        int bColor = 255;

        String value = outputProfileDatas.getGridLayoutBackgroundColor();
        if (value != null) {
            String rgbValues[] = value.split(",");
            Boolean error = false;
            if (rgbValues.length != 3) {
                error = true;
            } else {
                try {
                    rColor = Integer.valueOf(rgbValues[0].trim());
                    gColor = Integer.valueOf(rgbValues[1].trim());
                    bColor = Integer.valueOf(rgbValues[2].trim());
                } catch (NumberFormatException numEx) {
                    error = true;
                }
                if (!error) {
                    if (rColor < 0 || rColor > 255) {
                        error = true;
                    }
                    if (gColor < 0 || gColor > 255) {
                        error = true;
                    }
                    if (bColor < 0 || bColor > 255) {
                        error = true;
                    }
                }
            }

            // Any parse or range error resets all three channels, so a partly parsed value never
            // mixes with the white defaults.
            if (error) {
                rColor = 255;
                gColor = 255;
                bColor = 255;
            }

            return new Color(rColor, gColor, bColor);
        }
        return null;
    }

    /**
     * Builds a 12 by 12 swatch filled with colorButtonIcon. Callers must rebuild it with setIcon
     * after changing that color, as the swatch listener does.
     */
    private ImageIcon getBackgroundColorButtonIcon() {
        BufferedImage buffImg = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
        buffImg.createGraphics();
        Graphics2D g = (Graphics2D) buffImg.getGraphics();
        g.setColor(colorButtonIcon);
        g.fillRect(0, 0, 12, 12);
        return new ImageIcon(buffImg);
    }

    /**
     * Column ordering: only the column count is editable and the vertical gap is always editable.
     * The horizontal gap is editable only when more than one column is stored. It stores "Column",
     * which paint and setControls compare against.
     */
    private void SelectColumns(ActionEvent evt)//GEN-FIRST:event_SelectColumns
    {//GEN-HEADEREND:event_SelectColumns
        jSpinnerColumns.setEnabled(true);
        jSpinnerRows.setEnabled(false);
        if (outputProfileDatas.getGridLayoutColumns() > 1) {
            jSpinnerXGap.setEnabled(true);
        } else {
            jSpinnerXGap.setEnabled(false);
        }
        jSpinnerYGap.setEnabled(true);
        outputProfileDatas.setGridLayoutCR("Column");
        gridLayoutPanel.repaint();
    }//GEN-LAST:event_SelectColumns

    /**
     * Row ordering, the mirror of SelectColumns. Only the row count is editable and the horizontal
     * gap is always editable. The vertical gap is editable only when more than one row is stored.
     * It stores "Row".
     */
    private void SelectRows(ActionEvent evt)//GEN-FIRST:event_SelectRows
    {//GEN-HEADEREND:event_SelectRows
        jSpinnerColumns.setEnabled(false);
        jSpinnerRows.setEnabled(true);
        if (outputProfileDatas.getGridLayoutRows() > 1) {
            jSpinnerYGap.setEnabled(true);
        } else {
            jSpinnerYGap.setEnabled(false);
        }
        jSpinnerXGap.setEnabled(true);
        outputProfileDatas.setGridLayoutCR("Row");
        gridLayoutPanel.repaint();
    }//GEN-LAST:event_SelectRows

    /**
     * Checks the output folder, derives the image format from the path, stores the path, alignment
     * and transparency, then hands the data to the profile panel and closes. On a folder error the
     * dialog stays open and nothing is handed back.
     */
    private void OK(ActionEvent evt)//GEN-FIRST:event_OK
    {//GEN-HEADEREND:event_OK
        boolean storeVector = true;
        String outputImage = jTextFieldOutputImagePath.getText().trim();
        // A path that is empty or has no folder part has no parent. In that case the folder check
        // is skipped and the path is stored as typed, even when empty.
        File f = new File(outputImage);
        f = f.getParentFile();
        if (f != null) {
            // mkdirs returns false both when the folder already exists and when creation fails. So
            // a false result only counts as an error if the folder also fails the
            // IsRealCanWriteFolder check.
            boolean successDirCreate = f.mkdirs();
            IsRealCanWriteFolder check = new IsRealCanWriteFolder(f);
            if (!successDirCreate && !check.IsRealCanWriteFolder()) {
                storeVector = false;
                String message = "Can't create the grid layout image!\n";
                message += outputImage + "\n\n";
                message += "Please, try it again!\n\n";
                new JFadeOptionPane(parent.getFrame(), "File creation error", new Object[]{message}, JOptionPane.DEFAULT_OPTION, "err");
            }
        }

        if (storeVector) {
            outputProfileDatas.setGridLayoutPath(outputImage);
            // The suffix is matched without the dot. Example: "scan.PNG" gives PNG and "scan.jp2"
            // gives JPEG 2000. tif, tiff and any unmatched suffix give TIFF.
            if (outputImage.toLowerCase().endsWith("bmp")) {
                outputProfileDatas.setFormat("BMP");
            } else if (outputImage.toLowerCase().endsWith("gif")) {
                outputProfileDatas.setFormat("GIF");
            } else if (outputImage.toLowerCase().endsWith("jpg")) {
                outputProfileDatas.setFormat("JPEG");
            } else if (outputImage.toLowerCase().endsWith("jp2")) {
                outputProfileDatas.setFormat("JPEG 2000");
            } else if (outputImage.toLowerCase().endsWith("pbm")) {
                outputProfileDatas.setFormat("PBM");
            } else if (outputImage.toLowerCase().endsWith("pcx")) {
                outputProfileDatas.setFormat("PCX");
            } else if (outputImage.toLowerCase().endsWith("png")) {
                outputProfileDatas.setFormat("PNG");
            } else if (outputImage.toLowerCase().endsWith("psd")) {
                outputProfileDatas.setFormat("PSD");
            } else if (outputImage.toLowerCase().endsWith("tga")) {
                outputProfileDatas.setFormat("TGA");
            } else {
                outputProfileDatas.setFormat("TIFF");
            }
            // Finds the selected alignment button by comparing models and stores its text, the
            // same value the alignment handlers store.
            Enumeration e = buttonGroupAlign.getElements();
            while (e.hasMoreElements()) {
                JRadioButton rButton = (JRadioButton) e.nextElement();
                if (rButton.getModel() == buttonGroupAlign.getSelection()) {
                    outputProfileDatas.setGridLayoutAlign(rButton.getText());
                }
            }
            // When Transparent is selected, the stored color is set to null, even if a swatch
            // click stored one earlier.
            if (jRadioButtonTransparent.isSelected()) {
                outputProfileDatas.setGridLayoutBackgroundColor(null);
            }
            // This is the only place where edits leave the dialog. dispose follows right after, so
            // the dialog closes only when the data has been handed back.
            outputProfilePanel.setVector(outputProfileDatas.getData(), true);
            this.dispose();
        }
    }//GEN-LAST:event_OK

    /**
     * Stores the spinner value, read through toString because the model returns an Object. It then
     * enables the horizontal gap only when more than one column is set. The preview is not
     * repainted, since paint does not use the count.
     */
    private void ChangeColumns(ChangeEvent evt) {
        outputProfileDatas.setGridLayoutColumns(Integer.parseInt(jSpinnerColumns.getModel().getValue().toString()));
        if (outputProfileDatas.getGridLayoutColumns() > 1) {
            jSpinnerXGap.setEnabled(true);
        } else {
            jSpinnerXGap.setEnabled(false);
        }
    }

    /**
     * Stores the row count the same way and enables the vertical gap only when more than one row
     * is set. There is no repaint, for the same reason.
     */
    private void ChangeRows(ChangeEvent evt) {
        outputProfileDatas.setGridLayoutRows(Integer.parseInt(jSpinnerRows.getModel().getValue().toString()));
        if (outputProfileDatas.getGridLayoutRows() > 1) {
            jSpinnerYGap.setEnabled(true);
        } else {
            jSpinnerYGap.setEnabled(false);
        }
    }

    /**
     * Each alignment handler stores its button's text and repaints the preview, whose tile origin
     * depends on that text.
     */
    private void SetAlignToNorthwest(ActionEvent evt)//GEN-FIRST:event_SetAlignToNorthwest
    {//GEN-HEADEREND:event_SetAlignToNorthwest
        outputProfileDatas.setGridLayoutAlign(jRadioButtonNorthWest.getText());
        gridLayoutPanel.repaint();
    }//GEN-LAST:event_SetAlignToNorthwest

    private void SetAlignToNorth(ActionEvent evt)//GEN-FIRST:event_SetAlignToNorth
    {//GEN-HEADEREND:event_SetAlignToNorth
        outputProfileDatas.setGridLayoutAlign(jRadioButtonNorth.getText());
        gridLayoutPanel.repaint();
    }//GEN-LAST:event_SetAlignToNorth

    private void SetAlignToNortheast(ActionEvent evt)//GEN-FIRST:event_SetAlignToNortheast
    {//GEN-HEADEREND:event_SetAlignToNortheast
        outputProfileDatas.setGridLayoutAlign(jRadioButtonNorthEast.getText());
        gridLayoutPanel.repaint();
    }//GEN-LAST:event_SetAlignToNortheast

    private void SetAlignToWest(ActionEvent evt)//GEN-FIRST:event_SetAlignToWest
    {//GEN-HEADEREND:event_SetAlignToWest
        outputProfileDatas.setGridLayoutAlign(jRadioButtonWest.getText());
        gridLayoutPanel.repaint();
    }//GEN-LAST:event_SetAlignToWest

    private void SetAlignToCenter(ActionEvent evt)//GEN-FIRST:event_SetAlignToCenter
    {//GEN-HEADEREND:event_SetAlignToCenter
        outputProfileDatas.setGridLayoutAlign(jRadioButtonCenter.getText());
        gridLayoutPanel.repaint();
    }//GEN-LAST:event_SetAlignToCenter

    private void SetAlignToEast(ActionEvent evt)//GEN-FIRST:event_SetAlignToEast
    {//GEN-HEADEREND:event_SetAlignToEast
        outputProfileDatas.setGridLayoutAlign(jRadioButtonEast.getText());
        gridLayoutPanel.repaint();
    }//GEN-LAST:event_SetAlignToEast

    private void SetAlignToSouthwest(ActionEvent evt)//GEN-FIRST:event_SetAlignToSouthwest
    {//GEN-HEADEREND:event_SetAlignToSouthwest
        outputProfileDatas.setGridLayoutAlign(jRadioButtonSouthWest.getText());
        gridLayoutPanel.repaint();
    }//GEN-LAST:event_SetAlignToSouthwest

    private void SetAlignToSouth(ActionEvent evt)//GEN-FIRST:event_SetAlignToSouth
    {//GEN-HEADEREND:event_SetAlignToSouth
        outputProfileDatas.setGridLayoutAlign(jRadioButtonSouth.getText());
        gridLayoutPanel.repaint();
    }//GEN-LAST:event_SetAlignToSouth

    private void SetAlignToSoutheast(ActionEvent evt)//GEN-FIRST:event_SetAlignToSoutheast
    {//GEN-HEADEREND:event_SetAlignToSoutheast
        outputProfileDatas.setGridLayoutAlign(jRadioButtonSouthEast.getText());
        gridLayoutPanel.repaint();
    }//GEN-LAST:event_SetAlignToSoutheast

    /**
     * Opens a save chooser limited to the supported image suffixes. On approval it puts the chosen
     * path in the text field and updates the shared work directory. The path reaches
     * outputProfileDatas only when OK stores the field's text.
     */
    private void SaveOutputImagePath(ActionEvent evt)//GEN-FIRST:event_SaveOutputImagePath
    {//GEN-HEADEREND:event_SaveOutputImagePath
        JFadeFileChooser saveSingleOutputImageDialog = new JFadeFileChooser();
        saveSingleOutputImageDialog.setFileFilter(new FileFilter() {

            @Override
            public boolean accept(File f) {

                // Accepts the listed suffixes in any letter case. It also accepts every directory
                // so that folders stay visible for navigation.
                boolean accept = false;
                if (f.getName().toLowerCase().endsWith(".bmp")) {
                    accept = true;
                } else if (f.getName().toLowerCase().endsWith(".gif")) {
                    accept = true;
                } else if (f.getName().toLowerCase().endsWith(".jpg")) {
                    accept = true;
                } else if (f.getName().toLowerCase().endsWith(".jp2")) {
                    accept = true;
                } else if (f.getName().toLowerCase().endsWith(".pbm")) {
                    accept = true;
                } else if (f.getName().toLowerCase().endsWith(".pcx")) {
                    accept = true;
                } else if (f.getName().toLowerCase().endsWith(".png")) {
                    accept = true;
                } else if (f.getName().toLowerCase().endsWith(".psd")) {
                    accept = true;
                } else if (f.getName().toLowerCase().endsWith(".tga")) {
                    accept = true;
                } else if (f.getName().toLowerCase().endsWith(".tif")) {
                    accept = true;
                } else if (f.getName().toLowerCase().endsWith(".tiff")) {
                    accept = true;
                }

                if (f.isDirectory()) {
                    accept = true;
                }

                return accept;
            }

            @Override
            public String getDescription() {
                return "Any standard image format (bmp, gif, jpg, jp2, pbm, pcx, png, psd, tga, tiff)";
            }
        });

        boolean test = false;
        // If the stored path's folder passes the write check, the chooser starts there with that
        // file name preselected. Otherwise it starts in the application work directory with
        // nothing selected. An empty stored path has no parent and takes the second branch.
        String dir = new File(outputProfileDatas.getGridLayoutPath()).getParent();
        if ((dir != null) && !dir.equals("")) {
            IsRealCanWriteFolder check = new IsRealCanWriteFolder(new File(dir));
            if (check.IsRealCanWriteFolder()) {
                test = true;
            }
        }
        if (test) {
            saveSingleOutputImageDialog.setCurrentDirectory(new File(dir));
            saveSingleOutputImageDialog.setSelectedFile(new File((new File(outputProfileDatas.getGridLayoutPath())).getName()));
        } else {
            saveSingleOutputImageDialog.setCurrentDirectory(new File(CALSALINToImageView.getWorkDir()));
            saveSingleOutputImageDialog.setSelectedFile(null);
        }

        saveSingleOutputImageDialog.setDialogType(JFileChooser.SAVE_DIALOG);
        saveSingleOutputImageDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
        saveSingleOutputImageDialog.setDialogTitle("Save grid-layout image as...");
        // Without the accept-all filter, only the image filter above is offered.
        saveSingleOutputImageDialog.setAcceptAllFileFilterUsed(false);
        Boolean canExit = false;

        // Loops so that a folder failing the write check reopens the chooser. Approving a writable
        // folder, or cancelling, ends the loop.
        while (!canExit) {
            int fileValue = saveSingleOutputImageDialog.showSaveDialog(parent.getFrame());
            if (fileValue == JFileChooser.APPROVE_OPTION) {
                String fileName = saveSingleOutputImageDialog.getSelectedFile().toString();
                // A name without a supported suffix gets a dot and the profile's current format
                // extension appended. Example: "scan" becomes "scan." followed by that extension.
                if (!(fileName.toLowerCase().endsWith(".bmp")
                        || fileName.toLowerCase().endsWith(".gif")
                        || fileName.toLowerCase().endsWith(".jpg")
                        || fileName.toLowerCase().endsWith(".jp2")
                        || fileName.toLowerCase().endsWith(".pbm")
                        || fileName.toLowerCase().endsWith(".pcx")
                        || fileName.toLowerCase().endsWith(".png")
                        || fileName.toLowerCase().endsWith(".psd")
                        || fileName.toLowerCase().endsWith(".tga")
                        || fileName.toLowerCase().endsWith(".tif")
                        || fileName.toLowerCase().endsWith(".tiff"))) {

                    saveSingleOutputImageDialog.setSelectedFile(new File(fileName + "." + outputProfileDatas.getFormatExtension()));
                }

                // The write check is made on the chooser's current directory.
                IsRealCanWriteFolder check = new IsRealCanWriteFolder(saveSingleOutputImageDialog.getCurrentDirectory());
                if (!check.IsRealCanWriteFolder()) {
                    new JFadeOptionPane(parent.getFrame(), "Error",
                            new Object[]{"The selected folder can't write.\nPlease, try it again!\n\n"},
                            JOptionPane.DEFAULT_OPTION, "err");
                    // After the error pane, the loop shows the chooser again with its state kept.
                    continue;
                }
                // Records the chosen folder as the work directory that later choosers start from.
                CALSALINToImageView.setWorkDir(saveSingleOutputImageDialog.getSelectedFile().getParent());
                String outputFile = saveSingleOutputImageDialog.getSelectedFile().toString();
                jTextFieldOutputImagePath.setText(outputFile);
                jTextFieldOutputImagePath.setToolTipText(outputFile);
                jButtonReset.setEnabled(true);
                canExit = true;
            } else {
                canExit = true;
            }
        }
    }//GEN-LAST:event_SaveOutputImagePath

    /**
     * Clears the stored color so paint draws the checkerboard. colorButtonIcon is left alone, so
     * switching back to RGB restores the previous color.
     */
    private void jRadioButtonTransparentActionPerformed(ActionEvent evt)//GEN-FIRST:event_jRadioButtonTransparentActionPerformed
    {//GEN-HEADEREND:event_jRadioButtonTransparentActionPerformed
        backgroundColorButton.setToolTipText("Select background color for grid layout image");
        outputProfileDatas.setGridLayoutBackgroundColor(null);
        gridLayoutPanel.repaint();
    }//GEN-LAST:event_jRadioButtonTransparentActionPerformed

    /**
     * Stores colorButtonIcon as the solid background and refreshes the tooltip and the preview.
     */
    private void SetRGBBackgroundColor(ActionEvent evt)//GEN-FIRST:event_SetRGBBackgroundColor
    {//GEN-HEADEREND:event_SetRGBBackgroundColor
        setBackgroundColor(colorButtonIcon);
        String toolTip = "<html>Select background color for grid layout image.<br />";
        toolTip += "Current RGB values - ";
        toolTip += "<b>Red</b>:" + colorButtonIcon.getRed();
        toolTip += ", <b>Green</b>:" + colorButtonIcon.getGreen();
        toolTip += ", <b>Blue</b>:" + colorButtonIcon.getBlue();
        toolTip += "</html>";
        backgroundColorButton.setToolTipText(toolTip);
        gridLayoutPanel.repaint();
    }//GEN-LAST:event_SetRGBBackgroundColor

    /**
     * Mirrors the checkbox into the settings. The preview does not depend on it, so there is no
     * repaint.
     */
    private void SwitchReverseImages(ActionEvent evt)//GEN-FIRST:event_SwitchReverseImages
    {//GEN-HEADEREND:event_SwitchReverseImages
        outputProfileDatas.setGridLayoutReverseOrder(jCheckBoxReverseOrder.isSelected());
    }//GEN-LAST:event_SwitchReverseImages

    /**
     * Stores the border width from 0 to 999. The preview does not draw it.
     */
    private void ChangeBorderWidth(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_ChangeBorderWidth
    {//GEN-HEADEREND:event_ChangeBorderWidth
        outputProfileDatas.setGridLayoutBorderWidth(Integer.valueOf(jSpinnerBorderWidth.getModel().getValue().toString()));
    }//GEN-LAST:event_ChangeBorderWidth

    /**
     * Stores the horizontal gap from 0 to 400, parsed from the model value's text.
     */
    private void ChangeGapX(ChangeEvent evt)//GEN-FIRST:event_ChangeGapX
    {//GEN-HEADEREND:event_ChangeGapX
        outputProfileDatas.setGridLayoutGapX(Integer.parseInt(jSpinnerXGap.getModel().getValue().toString()));
    }//GEN-LAST:event_ChangeGapX

    /**
     * Stores the vertical gap from 0 to 400, parsed the same way.
     */
    private void ChangeGapY(ChangeEvent evt)//GEN-FIRST:event_ChangeGapY
    {//GEN-HEADEREND:event_ChangeGapY
        outputProfileDatas.setGridLayoutGapY(Integer.parseInt(jSpinnerYGap.getModel().getValue().toString()));
    }//GEN-LAST:event_ChangeGapY

    /**
     * After Yes, clears the field and disables reset. It also clears the stored path at once,
     * unlike the chooser, which only fills the field.
     */
    private void ResetOutputPath(ActionEvent evt)//GEN-FIRST:event_ResetOutputPath
    {//GEN-HEADEREND:event_ResetOutputPath
        JFadeOptionPane op = new JFadeOptionPane(parent.getFrame(), "Clearing the output path", new Object[]{"Are you sure you want to clear the output path?"}, JOptionPane.YES_NO_OPTION, null);

        try {
            // If getValue() yields null, unboxing throws NullPointerException, which the catch
            // swallows, so closing the prompt counts as No.
            if ((Integer) op.getValue() == JOptionPane.YES_OPTION) {
                jTextFieldOutputImagePath.setText(null);
                jTextFieldOutputImagePath.setToolTipText(null);
                outputProfileDatas.setGridLayoutPath("");
                jButtonReset.setEnabled(false);
            }
        } catch (NullPointerException nullEx) {
        }
    }//GEN-LAST:event_ResetOutputPath

    /**
     * Explains when a transparent background applies. The message only informs and does not change
     * the selection.
     */
    private void ShowTransparentBackgroundInfo(ActionEvent evt)//GEN-FIRST:event_ShowTransparentBackgroundInfo
    {//GEN-HEADEREND:event_ShowTransparentBackgroundInfo

        String message = "<html>";
        message += "<div>Transparent images are useful when you are not certain of the page background color<br />";
        message += "on which your image will be displayed, or you intend to display your image in front of<br />";
        message += "a complex background rather than a single background color.</div>";
        message += "<div style=\"margin-top:10px;\">";
        message += "Transparent background is available if the image format supports transparency,<br />";
        message += "(e.g.: GIF, PNG, PSD).</div>";
        message += "<div style=\"margin-top:6px;\">";
        message += "Note <b>JPEG</b> images doesn't supports transparency.</div><br />";
        message += "</html>";
        new JFadeOptionPane(parent.getFrame(), "Transparent background", new Object[]{message}, JOptionPane.DEFAULT_OPTION, "info");
    }//GEN-LAST:event_ShowTransparentBackgroundInfo

    /**
     * Describes the grid-layout output in an information pane with the grid icon. It changes no
     * settings.
     */
    private void ShowInformation(ActionEvent evt)//GEN-FIRST:event_ShowInformation
    {//GEN-HEADEREND:event_ShowInformation
        String message = "<html>";
        message += "<div>";
        message += "<b>" + CALSALINToImageView.getProductName() + "</b> supports grid-layout output images.</div>";
        message += "<div style=\"margin-top:8px;\">";
        message += "With this special output the application can creates a large image, that contains<br />";
        message += "images from selected PDF pages in a grid-like layout format.</div>";
        message += "<div style=\"margin-top:8px;\">";
        message += "The grid layout is based on column or row ordering. Also can available the<br />";
        message += "reverse order function too.<br /><br /></div>";
        message += "</html>";
        new JFadeOptionPane(parent.getFrame(), "About grid-layout image", new Object[]{message}, JOptionPane.DEFAULT_OPTION, "info", "images/icon_grid.png");
    }//GEN-LAST:event_ShowInformation
}
