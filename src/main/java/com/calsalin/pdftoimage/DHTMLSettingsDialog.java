/*
 * A modal dialog for editing the slideshow settings of an output profile: output folder, page
 * title, header, footer, caption text, link, autoplay, delay, fade, border width and two colours.
 * Its edits go into a working OutputProfileDatas built from the panel's data, and only OK hands
 * them back to the panel. Listeners on each control write straight into that working data. A
 * java.util.Timer drives SwapImages, which advances a counter and two phase fields that
 * DHTMLPreviewPanel reads to cross-fade five bundled thumbnails. Clicking the preview writes a
 * sample index.html, with bundled scripts and images and the current settings, under a Temp folder
 * of the working directory and opens it in a browser. The constructor fills the controls before
 * the spinner listeners are armed and before the document listeners are added, and closing the
 * dialog cancels the timer.
 */
package com.calsalin.pdftoimage;

import com.calsalin.pdftoimage.resources.BrowserLauncher;
import com.calsalin.pdftoimage.resources.CopyStreamFromResourceToFile;
import com.calsalin.pdftoimage.resources.ExecuteController;
import com.calsalin.pdftoimage.resources.IsRealCanWriteFolder;
import com.calsalin.pdftoimage.resources.JFadeColorChooser;
import com.calsalin.pdftoimage.resources.JFadeDialog;
import com.calsalin.pdftoimage.resources.JFadeFileChooser;
import com.calsalin.pdftoimage.resources.JFadeOptionPane;
import com.calsalin.pdftoimage.resources.OutputProfileDatas;
import com.calsalin.pdftoimage.resources.OutputProfilePanel;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * The super call passes the main frame and true, and initComponents also calls setModal(true).
 * Showing the dialog therefore blocks input to its owner until the dialog is disposed.
 */
public class DHTMLSettingsDialog extends JFadeDialog {

    /**
     * The main view. It supplies the owner frame for this dialog and for every message pane and
     * folder chooser opened here.
     */
    private CALSALINToImageView parent;
    /**
     * Created with the field, before the constructor body runs, so it exists before the timer
     * starts and SwapImages can repaint it from the first tick.
     */
    private DHTMLPreviewPanel dhtmlPreviewPanel = new DHTMLPreviewPanel();
    /**
     * The panel whose profile this dialog edits. Its data is read once in the constructor and
     * written back only by OK through setVector.
     */
    private OutputProfilePanel outputProfilePanel;
    /**
     * The working data. Every listener writes into it, SwapImages reads delay and fade from it on
     * each tick, and the sample page is built from it.
     */
    private OutputProfileDatas outputProfileDatas;
    /**
     * Animation state shared by DHTMLPreviewPanel.paint and SwapImages, and changed only by
     * SwapImages and the constructor. animationPhase is 0 while holding and 1 while fading.
     * imagePhase picks one of five thumbnails and stays in 0 to 4. counter counts milliseconds
     * within the current phase in steps of 10.
     */
    private int animationPhase, imagePhase, counter;
    /**
     * A cancelled java.util.Timer cannot schedule again, so this timer is replaced rather than
     * reused whenever delay or fade changes. The window listener cancels whichever instance is
     * current when the dialog closes.
     */
    private java.util.Timer timer;
    /**
     * Swatch button for the page background. The chooser listener keeps its colour equal to
     * backgroundColor.
     */
    private JButtonColor backgroundColorButton;
    /**
     * The last chosen background colour, passed to the chooser as its starting colour.
     */
    private Color backgroundColor;
    /**
     * Swatch button and current colour for the gallery border, kept equal in the same way as the
     * background pair.
     */
    private JButtonColor borderColorButton;
    private Color borderColor;
    /**
     * Stays false until the timer exists. The fade and delay listeners test this flag, so values
     * put into the spinners while the controls are filled neither restart the timer nor reach a
     * null timer.
     */
    private boolean spinnersEnabled = false;
    /**
     * Fixed lines of the generated index.html, written in order by
     * LaunchBrowserWithBuiltInElements with computed lines between some of them. The writer adds
     * every newline, so none of these strings ends with one.
     */
    public static final String dhtmlIndexLine01 = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
    public static final String dhtmlIndexLine02 = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\">";
    public static final String dhtmlIndexLine03 = "<head>";
    public static final String dhtmlIndexLine04 = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />";
    public static final String dhtmlIndexLine05 = "<meta http-equiv=\"content-language\" content=\"en\" />";
    public static final String dhtmlIndexLine06 = "<meta name=\"keywords\" content=\"FM PDF To Image Converter Pro, pdf to jpg, convert pdf to jpg, pdf to jpg converter, pdf to image converter\" />";
    public static final String dhtmlIndexLine07 = "<meta name=\"description\" content=\"FM PDF To Image Converter Pro DHTML Image Slideshow\" />";
    public static final String dhtmlIndexLine08 = "<meta name=\"robots\" content=\"index, follow, all\" />";
    public static final String dhtmlIndexLine09 = "<meta name=\"revisit-after\" content=\"3 days\" />";
    /**
     * Built from CALSALINToImageView getters when this class is initialised, so later changes to
     * those values do not reach this text.
     */
    public static final String dhtmlIndexLine10 = "<meta name=\"author\" content=\"Example Software Works, " + CALSALINToImageView.getMainWebsite() + "\" />";
    public static final String dhtmlIndexLine11 = "<style type=\"text/css\">";
    public static final String dhtmlIndexLine12 = "\t#simplegallery2 {";
    public static final String dhtmlIndexLine13 = "\t\tposition:relative;";
    public static final String dhtmlIndexLine14 = "\t\tvisibility:hidden;";
    public static final String dhtmlIndexLine15 = "\t\tborder: 5px solid black;";
    public static final String dhtmlIndexLine16 = "\t}";
    public static final String dhtmlIndexLine17 = "\t.gallerydesctext {";
    public static final String dhtmlIndexLine18 = "\t\tfont: bold 11px Verdana;";
    public static final String dhtmlIndexLine19 = "\t\ttext-align:left;";
    public static final String dhtmlIndexLine20 = "\t\tpadding:2px 5px;";
    public static final String dhtmlIndexLine21 = "\t}";
    public static final String dhtmlIndexLine22 = "</style>";
    public static final String dhtmlIndexLine23 = "<script type=\"text/javascript\" src=\"js/jquery.js\">";
    public static final String dhtmlIndexLine24 = "/***********************************************";
    public static final String dhtmlIndexLine25 = "* Simple Controls Gallery- (c) Dynamic Drive DHTML code library (www.dynamicdrive.com)";
    public static final String dhtmlIndexLine26 = "* This notice MUST stay intact for legal use";
    public static final String dhtmlIndexLine27 = "* Visit Dynamic Drive at http://www.dynamicdrive.com/ for this script and 100s more";
    public static final String dhtmlIndexLine28 = "***********************************************/";
    public static final String dhtmlIndexLine29 = "</script>";
    public static final String dhtmlIndexLine30 = "<script type=\"text/javascript\" src=\"js/simplegallery.js\"></script>";
    public static final String dhtmlIndexLine31 = "<script type=\"text/javascript\">";
    public static final String dhtmlIndexLine32 = "\tvar mygallery1=new simpleGallery ({";
    /**
     * wrapperid names the element the gallery script attaches to. It matches the id simplegallery1
     * that LaunchBrowserWithBuiltInElements writes on the gallery div, so the two must change
     * together.
     */
    public static final String dhtmlIndexLine33 = "\t\twrapperid:\"simplegallery1\",";
    /**
     * The writer inserts the dimensions, image array, autoplay, persist and fadeduration entries
     * between dhtmlIndexLine33 and this line. The object literal is complete only when those
     * computed lines sit in that gap.
     */
    public static final String dhtmlIndexLine34 = "\t\toninit:function() {";
    public static final String dhtmlIndexLine35 = "\t\t\tthis.showhidenavpanel('show');";
    public static final String dhtmlIndexLine36 = "\t\t},";
    public static final String dhtmlIndexLine37 = "\t\tonslide:function(curslide,i){}";
    public static final String dhtmlIndexLine38 = "\t})";
    public static final String dhtmlIndexLine39 = "</script>";
    public static final String dhtmlIndexLine40 = "</head>";
    /**
     * The body tag, carrying the background colour, is computed and written just before this line.
     * The header text is written just after it.
     */
    public static final String dhtmlIndexLine41 = "<center>";
    /**
     * The opening tag of the gallery div, with its colours and border width, is computed and
     * written before these layers. The closing tag is dhtmlIndexLine59.
     */
    public static final String dhtmlIndexLine42 = "\t\t<div style=\"position:absolute;left:0pt;top:0pt;z-index:999;\" class=\"gallerylayer\"></div>";
    public static final String dhtmlIndexLine43 = "\t\t<div style=\"position:absolute;left:0pt;top:0pt;z-index:999;\" class=\"gallerylayer\"></div>";
    public static final String dhtmlIndexLine44 = "\t\t<div style=\"position:absolute;width:100%;height:45px;left:0pt;top:265px;font:bold 11px Verdana;z-index:1001;\" class=\"navpanellayer\">";
    public static final String dhtmlIndexLine45 = "\t\t\t<div style=\"position:absolute;left:0pt;top:0pt;width:100%;height:100%;background:none repeat scroll 0% 0% black;opacity:0.6;\" class=\"navpanelbg\"></div>";
    public static final String dhtmlIndexLine46 = "\t\t\t<div style=\"position:absolute;left:0pt;top:0pt;width:100%;height:100%;padding-top:5px;text-align:center;color:white;\" class=\"navpanelfg\">";
    /**
     * These navigation images point to images/left.png, play.png and right.png. The preview copies
     * those files into an images folder next to index.html so the relative paths resolve.
     */
    public static final String dhtmlIndexLine47 = "\t\t\t\t<img class=\"navimages\" title=\"Prev\" alt=\"Prev\" src=\"images/left.png\" style=\"position:relative;border:0pt none;cursor:pointer;top:0px;margin-right:20px;opacity:0.8;\" />";
    public static final String dhtmlIndexLine48 = "\t\t\t\t<img class=\"navimages\" title=\"Play\" alt=\"Play\" src=\"images/play.png\" style=\"position:relative;border:0pt none;cursor:pointer;top:0px;margin-right:20px;opacity:0.8;\" />";
    public static final String dhtmlIndexLine49 = "\t\t\t\t<img class=\"navimages\" title=\"Next\" alt=\"Next\" src=\"images/right.png\" style=\"position:relative;border:0pt none;cursor:pointer;top:0px;margin-right:0px;opacity:0.8;\" />";
    public static final String dhtmlIndexLine50 = "\t\t\t\t<div class=\"gallerystatus\" style=\"margin-top:1px;\"></div>";
    public static final String dhtmlIndexLine51 = "\t\t\t</div>";
    public static final String dhtmlIndexLine52 = "\t\t</div>";
    public static final String dhtmlIndexLine53 = "\t\t<div style=\"position:absolute;width:100%;left:0pt;top:-20px;z-index:1001;height:20px;visibility:visible;\" class=\"gallerydesc\">";
    public static final String dhtmlIndexLine54 = "\t\t\t<div style=\"position:absolute;left:0pt;top:0pt;width:100%;background:none repeat scroll 0% 0% red;opacity:0.5;height:100%;\" class=\"gallerydescbg\"></div>";
    public static final String dhtmlIndexLine55 = "\t\t\t<div style=\"position:absolute;left:0pt;top:0pt;width:100%;color:white;height:100%;\" class=\"gallerydescfg\">";
    public static final String dhtmlIndexLine56 = "\t\t\t\t<div style=\"position:absolute;left:0pt;top:0pt;width:100%;height:100%;\" class=\"gallerydesctext\"></div>";
    public static final String dhtmlIndexLine57 = "\t\t\t</div>";
    public static final String dhtmlIndexLine58 = "\t\t</div>";
    public static final String dhtmlIndexLine59 = "\t</div>";
    public static final String dhtmlIndexLine60 = "\t<div style=\"padding:20px 0px 0px 0px;font:normal 10px Verdana;\">";
    /**
     * Like dhtmlIndexLine10, this text is fixed when the class is initialised. Only the trial
     * branch of LaunchBrowserWithBuiltInElements writes it, together with dhtmlIndexLine64.
     */
    public static final String dhtmlIndexLine61 = "\t\t\tThis DHTML image slideshow has been created with <a href=\"" + CALSALINToImageView.getProductsWebsite() + "\" title=\"FM PDF To Image Converter Pro\" alt=\"FM PDF To Image Converter Pro\">FM PDF To Image Converter Pro</a>.";
    public static final String dhtmlIndexLine62 = "\t\t</div>";
    public static final String dhtmlIndexLine63 = "\t\t<div style=\"margin-top:4px;font:normal 10px Verdana;\">";
    public static final String dhtmlIndexLine64 = "\t\t\t<i>Please note this text is visible in</i> <b>" + CALSALINToImageView.getProductName() + "</b> <i>Demo version only!";
    public static final String dhtmlIndexLine65 = "\t\t</div>";
    public static final String dhtmlIndexLine66 = "</center>";
    public static final String dhtmlIndexLine67 = "</body>";
    public static final String dhtmlIndexLine68 = "</html>";
    private JButton jButtonCancel;
    private JButton jButtonInformation;
    private JButton jButtonOK;
    private JButton jButtonOutputFolder;
    private JButton jButtonReset;
    private JButton jButtonResetFooter;
    private JButton jButtonResetHeader;
    private JButton jButtonResetPageTitle;
    private JButton jButtonResetText;
    private JButton jButtonResetURL;
    private JCheckBox jCheckBoxAutoplay;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel16;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabelEG;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel17;
    private JPanel jPanel18;
    private JPanel jPanel19;
    private JPanel jPanel2;
    private JPanel jPanel20;
    private JPanel jPanel21;
    private JPanel jPanel22;
    private JPanel jPanel23;
    private JPanel jPanel24;
    private JPanel jPanel25;
    private JPanel jPanel26;
    private JPanel jPanel27;
    private JPanel jPanel28;
    private JPanel jPanel29;
    private JPanel jPanel3;
    private JPanel jPanel30;
    private JPanel jPanel31;
    private JPanel jPanel32;
    private JPanel jPanel33;
    private JPanel jPanel34;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JPanel jPanelMain;
    private JPanel jPanelPreview;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator4;
    /**
     * The spinner models from initComponents allow 0 to 10000 ms for delay and fade and 0 to 10 px
     * for the border width, all in steps of 1.
     */
    private JSpinner jSpinnerBorderWidth;
    private JSpinner jSpinnerDelay;
    private JSpinner jSpinnerFade;
    private JTextArea jTextAreaFooter;
    private JTextArea jTextAreaHeader;
    private JTextField jTextFieldOutputPath;
    private JTextField jTextFieldPageTitle;
    private JTextField jTextFieldTextOnImages;
    private JTextField jTextFieldURL;

    /**
     * A button that shows its colour as a 12 by 12 swatch left of its text. Calling setColor
     * rebuilds the icon; the swatch changes only when that happens.
     */
    private class JButtonColor extends JButton {

        Color color;
        String text;

        public JButtonColor(Color color, String text) {
            this.color = color;
            this.text = text;
            setText(text);
            // There is a 6 px gap between the swatch and the label text, and the zero margin below
            // keeps the button no larger than its contents.
            setIconTextGap(6);
            setIcon(getButtonIcon());
            setFocusPainted(false);
            setHorizontalAlignment(SwingConstants.LEFT);
            setMargin(new Insets(0, 0, 0, 0));
        }

        public void setColor(Color color) {
            this.color = color;
            setIcon(getButtonIcon());
        }

        public Color getColor() {
            return color;
        }

        /**
         * Paints a new opaque RGB image filled entirely with the current colour and wraps it in a
         * new icon. An icon returned earlier keeps the old colour, so the button has to be given
         * the new icon.
         */
        private ImageIcon getButtonIcon() {

            BufferedImage buffImg = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
            buffImg.createGraphics();
            Graphics2D g = (Graphics2D) buffImg.getGraphics();

            g.setColor(color);
            g.fillRect(0, 0, 12, 12);

            return new ImageIcon(buffImg);
        }
    }

    /**
     * Preview surface that redraws itself entirely from animationPhase, imagePhase and counter on
     * each paint. It keeps no state of its own and loads its thumbnails from the class path every
     * time.
     */
    private class DHTMLPreviewPanel extends JPanel {

        @Override
        public void paint(Graphics g) {

            super.paint(g);

            Graphics2D g2d = (Graphics2D) g.create();
            ImageIcon image = null;

            // imagePhase chooses the current thumbnail, a1 to a5 for 0 to 4. The drawing below
            // relies on SwapImages keeping imagePhase in that range, because no other value
            // assigns an image.
            switch (imagePhase) {
                case 0: {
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

            // The icon is copied into an RGB buffer the size of the thumbnail, and the buffer is
            // drawn at the panel's top-left corner as the base picture.
            BufferedImage bufferedImage = new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics gr = bufferedImage.getGraphics();
            gr.drawImage(image.getImage(), 0, 0, null);

            g2d.drawImage(bufferedImage, 0, 0, null);

            // While fading, the following thumbnail is drawn on top. Each case picks the image one
            // step ahead, and case 4 wraps to a1, the same wrap SwapImages makes when a fade ends.
            if (animationPhase == 1) {

                switch (imagePhase) {
                    case 0: {
                        image = new ImageIcon(getClass().getResource("resources/images/a2-200.jpg"));
                        break;
                    }
                    case 1: {
                        image = new ImageIcon(getClass().getResource("resources/images/a3-200.jpg"));
                        break;
                    }
                    case 2: {
                        image = new ImageIcon(getClass().getResource("resources/images/a4-200.jpg"));
                        break;
                    }
                    case 3: {
                        image = new ImageIcon(getClass().getResource("resources/images/a5-200.jpg"));
                        break;
                    }
                    case 4: {
                        image = new ImageIcon(getClass().getResource("resources/images/a1-200.jpg"));
                        break;
                    }
                }

                // A fresh graphics copy carries the fade composite and the antialiasing hint for
                // the overlay only.
                g2d = (Graphics2D) g.create();
                bufferedImage = new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_RGB);
                gr = bufferedImage.getGraphics();
                gr.drawImage(image.getImage(), 0, 0, null);

                // Alpha is the fraction of the fade that has elapsed. With a fade of 1000 and
                // counter at 300, the next image is drawn at 30% opacity over the current one.
                // A fade shortened while it runs can leave counter above it, so the alpha stops
                // at 1.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(1.0f, (float) counter / (float) outputProfileDatas.getDHTMLFade())));
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // The overlay is right-aligned at x = panel width − thumbnail width. When the
                // thumbnail is as wide as the panel, for example 200 on 200, x is 0 and it lies
                // exactly over the base picture.
                g2d.drawImage(bufferedImage, getWidth() - image.getIconWidth(), 0, null);
            }

            // The caption is drawn last so it stays above both thumbnails during a fade.
            g2d.setFont(new Font("Tahoma", Font.BOLD, 10));
            FontMetrics fm = g2d.getFontMetrics();

            g2d.setColor(new Color(0, 0, 40));
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));

            String str = "Preview slideshow";
            // A dark box at 60% opacity goes behind the caption. Its width is the text width plus
            // 18 px, which leaves 10 px left of the text, drawn at x 10, and 8 px to its right.
            // Its height is the font height plus 2 px, starting at y 8.
            g2d.fillRect(0, 8, fm.stringWidth(str) + 18, fm.getHeight() + 2);

            // Opacity returns to 1 so the caption text is drawn solid white. Its baseline at y 19
            // falls inside the box.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            g2d.setColor(new Color(255, 255, 255));
            g2d.drawString(str, 10, 19);

            // Releases the graphics copy used last. The Graphics g itself belongs to the caller
            // and stays open.
            g2d.dispose();
        }
    }

    /**
     * Drives the preview as a two-state machine. Phase 0 holds the current image for getDHTMLDelay
     * ms without repainting. Phase 1 cross-fades to the next image over getDHTMLFade ms and
     * repaints on every tick. The java.util.Timer thread only hands each tick on to the event
     * dispatch thread, where paint and the spinners use the same fields, so paint never sees a
     * step half done and the ticks of a replaced timer never overlap those of the new one.
     */
    private class SwapImages extends java.util.TimerTask {

        @Override
        public void run() {

            // A tick from the timer thread only re-queues this same task on the event dispatch
            // thread. That re-queued call finds itself on the dispatch thread and does the work.
            if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
                javax.swing.SwingUtilities.invokeLater(this);
                return;
            }

            // Each tick adds 10, matching the 10 ms period the timers are scheduled with, so
            // counter follows elapsed milliseconds.
            counter += 10;

            // Hold phase. With a delay of 2500, the 250th tick brings counter to 2500; the fade
            // then starts with counter back at 0. With a delay of 0, the very first tick starts
            // it. Nothing is repainted while holding because the picture does not change.
            if (animationPhase == 0) {
                if (counter >= outputProfileDatas.getDHTMLDelay()) {
                    counter = 0;
                    animationPhase = 1;
                }
            } else {
                // Fade phase. With a fade of 1000, the panel repaints at counter 10, 20 and so on
                // up to 990, each time with a larger alpha in paint. Reaching 1000 ends the fade.
                if (counter < outputProfileDatas.getDHTMLFade()) {
                    dhtmlPreviewPanel.repaint();
                } else {
                    // At the end of a fade, the next thumbnail becomes current and imagePhase
                    // wraps from 4 back to 0. One more repaint shows the new thumbnail alone,
                    // since phase 0 draws no overlay.
                    counter = 0;
                    animationPhase = 0;
                    imagePhase++;
                    if (imagePhase > 4) {
                        imagePhase = 0;
                    }
                    dhtmlPreviewPanel.repaint();
                }
            }
        }
    }

    /**
     * DHTMLSettingsDialog constructor
     */
    public DHTMLSettingsDialog(CALSALINToImageView parent, OutputProfilePanel outputProfilePanel) {
        // The main frame becomes the owner; it is also the frame whose icon is set below.
        super(parent.getFrame(), true);

        this.parent = parent;
        this.outputProfilePanel = outputProfilePanel;

        // The dialog edits its own OutputProfileDatas built from the panel's data. Changes reach
        // the panel only through OK. Cancel, Escape and the title-bar close all end without
        // calling setVector.
        outputProfileDatas = new OutputProfileDatas(outputProfilePanel.getOutputProfileDatas().getData());

        // initComponents must run first: the swatch buttons and the preview panel set up below are
        // added into panels it creates.
        initComponents();

        // A tab size of 1 keeps tabs typed into the header and footer areas one column wide.
        jTextAreaHeader.setTabSize(1);
        jTextAreaFooter.setTabSize(1);

        // The icon is set on the owning frame, reached by casting getOwner, which is the frame
        // passed to the super call.
        ImageIcon frameIcon = new ImageIcon(getClass().getResource("resources/images/icon_application64.png"));
        ((Frame) this.getOwner()).setIconImage(frameIcon.getImage());

        final JDialog frame = this;

        // Escape posts a WINDOW_CLOSING event instead of disposing directly. It therefore takes
        // the same path as the title-bar close: the dispose-on-close operation disposes the
        // dialog, and windowClosed cancels the timer.
        class ExitAction extends AbstractAction {

            public void actionPerformed(ActionEvent e) {
                WindowEvent windowClosingEvent = new WindowEvent(frame, WindowEvent.WINDOW_CLOSING);
                frame.getToolkit().getSystemEventQueue().postEvent(windowClosingEvent);
            }
        }

        Action exitAction = new ExitAction();

        // Bound under WHEN_IN_FOCUSED_WINDOW so Escape works whichever control inside the dialog
        // has focus. The WHEN_FOCUSED entries cover the root pane itself, and repeating a put with
        // the same key and name stores the same entries again.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        getRootPane().getActionMap().put("exitAction", exitAction);

        getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        getRootPane().getActionMap().put("exitAction", exitAction);

        getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        getRootPane().getActionMap().put("exitAction", exitAction);

        getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        getRootPane().getActionMap().put("exitAction", exitAction);

        // Used as the parent of both colour choosers opened from the listeners below.
        final JDialog owner = this;

        // The background swatch starts from the stored "r, g, b" text. getColorValueAsColor
        // returns white for a malformed value, so in that case the button, backgroundColor and the
        // tooltip all show white.
        backgroundColorButton = new JButtonColor(this.getColorValueAsColor(outputProfileDatas.getDHTMLColor()), "Background color");
        backgroundColorButton.setColor(this.getColorValueAsColor(outputProfileDatas.getDHTMLColor()));
        // backgroundColor is a new Color built from the red, green and blue of the parsed value.
        backgroundColor = new Color(this.getRedColorValue(getColorValueAsColor(outputProfileDatas.getDHTMLColor())), this.getGreenColorValue(getColorValueAsColor(outputProfileDatas.getDHTMLColor())), this.getBlueColorValue(getColorValueAsColor(outputProfileDatas.getDHTMLColor())));

        // The tooltip shows the current RGB numbers. The listener rebuilds it after each choice so
        // it keeps following the swatch.
        String toolTip = "<html>Select background color for DHTML image slideshow.<br />";
        toolTip = toolTip + "Current RGB values - ";
        toolTip = toolTip + "<b>Red</b>: " + this.getColorValueAsColor(outputProfileDatas.getDHTMLColor()).getRed();
        toolTip = toolTip + ", <b>Green</b>: " + this.getColorValueAsColor(outputProfileDatas.getDHTMLColor()).getGreen();
        toolTip = toolTip + ", <b>Blue</b>: " + this.getColorValueAsColor(outputProfileDatas.getDHTMLColor()).getBlue();
        toolTip = toolTip + "</html>";

        backgroundColorButton.setToolTipText(toolTip);

        // Opens the chooser at the current colour. A null result changes nothing. Otherwise, the
        // colour is stored as "r, g, b" text in the working data and copied into backgroundColor,
        // the swatch and the tooltip.
        backgroundColorButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                Color choosedBackgroundColor = null;
                JFadeColorChooser fch = new JFadeColorChooser(owner, "Choose a background color", backgroundColor);
                choosedBackgroundColor = fch.getColor();
                if (choosedBackgroundColor != null) {
                    outputProfileDatas.setDHTMLColor(getColorValueAsString(choosedBackgroundColor));
                    backgroundColor = choosedBackgroundColor;
                    backgroundColorButton.setColor(backgroundColor);

                    String toolTip = "<html>Select background color for DHTML image slideshow.<br />";
                    toolTip = toolTip + "Current RGB values - ";
                    toolTip = toolTip + "<b>Red</b>: " + backgroundColor.getRed();
                    toolTip = toolTip + ", <b>Green</b>: " + backgroundColor.getGreen();
                    toolTip = toolTip + ", <b>Blue</b>: " + backgroundColor.getBlue();
                    toolTip = toolTip + "</html>";

                    backgroundColorButton.setToolTipText(toolTip);
                }
            }
        });

        // The button is wrapped with a 10 px left gap and placed at the east end of the page-title
        // row (jPanel5), to the right of the title field and its reset button.
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        p.add(backgroundColorButton, BorderLayout.CENTER);

        jPanel5.add(p, BorderLayout.EAST);

        // The border swatch is set up like the background one, from getDHTMLBorderColor, and falls
        // back to white in the same way for a malformed value.
        borderColorButton = new JButtonColor(this.getColorValueAsColor(outputProfileDatas.getDHTMLBorderColor()), "Border color");
        borderColorButton.setColor(this.getColorValueAsColor(outputProfileDatas.getDHTMLBorderColor()));
        borderColor = new Color(this.getRedColorValue(getColorValueAsColor(outputProfileDatas.getDHTMLBorderColor())), this.getGreenColorValue(getColorValueAsColor(outputProfileDatas.getDHTMLBorderColor())), this.getBlueColorValue(getColorValueAsColor(outputProfileDatas.getDHTMLBorderColor())));

        toolTip = "<html>Select border color for DHTML image slideshow.<br />";
        toolTip = toolTip + "Current RGB values - ";
        toolTip = toolTip + "<b>Red</b>: " + this.getColorValueAsColor(outputProfileDatas.getDHTMLBorderColor()).getRed();
        toolTip = toolTip + ", <b>Green</b>: " + this.getColorValueAsColor(outputProfileDatas.getDHTMLBorderColor()).getGreen();
        toolTip = toolTip + ", <b>Blue</b>: " + this.getColorValueAsColor(outputProfileDatas.getDHTMLBorderColor()).getBlue();
        toolTip = toolTip + "</html>";

        borderColorButton.setToolTipText(toolTip);

        // Same flow as the background chooser. A non-null choice goes to setDHTMLBorderColor,
        // borderColor, the swatch and the tooltip.
        borderColorButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                Color choosedBorderColor = null;
                JFadeColorChooser fch = new JFadeColorChooser(owner, "Choose a border color", borderColor);
                choosedBorderColor = fch.getColor();
                if (choosedBorderColor != null) {
                    outputProfileDatas.setDHTMLBorderColor(getColorValueAsString(choosedBorderColor));
                    borderColor = choosedBorderColor;
                    borderColorButton.setColor(borderColor);

                    String toolTip = "<html>Select border color for DHTML image slideshow.<br />";
                    toolTip = toolTip + "Current RGB values - ";
                    toolTip = toolTip + "<b>Red</b>: " + borderColor.getRed();
                    toolTip = toolTip + ", <b>Green</b>: " + borderColor.getGreen();
                    toolTip = toolTip + ", <b>Blue</b>: " + borderColor.getBlue();
                    toolTip = toolTip + "</html>";

                    borderColorButton.setToolTipText(toolTip);
                }
            }
        });

        // This wrapper has a 14 px left gap. It is placed in column 3 of row 0 in jPanel16, after
        // the border-width label, spinner and unit label in columns 0 to 2.
        p = new JPanel();
        p.setLayout(new BorderLayout());
        p.setBorder(BorderFactory.createEmptyBorder(0, 14, 0, 0));
        p.add(borderColorButton, BorderLayout.CENTER);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        jPanel16.add(p, gridBagConstraints);

        // The preview panel has a 200 by 128 preferred size. The hand cursor and tooltip mark it
        // as clickable, and a click builds the sample page and opens it in a browser.
        dhtmlPreviewPanel.setPreferredSize(new Dimension(200, 128));
        dhtmlPreviewPanel.setLayout(new BorderLayout());
        dhtmlPreviewPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        dhtmlPreviewPanel.setToolTipText("Click to fast preview");
        dhtmlPreviewPanel.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                LaunchBrowserWithBuiltInElements();
            }
        });
        jPanelPreview.add(dhtmlPreviewPanel, BorderLayout.CENTER);

        // The controls are filled while spinnersEnabled is still false and before AddListeners
        // runs. These setters therefore neither restart the timer, which does not exist yet, nor
        // push the values back through the document listeners.
        setProfileDatasToControls();

        // The animation starts at the end of a fade from thumbnail 4. Because counter equals the
        // fade, the first tick brings it to fade + 10, which completes the fade, sets imagePhase
        // to 0 and repaints. With a positive fade, any paint before that tick draws a1 over a5 at
        // alpha 1, so a1 is the first picture shown either way.
        animationPhase = 1;
        imagePhase = 4;
        counter = outputProfileDatas.getDHTMLFade();
        timer = new java.util.Timer();
        // The first run is immediate, then one every 10 ms at a fixed rate. Each tick only queues
        // work on the event dispatch thread.
        timer.scheduleAtFixedRate(new SwapImages(), 0, 10);
        // OK, Cancel, Escape and the title-bar close all end in dispose, and the timer ends with
        // the dialog.
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosed(WindowEvent evt) {
                timer.cancel();
            }
        });

        // From here on, a change to the delay or fade spinner restarts the timer.
        spinnersEnabled = true;

        pack();

        // Each text field's preferred size is pinned to the size pack just gave it. Later layouts
        // then keep these widths however long the text becomes.
        jTextFieldOutputPath.setPreferredSize(new Dimension(jTextFieldOutputPath.getSize()));
        jTextFieldPageTitle.setPreferredSize(new Dimension(jTextFieldPageTitle.getSize()));
        jTextFieldTextOnImages.setPreferredSize(new Dimension(jTextFieldTextOnImages.getSize()));
        jTextFieldURL.setPreferredSize(new Dimension(jTextFieldURL.getSize()));

        // The example text is set after the widths are pinned, so it does not affect them.
        jLabelEG.setText("E.g.: " + CALSALINToImageView.getMainWebsite());

        // The document listeners are added last, so only user edits and the reset and folder
        // actions feed the working data.
        AddListeners();
    }

    /**
     * Builds the layout. jPanelMain holds the settings column (jPanel8) in its centre and the
     * button row (jPanel2) at its south. jPanel8 places the page group (jPanel10: output folder,
     * title, header, footer) above the slideshow group (jPanel11: preview on the west, options on
     * the line end). Texts, fonts and icons come from the resource map, keyed by component name.
     */
    private void initComponents() {

        jPanelMain = new JPanel();
        jPanel8 = new JPanel();
        jPanel10 = new JPanel();
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        jPanel13 = new JPanel();
        jLabel7 = new JLabel();
        jButtonReset = new JButton();
        jTextFieldOutputPath = new JTextField();
        jButtonOutputFolder = new JButton();
        jPanel5 = new JPanel();
        jLabel1 = new JLabel();
        jPanel30 = new JPanel();
        jTextFieldPageTitle = new JTextField();
        jButtonResetPageTitle = new JButton();
        jPanel28 = new JPanel();
        jPanel31 = new JPanel();
        jLabel2 = new JLabel();
        jPanel32 = new JPanel();
        jButtonResetHeader = new JButton();
        jScrollPane1 = new JScrollPane();
        jTextAreaHeader = new JTextArea();
        jPanel29 = new JPanel();
        jPanel33 = new JPanel();
        jLabel16 = new JLabel();
        jScrollPane2 = new JScrollPane();
        jTextAreaFooter = new JTextArea();
        jPanel34 = new JPanel();
        jButtonResetFooter = new JButton();
        jPanel7 = new JPanel();
        jPanel11 = new JPanel();
        jPanelPreview = new JPanel();
        jPanel12 = new JPanel();
        jLabel4 = new JLabel();
        jPanel27 = new JPanel();
        jPanel14 = new JPanel();
        jPanel15 = new JPanel();
        jCheckBoxAutoplay = new JCheckBox();
        jSeparator1 = new JSeparator();
        jLabel5 = new JLabel();
        jSpinnerFade = new JSpinner();
        jLabel6 = new JLabel();
        jSeparator2 = new JSeparator();
        jLabel8 = new JLabel();
        jSpinnerDelay = new JSpinner();
        jLabel9 = new JLabel();
        jPanel16 = new JPanel();
        jLabel10 = new JLabel();
        jSpinnerBorderWidth = new JSpinner();
        jLabel11 = new JLabel();
        jSeparator4 = new JSeparator();
        jPanel17 = new JPanel();
        jPanel18 = new JPanel();
        jPanel20 = new JPanel();
        jLabel12 = new JLabel();
        jPanel19 = new JPanel();
        jPanel21 = new JPanel();
        jTextFieldTextOnImages = new JTextField();
        jButtonResetText = new JButton();
        jLabel13 = new JLabel();
        jPanel22 = new JPanel();
        jPanel23 = new JPanel();
        jPanel24 = new JPanel();
        jLabel14 = new JLabel();
        jPanel25 = new JPanel();
        jPanel26 = new JPanel();
        jTextFieldURL = new JTextField();
        jButtonResetURL = new JButton();
        jLabelEG = new JLabel();
        jPanel2 = new JPanel();
        jPanel9 = new JPanel();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jPanel6 = new JPanel();
        jButtonInformation = new JButton();

        // Closing from the title bar, or through the WINDOW_CLOSING event that Escape posts,
        // disposes the dialog. That fires windowClosed, which cancels the timer.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Resources come from the application's resource map for this class. The keys combine the
        // names set on each component with a property suffix.
        ResourceMap resourceMap = Application.getInstance(CALSALINToImage.class).getContext().getResourceMap(DHTMLSettingsDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setModal(true);
        setName("Form"); // NOI18N
        setResizable(false);

        jPanelMain.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));
        jPanelMain.setName("jPanelMain"); // NOI18N
        jPanelMain.setLayout(new BorderLayout(20, 0));

        jPanel8.setName("jPanel8"); // NOI18N
        jPanel8.setLayout(new BorderLayout(0, 10));

        jPanel10.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("jPanel10.border.title"))); // NOI18N
        jPanel10.setName("jPanel10"); // NOI18N
        jPanel10.setLayout(new BorderLayout());

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new BorderLayout(0, 10));

        jPanel3.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setLayout(new BoxLayout(jPanel3, BoxLayout.Y_AXIS));

        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setLayout(new BorderLayout(4, 0));

        jPanel13.setName("jPanel13"); // NOI18N
        jPanel13.setLayout(new BorderLayout(4, 0));

        jLabel7.setFont(resourceMap.getFont("jLabel7.font")); // NOI18N
        jLabel7.setText(resourceMap.getString("jLabel7.text")); // NOI18N
        jLabel7.setName("jLabel7"); // NOI18N
        jPanel13.add(jLabel7, BorderLayout.CENTER);

        jButtonReset.setIcon(resourceMap.getIcon("jButtonReset.icon")); // NOI18N
        jButtonReset.setToolTipText(resourceMap.getString("jButtonReset.toolTipText")); // NOI18N
        jButtonReset.setFocusPainted(false);
        jButtonReset.setMargin(new Insets(0, 2, 0, 2));
        jButtonReset.setName("jButtonReset"); // NOI18N
        // Clearing the output path asks for confirmation first; see jButtonResetResetOutputPath.
        jButtonReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonResetResetOutputPath(evt);
            }
        });
        jPanel13.add(jButtonReset, BorderLayout.EAST);

        jPanel4.add(jPanel13, BorderLayout.WEST);

        // The path field is read-only for the user. The folder chooser and the clear button are
        // the actions that change it, and both also keep its tooltip and the clear button's
        // enabled state in step.
        jTextFieldOutputPath.setEditable(false);
        jTextFieldOutputPath.setName("jTextFieldOutputPath"); // NOI18N
        jPanel4.add(jTextFieldOutputPath, BorderLayout.CENTER);

        jButtonOutputFolder.setIcon(resourceMap.getIcon("jButtonOutputFolder.icon")); // NOI18N
        jButtonOutputFolder.setToolTipText(resourceMap.getString("jButtonOutputFolder.toolTipText")); // NOI18N
        jButtonOutputFolder.setFocusPainted(false);
        jButtonOutputFolder.setMargin(new Insets(0, 2, 0, 2));
        jButtonOutputFolder.setName("jButtonOutputFolder"); // NOI18N
        jButtonOutputFolder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectOutputFolder(evt);
            }
        });
        jPanel4.add(jButtonOutputFolder, BorderLayout.EAST);

        jPanel3.add(jPanel4);

        // The page-title row: label on the west, field and reset button in the centre. The
        // constructor adds the background swatch on its east side.
        jPanel5.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jPanel5.setName("jPanel5"); // NOI18N
        jPanel5.setLayout(new BorderLayout(4, 0));

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        jPanel5.add(jLabel1, BorderLayout.WEST);

        jPanel30.setName("jPanel30"); // NOI18N
        jPanel30.setLayout(new BorderLayout(4, 0));

        jTextFieldPageTitle.setName("jTextFieldPageTitle"); // NOI18N
        jPanel30.add(jTextFieldPageTitle, BorderLayout.CENTER);

        jButtonResetPageTitle.setIcon(resourceMap.getIcon("jButtonResetPageTitle.icon")); // NOI18N
        jButtonResetPageTitle.setToolTipText(resourceMap.getString("jButtonResetPageTitle.toolTipText")); // NOI18N
        jButtonResetPageTitle.setFocusPainted(false);
        jButtonResetPageTitle.setMargin(new Insets(0, 2, 0, 2));
        jButtonResetPageTitle.setName("jButtonResetPageTitle"); // NOI18N
        jButtonResetPageTitle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonResetPageTitle(evt);
            }
        });
        jPanel30.add(jButtonResetPageTitle, BorderLayout.EAST);

        jPanel5.add(jPanel30, BorderLayout.CENTER);

        jPanel3.add(jPanel5);

        // The header row: label at top-left, reset button at top-right, and a five-row text area
        // between them. The footer row below uses the same arrangement.
        jPanel28.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jPanel28.setName("jPanel28"); // NOI18N
        jPanel28.setLayout(new BorderLayout(4, 0));

        jPanel31.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
        jPanel31.setName("jPanel31"); // NOI18N
        jPanel31.setLayout(new BorderLayout());

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        jPanel31.add(jLabel2, BorderLayout.NORTH);

        jPanel28.add(jPanel31, BorderLayout.WEST);

        jPanel32.setName("jPanel32"); // NOI18N
        jPanel32.setLayout(new BorderLayout());

        jButtonResetHeader.setIcon(resourceMap.getIcon("jButtonResetHeader.icon")); // NOI18N
        jButtonResetHeader.setToolTipText(resourceMap.getString("jButtonResetHeader.toolTipText")); // NOI18N
        jButtonResetHeader.setFocusPainted(false);
        jButtonResetHeader.setMargin(new Insets(0, 2, 0, 2));
        jButtonResetHeader.setName("jButtonResetHeader"); // NOI18N
        jButtonResetHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonResetHeader(evt);
            }
        });
        jPanel32.add(jButtonResetHeader, BorderLayout.NORTH);

        jPanel28.add(jPanel32, BorderLayout.LINE_END);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTextAreaHeader.setColumns(20);
        jTextAreaHeader.setRows(5);
        jTextAreaHeader.setName("jTextAreaHeader"); // NOI18N
        jScrollPane1.setViewportView(jTextAreaHeader);

        jPanel28.add(jScrollPane1, BorderLayout.CENTER);

        jPanel3.add(jPanel28);

        jPanel29.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jPanel29.setName("jPanel29"); // NOI18N
        jPanel29.setLayout(new BorderLayout(4, 0));

        jPanel33.setBorder(BorderFactory.createEmptyBorder(4, 5, 0, 0));
        jPanel33.setName("jPanel33"); // NOI18N
        jPanel33.setLayout(new BorderLayout());

        jLabel16.setText(resourceMap.getString("jLabel16.text")); // NOI18N
        jLabel16.setName("jLabel16"); // NOI18N
        jPanel33.add(jLabel16, BorderLayout.NORTH);

        jPanel29.add(jPanel33, BorderLayout.WEST);

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        jTextAreaFooter.setColumns(20);
        jTextAreaFooter.setRows(5);
        jTextAreaFooter.setName("jTextAreaFooter"); // NOI18N
        jScrollPane2.setViewportView(jTextAreaFooter);

        jPanel29.add(jScrollPane2, BorderLayout.CENTER);

        jPanel34.setName("jPanel34"); // NOI18N
        jPanel34.setLayout(new BorderLayout());

        jButtonResetFooter.setIcon(resourceMap.getIcon("jButtonResetFooter.icon")); // NOI18N
        jButtonResetFooter.setToolTipText(resourceMap.getString("jButtonResetFooter.toolTipText")); // NOI18N
        jButtonResetFooter.setFocusPainted(false);
        jButtonResetFooter.setMargin(new Insets(0, 2, 0, 2));
        jButtonResetFooter.setName("jButtonResetFooter"); // NOI18N
        jButtonResetFooter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonResetFooter(evt);
            }
        });
        jPanel34.add(jButtonResetFooter, BorderLayout.NORTH);

        jPanel29.add(jPanel34, BorderLayout.LINE_END);

        jPanel3.add(jPanel29);

        jPanel1.add(jPanel3, BorderLayout.NORTH);

        jPanel7.setName("jPanel7"); // NOI18N
        jPanel7.setLayout(new BorderLayout());
        jPanel1.add(jPanel7, BorderLayout.CENTER);

        jPanel10.add(jPanel1, BorderLayout.SOUTH);

        jPanel8.add(jPanel10, BorderLayout.NORTH);

        jPanel11.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("jPanel11.border.title"))); // NOI18N
        jPanel11.setName("jPanel11"); // NOI18N
        jPanel11.setLayout(new BorderLayout());

        // Holds the animated preview, which the constructor adds at the centre, with jLabel4
        // underneath.
        jPanelPreview.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        jPanelPreview.setName("jPanelPreview"); // NOI18N
        jPanelPreview.setLayout(new BorderLayout(0, 4));

        jPanel12.setName("jPanel12"); // NOI18N
        jPanel12.setLayout(new BorderLayout());

        jLabel4.setFont(resourceMap.getFont("jLabel4.font")); // NOI18N
        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N
        jPanel12.add(jLabel4, BorderLayout.CENTER);

        jPanelPreview.add(jPanel12, BorderLayout.SOUTH);

        jPanel11.add(jPanelPreview, BorderLayout.WEST);

        jPanel27.setName("jPanel27"); // NOI18N
        jPanel27.setLayout(new BorderLayout());

        jPanel14.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        jPanel14.setName("jPanel14"); // NOI18N
        jPanel14.setLayout(new GridBagLayout());

        jPanel15.setName("jPanel15"); // NOI18N
        jPanel15.setLayout(new GridBagLayout());

        jCheckBoxAutoplay.setText(resourceMap.getString("jCheckBoxAutoplay.text")); // NOI18N
        jCheckBoxAutoplay.setFocusPainted(false);
        jCheckBoxAutoplay.setMargin(new Insets(2, 0, 2, 2));
        jCheckBoxAutoplay.setName("jCheckBoxAutoplay"); // NOI18N
        jCheckBoxAutoplay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SwitchAutoPlay(evt);
            }
        });
        // Cells in jPanel15 follow gridx, not the order of the add calls: autoplay checkbox 0,
        // separator 1, jLabel8 2, delay spinner 3, jLabel6 4, separator 5, jLabel5 6, fade spinner
        // 7, jLabel9 8.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        jPanel15.add(jCheckBoxAutoplay, gridBagConstraints);

        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        jSeparator1.setName("jSeparator1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(0, 4, 0, 8);
        jPanel15.add(jSeparator1, gridBagConstraints);

        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        jPanel15.add(jLabel5, gridBagConstraints);

        // The fade spinner starts at 1000 and allows 0 to 10000 in steps of 1.
        // setProfileDatasToControls replaces the start value with the stored one.
        jSpinnerFade.setModel(new SpinnerNumberModel(1000, 0, 10000, 1));
        jSpinnerFade.setName("jSpinnerFade"); // NOI18N
        jSpinnerFade.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                ChangeFadeDuration(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 4);
        jPanel15.add(jSpinnerFade, gridBagConstraints);

        jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        jPanel15.add(jLabel6, gridBagConstraints);

        jSeparator2.setOrientation(SwingConstants.VERTICAL);
        jSeparator2.setName("jSeparator2"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(0, 10, 0, 6);
        jPanel15.add(jSeparator2, gridBagConstraints);

        jLabel8.setText(resourceMap.getString("jLabel8.text")); // NOI18N
        jLabel8.setName("jLabel8"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        jPanel15.add(jLabel8, gridBagConstraints);

        // The delay spinner starts at 2500 with the same 0 to 10000 range. It is also overwritten
        // from the stored profile.
        jSpinnerDelay.setModel(new SpinnerNumberModel(2500, 0, 10000, 1));
        jSpinnerDelay.setName("jSpinnerDelay"); // NOI18N
        jSpinnerDelay.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                ChangeDelayTime(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 4);
        jPanel15.add(jSpinnerDelay, gridBagConstraints);

        jLabel9.setText(resourceMap.getString("jLabel9.text")); // NOI18N
        jLabel9.setName("jLabel9"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        jPanel15.add(jLabel9, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        jPanel14.add(jPanel15, gridBagConstraints);

        jPanel16.setName("jPanel16"); // NOI18N
        jPanel16.setLayout(new GridBagLayout());

        jLabel10.setText(resourceMap.getString("jLabel10.text")); // NOI18N
        jLabel10.setName("jLabel10"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        jPanel16.add(jLabel10, gridBagConstraints);

        // The border-width spinner starts at 1 and allows 0 to 10.
        jSpinnerBorderWidth.setModel(new SpinnerNumberModel(1, 0, 10, 1));
        jSpinnerBorderWidth.setName("jSpinnerBorderWidth"); // NOI18N
        jSpinnerBorderWidth.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                ChangeBorderWidth(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 4);
        jPanel16.add(jSpinnerBorderWidth, gridBagConstraints);

        jLabel11.setText(resourceMap.getString("jLabel11.text")); // NOI18N
        jLabel11.setName("jLabel11"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        jPanel16.add(jLabel11, gridBagConstraints);

        // Row 1 of jPanel14 holds the border-width controls, anchored west. The constructor adds
        // the border swatch into the same row at column 3.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        jPanel14.add(jPanel16, gridBagConstraints);

        jSeparator4.setName("jSeparator4"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(12, 0, 12, 0);
        // Row 2 is a full-width separator with 12 px above and below. Rows 3 and 4 hold the
        // caption-text row and the link row.
        jPanel14.add(jSeparator4, gridBagConstraints);

        jPanel17.setName("jPanel17"); // NOI18N
        jPanel17.setLayout(new BorderLayout());

        jPanel18.setName("jPanel18"); // NOI18N
        jPanel18.setLayout(new BorderLayout());

        jPanel20.setName("jPanel20"); // NOI18N
        jPanel20.setLayout(new GridBagLayout());

        jLabel12.setText(resourceMap.getString("jLabel12.text")); // NOI18N
        jLabel12.setName("jLabel12"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 4);
        jPanel20.add(jLabel12, gridBagConstraints);

        jPanel18.add(jPanel20, BorderLayout.NORTH);

        jPanel17.add(jPanel18, BorderLayout.WEST);

        jPanel19.setName("jPanel19"); // NOI18N
        jPanel19.setLayout(new BorderLayout(0, 4));

        jPanel21.setName("jPanel21"); // NOI18N
        jPanel21.setLayout(new BorderLayout(4, 0));

        jTextFieldTextOnImages.setName("jTextFieldTextOnImages"); // NOI18N
        jPanel21.add(jTextFieldTextOnImages, BorderLayout.CENTER);

        jButtonResetText.setIcon(resourceMap.getIcon("jButtonResetText.icon")); // NOI18N
        jButtonResetText.setToolTipText(resourceMap.getString("jButtonResetText.toolTipText")); // NOI18N
        jButtonResetText.setFocusPainted(false);
        jButtonResetText.setMargin(new Insets(0, 2, 0, 2));
        jButtonResetText.setName("jButtonResetText"); // NOI18N
        jButtonResetText.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ResetTextField(evt);
            }
        });
        jPanel21.add(jButtonResetText, BorderLayout.EAST);

        jPanel19.add(jPanel21, BorderLayout.NORTH);

        jLabel13.setFont(resourceMap.getFont("jLabel13.font")); // NOI18N
        jLabel13.setText(resourceMap.getString("jLabel13.text")); // NOI18N
        jLabel13.setName("jLabel13"); // NOI18N
        jPanel19.add(jLabel13, BorderLayout.CENTER);

        jPanel17.add(jPanel19, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel14.add(jPanel17, gridBagConstraints);

        jPanel22.setName("jPanel22"); // NOI18N
        jPanel22.setLayout(new BorderLayout());

        jPanel23.setName("jPanel23"); // NOI18N
        jPanel23.setLayout(new BorderLayout());

        jPanel24.setName("jPanel24"); // NOI18N
        jPanel24.setLayout(new GridBagLayout());

        jLabel14.setText(resourceMap.getString("jLabel14.text")); // NOI18N
        jLabel14.setName("jLabel14"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 4);
        jPanel24.add(jLabel14, gridBagConstraints);

        jPanel23.add(jPanel24, BorderLayout.NORTH);

        jPanel22.add(jPanel23, BorderLayout.WEST);

        jPanel25.setName("jPanel25"); // NOI18N
        jPanel25.setLayout(new BorderLayout(0, 4));

        jPanel26.setName("jPanel26"); // NOI18N
        jPanel26.setLayout(new BorderLayout(4, 0));

        jTextFieldURL.setName("jTextFieldURL"); // NOI18N
        jPanel26.add(jTextFieldURL, BorderLayout.CENTER);

        jButtonResetURL.setIcon(resourceMap.getIcon("jButtonResetURL.icon")); // NOI18N
        jButtonResetURL.setToolTipText(resourceMap.getString("jButtonResetURL.toolTipText")); // NOI18N
        jButtonResetURL.setFocusPainted(false);
        jButtonResetURL.setMargin(new Insets(0, 2, 0, 2));
        jButtonResetURL.setName("jButtonResetURL"); // NOI18N
        jButtonResetURL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonResetURL(evt);
            }
        });
        jPanel26.add(jButtonResetURL, BorderLayout.EAST);

        jPanel25.add(jPanel26, BorderLayout.NORTH);

        jLabelEG.setFont(resourceMap.getFont("jLabelEG.font")); // NOI18N
        jLabelEG.setText(resourceMap.getString("jLabelEG.text")); // NOI18N
        jLabelEG.setName("jLabelEG"); // NOI18N
        jPanel25.add(jLabelEG, BorderLayout.CENTER);
        jLabelEG.getAccessibleContext().setAccessibleName(resourceMap.getString("jLabel15.AccessibleContext.accessibleName")); // NOI18N

        jPanel22.add(jPanel25, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        jPanel14.add(jPanel22, gridBagConstraints);

        jPanel27.add(jPanel14, BorderLayout.NORTH);

        jPanel11.add(jPanel27, BorderLayout.LINE_END);

        jPanel8.add(jPanel11, BorderLayout.CENTER);

        jPanelMain.add(jPanel8, BorderLayout.CENTER);

        jPanel2.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));

        // The OK and Cancel group has a 200 px left gap and the information button a 100 px gap.
        // These gaps set the horizontal placement inside the centred flow row.
        jPanel9.setBorder(BorderFactory.createEmptyBorder(0, 200, 0, 0));
        jPanel9.setName("jPanel9"); // NOI18N
        jPanel9.setLayout(new GridBagLayout());

        jButtonOK.setIcon(resourceMap.getIcon("jButtonOK.icon")); // NOI18N
        jButtonOK.setText(resourceMap.getString("jButtonOK.text")); // NOI18N
        jButtonOK.setFocusPainted(false);
        jButtonOK.setName("jButtonOK"); // NOI18N
        jButtonOK.setPreferredSize(new Dimension(100, 24));
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OK(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        jPanel9.add(jButtonOK, gridBagConstraints);

        jButtonCancel.setIcon(resourceMap.getIcon("jButtonCancel.icon")); // NOI18N
        jButtonCancel.setText(resourceMap.getString("jButtonCancel.text")); // NOI18N
        jButtonCancel.setFocusPainted(false);
        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.setPreferredSize(new Dimension(100, 24));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Cancel(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        jPanel9.add(jButtonCancel, gridBagConstraints);

        jPanel2.add(jPanel9);

        jPanel6.setBorder(BorderFactory.createEmptyBorder(0, 100, 0, 0));
        jPanel6.setName("jPanel6"); // NOI18N
        jPanel6.setLayout(new BorderLayout());

        jButtonInformation.setIcon(resourceMap.getIcon("jButtonInformation.icon")); // NOI18N
        jButtonInformation.setText(resourceMap.getString("jButtonInformation.text")); // NOI18N
        jButtonInformation.setFocusPainted(false);
        jButtonInformation.setMargin(new Insets(2, 2, 2, 2));
        jButtonInformation.setName("jButtonInformation"); // NOI18N
        jButtonInformation.setPreferredSize(new Dimension(100, 24));
        jButtonInformation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ShowInformation(evt);
            }
        });
        jPanel6.add(jButtonInformation, BorderLayout.CENTER);

        jPanel2.add(jPanel6);

        jPanelMain.add(jPanel2, BorderLayout.SOUTH);

        getContentPane().add(jPanelMain, BorderLayout.CENTER);

        pack();
    }

    /**
     * Each editable text control gets a listener that copies its whole text into the working data
     * on every insert, remove or attribute change. The data therefore always matches the fields,
     * and OK or the preview need no separate save step.
     */
    private void AddListeners() {

        jTextFieldOutputPath.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {

            public void changedUpdate(DocumentEvent documentEvent) {
                Change();
            }

            public void insertUpdate(DocumentEvent documentEvent) {
                Change();
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                Change();
            }

            private void Change() {
                outputProfileDatas.setDHTMLPath(jTextFieldOutputPath.getText());
                // An empty path disables the clear button. A replacing setText reaches this
                // listener as a remove followed by an insert, so it can run twice; the last call
                // leaves the button matching the final text.
                if (outputProfileDatas.getDHTMLPath().equals("")) {
                    jButtonReset.setEnabled(false);
                } else {
                    jButtonReset.setEnabled(true);
                }
            }
        });

        jTextFieldPageTitle.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {

            public void changedUpdate(DocumentEvent documentEvent) {
                Change();
            }

            public void insertUpdate(DocumentEvent documentEvent) {
                Change();
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                Change();
            }

            private void Change() {
                outputProfileDatas.setDHTMLTitle(jTextFieldPageTitle.getText());
            }
        });

        jTextAreaHeader.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {

            public void changedUpdate(DocumentEvent documentEvent) {
                Change();
            }

            public void insertUpdate(DocumentEvent documentEvent) {
                Change();
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                Change();
            }

            private void Change() {
                outputProfileDatas.setDHTMLHeader(jTextAreaHeader.getText());
            }
        });

        jTextAreaFooter.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {

            public void changedUpdate(DocumentEvent documentEvent) {
                Change();
            }

            public void insertUpdate(DocumentEvent documentEvent) {
                Change();
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                Change();
            }

            private void Change() {
                outputProfileDatas.setDHTMLFooter(jTextAreaFooter.getText());
            }
        });

        jTextFieldTextOnImages.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {

            public void changedUpdate(DocumentEvent documentEvent) {
                Change();
            }

            public void insertUpdate(DocumentEvent documentEvent) {
                Change();
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                Change();
            }

            private void Change() {
                outputProfileDatas.setDHTMLText(jTextFieldTextOnImages.getText());
            }
        });

        jTextFieldURL.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {

            public void changedUpdate(DocumentEvent documentEvent) {
                Change();
            }

            public void insertUpdate(DocumentEvent documentEvent) {
                Change();
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                Change();
            }

            private void Change() {
                outputProfileDatas.setDHTMLLink(jTextFieldURL.getText());
            }
        });
    }

    /**
     * Populate the visual elements with property data
     */
    private void setProfileDatasToControls() {

        // getDHTMLPath is compared with equals, so it is expected to be non-null. The empty string
        // means no folder is chosen, which disables the clear button and removes the tooltip.
        jTextFieldOutputPath.setText(outputProfileDatas.getDHTMLPath());
        if (!outputProfileDatas.getDHTMLPath().equals("")) {
            jButtonReset.setEnabled(true);
            jTextFieldOutputPath.setToolTipText(outputProfileDatas.getDHTMLPath());
        } else {
            jButtonReset.setEnabled(false);
            jTextFieldOutputPath.setToolTipText(null);
        }
        jTextFieldPageTitle.setText(outputProfileDatas.getDHTMLTitle());
        jTextAreaHeader.setText(outputProfileDatas.getDHTMLHeader());
        jTextAreaFooter.setText(outputProfileDatas.getDHTMLFooter());

        // While spinnersEnabled is false, the fade and delay listeners ignore these values.
        // ChangeBorderWidth is not guarded, so it simply writes the same width back.
        jCheckBoxAutoplay.setSelected(outputProfileDatas.getDHTMLAutoplay());
        jSpinnerDelay.setValue(outputProfileDatas.getDHTMLDelay());
        jSpinnerFade.setValue(outputProfileDatas.getDHTMLFade());
        jSpinnerBorderWidth.setValue(outputProfileDatas.getDHTMLBorderWidth());
        jTextFieldTextOnImages.setText(outputProfileDatas.getDHTMLText());
        jTextFieldURL.setText(outputProfileDatas.getDHTMLLink());
    }

    /**
     * Parses "r, g, b" text into a Color. null gives null. Anything that is not exactly three
     * comma-separated integers from 0 to 255 gives white: "12, 200, 7" yields (12, 200, 7), while
     * "12, 200" (two parts), "300, 0, 0" (out of range) and "a, b, c" (unparseable) all yield
     * (255, 255, 255).
     */
    private Color getColorValueAsColor(String value) {

        int rColor = 255, gColor = 255, bColor = 255;

        if (value != null) {

            // String.split drops trailing empty parts, so "1,2,3," still counts as three values.
            String[] rgbValues = value.split(",");
            Boolean error = false;

            if (rgbValues.length != 3) {
                error = true;
            } else {
                try {
                    // trim accepts the space after each comma that getColorValueAsString writes.
                    rColor = Integer.valueOf(rgbValues[0].trim()).intValue();
                    gColor = Integer.valueOf(rgbValues[1].trim()).intValue();
                    bColor = Integer.valueOf(rgbValues[2].trim()).intValue();
                } catch (NumberFormatException numEx) {
                    error = true;
                }
                // The range check runs only after all three numbers have parsed.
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

            // Any error resets all three channels, so a partly valid value never mixes parsed and
            // default numbers.
            if (error) {
                rColor = 255;
                gColor = 255;
                bColor = 255;
            }

            return new Color(rColor, gColor, bColor);

        } else {
            return null;
        }
    }

    /**
     * Writes the same "r, g, b" form that the parser reads; for example, Color(0, 128, 255)
     * becomes "0, 128, 255". Alpha is not written.
     */
    private String getColorValueAsString(Color colorValue) {
        return Integer.toString(colorValue.getRed()) + ", " + Integer.toString(colorValue.getGreen()) + ", " + Integer.toString(colorValue.getBlue());
    }

    /**
     * Each channel getter returns that channel of the given Color. They are used to build colours
     * in the constructor and hex digits in the sample page.
     */
    private int getRedColorValue(Color color) {
        return color.getRed();
    }

    private int getGreenColorValue(Color color) {
        return color.getGreen();
    }

    private int getBlueColorValue(Color color) {
        return color.getBlue();
    }

    /**
     * Closes without calling setVector, so the edits in the working data never reach the panel.
     * dispose fires windowClosed, which cancels the timer.
     */
    private void Cancel(ActionEvent evt) {
        dispose();
    }

    /**
     * Every control has already written into outputProfileDatas through its listener. OK only
     * hands that data to the panel with setVector, passing true, and then closes.
     */
    private void OK(ActionEvent evt) {

        outputProfilePanel.setVector(outputProfileDatas.getData(), true);
        dispose();

    }

    /**
     * Asks in a yes/no pane owned by the main frame. Only YES clears the field, the tooltip and
     * the stored path, and disables the button. If the pane's value is null, unboxing it throws a
     * NullPointerException, which is caught, so the path stays as it was.
     */
    private void jButtonResetResetOutputPath(ActionEvent evt) {

        JFadeOptionPane op = new JFadeOptionPane(parent.getFrame(), "Clearing the output path", new Object[]{"Are you sure you want to clear the output path?"}, JOptionPane.YES_NO_OPTION, null);

        try {
            if (((Integer) op.getValue()).intValue() == JOptionPane.YES_OPTION) {
                jTextFieldOutputPath.setText(null);
                jTextFieldOutputPath.setToolTipText(null);
                outputProfileDatas.setDHTMLPath("");
                jButtonReset.setEnabled(false);
            }
        } catch (NullPointerException nullEx) {
        }
    }

    /**
     * The chooser starts in the shared work directory when no path is set, and otherwise in the
     * current path. It allows one directory at a time and offers no all-files filter.
     */
    private void jButtonSelectOutputFolder(ActionEvent evt) {

        JFadeFileChooser outputSelectFolderDialog = new com.calsalin.pdftoimage.resources.JFadeFileChooser();

        if (outputProfileDatas.getDHTMLPath().equals("")) {
            outputSelectFolderDialog.setCurrentDirectory(new java.io.File(CALSALINToImageView.getWorkDir()));
        } else {
            outputSelectFolderDialog.setCurrentDirectory(new java.io.File(outputProfileDatas.getDHTMLPath()));
        }

        outputSelectFolderDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        outputSelectFolderDialog.setDialogTitle("Select output folder for DHTML image slideshow");
        outputSelectFolderDialog.setMultiSelectionEnabled(false);
        outputSelectFolderDialog.setAcceptAllFileFilterUsed(false);
        outputSelectFolderDialog.setApproveButtonText("Select");

        int folderValue = outputSelectFolderDialog.showOpenDialog(parent.getFrame());
        if (folderValue == JFileChooser.APPROVE_OPTION) {

            // The chosen folder is kept only if IsRealCanWriteFolder accepts it. Otherwise an
            // error pane is shown and the stored path stays unchanged.
            IsRealCanWriteFolder check = new IsRealCanWriteFolder(outputSelectFolderDialog.getSelectedFile());
            if (check.IsRealCanWriteFolder()) {

                // This also moves the application-wide work directory to the chosen folder through
                // the static setWorkDir, so the next chooser that starts from getWorkDir opens
                // here.
                CALSALINToImageView.setWorkDir(outputSelectFolderDialog.getSelectedFile().toString());
                String outputDirectoryName = outputSelectFolderDialog.getSelectedFile().getPath();

                // The data is set before the field, and the field's document listener then writes
                // the same path again.
                outputProfileDatas.setDHTMLPath(outputDirectoryName);
                jTextFieldOutputPath.setText(outputProfileDatas.getDHTMLPath());
                jTextFieldOutputPath.setToolTipText(outputProfileDatas.getDHTMLPath());
                jButtonReset.setEnabled(true);

            } else {
                new JFadeOptionPane(parent.getFrame(), "Write error", new Object[]{"The selected folder can't write!"}, JOptionPane.DEFAULT_OPTION, "err");
            }
        }
    }

    /**
     * setText(null) empties the field, and its document listener then stores the empty string in
     * the working data. This reset and the URL, title, header and footer resets below all reach
     * outputProfileDatas only through those listeners.
     */
    private void ResetTextField(ActionEvent evt) {
        jTextFieldTextOnImages.setText(null);
    }

    private void jButtonResetURL(ActionEvent evt) {
        jTextFieldURL.setText(null);
    }

    private void jButtonResetPageTitle(ActionEvent evt) {
        jTextFieldPageTitle.setText(null);
    }

    private void jButtonResetHeader(ActionEvent evt) {
        jTextAreaHeader.setText(null);
    }

    private void jButtonResetFooter(ActionEvent evt) {
        jTextAreaFooter.setText(null);
    }

    /**
     * Builds the help text as HTML, using div blocks for spacing and br for line breaks. It is
     * shown in an information pane with its own icon, and nothing in the dialog changes.
     */
    private void ShowInformation(ActionEvent evt) {

        String message = "<html>";

        message = message + "<div>";
        message = message + "Do you want to display images on the web from your PDF(s) as an automatic slideshow that can also be<br />";
        message = message + "explicitly played or paused by the user?";
        message = message + "</div>";

        message = message + "<div style=\"margin-top:10px;\">";
        message = message + "<b>" + CALSALINToImageView.getProductName() + "</b> rotates and displays an image by fading it into view over the previous<br />";
        message = message + "one, with navigation controls that pop up when the mouse rolls over the image gallery, also you can seat your<br />";
        message = message + "personal or business website's link on these images.";
        message = message + "</div>";

        message = message + "<div style=\"margin-top:10px;\">";
        message = message + "To public the DHTML image gallery, after the conversion process you need to upload by hand to a webserver<br />";
        message = message + "all files recursively within your selected output folder (e.g. images, js, pages folders and index.html).";
        message = message + "</div>";

        message = message + "<div style=\"margin-top:4px;\">";
        message = message + "Also the DHTML image slideshow can work stand alone launching it directly on your computer (double-click on index.html)<br />";
        message = message + "within a web browser.";
        message = message + "</div>";

        message = message + "<div style=\"margin-top:10px;\">";
        message = message + "Please note the images within the slideshow should all be the same size for best results.<br />";
        message = message + "If you need, use <i><b>Resize image</b></i> function for this.<br /><br /></div>";

        message = message + "</html>";

        new JFadeOptionPane(parent.getFrame(), "About DHTML image slideshow", new Object[]{message}, JOptionPane.DEFAULT_OPTION, "info", "images/icon_dhtml.png");
    }

    /**
     * Stored only for the generated page's autoplay entry; the preview animation in the dialog
     * runs whatever this flag is.
     */
    private void SwitchAutoPlay(ActionEvent evt) {
        outputProfileDatas.setDHTMLAutoplay(jCheckBoxAutoplay.isSelected());
    }

    /**
     * The spinner value is turned into text and parsed back as an int before being stored.
     */
    private void ChangeBorderWidth(ChangeEvent evt) {
        outputProfileDatas.setDHTMLBorderWidth(Integer.valueOf(jSpinnerBorderWidth.getModel().getValue().toString()).intValue());
    }

    /**
     * Stores the new fade and restarts the preview on a new timer. counter and both phases are not
     * reset, so the animation continues from where it was under the new fade.
     */
    private void ChangeFadeDuration(ChangeEvent evt) {
        if (spinnersEnabled) {
            outputProfileDatas.setDHTMLFade(Integer.valueOf(jSpinnerFade.getModel().getValue().toString()).intValue());
            timer.cancel();
            timer = new java.util.Timer();
            timer.scheduleAtFixedRate(new SwapImages(), 0, 10);
        }
    }

    /**
     * Same restart for the delay. If the delay drops below the time already held, for example from
     * 2500 to 1000 with counter at 1800, the next tick reaches 1810 and starts the fade at once.
     */
    private void ChangeDelayTime(ChangeEvent evt) {
        if (spinnersEnabled) {
            outputProfileDatas.setDHTMLDelay(Integer.valueOf(jSpinnerDelay.getModel().getValue().toString()).intValue());
            timer.cancel();
            timer = new java.util.Timer();
            timer.scheduleAtFixedRate(new SwapImages(), 0, 10);
        }
    }

    /**
     * Builds a sample slideshow under user.dir/Temp/dhtml. It copies bundled navigation images,
     * scripts and five sample pages into images, js and pages folders, writes index.html from the
     * fixed lines and the working data, then asks the browser launcher to open it. Every path is
     * registered for deletion when the JVM exits.
     */
    private void LaunchBrowserWithBuiltInElements() {

        // Moves focus to the background swatch, away from any text field being edited.
        backgroundColorButton.grabFocus();

        String appDir = System.getProperty("user.dir");
        String fileSep = System.getProperty("file.separator");
        String dhtmlBaseDir = appDir + fileSep + "Temp" + fileSep + "dhtml" + fileSep;

        // deleteOnExit deletes paths in reverse order of registration, and a directory can be
        // deleted only once it is empty. The base folder is registered first, then each subfolder,
        // then the files, so the files go before their folders. The Temp folder itself is not
        // registered.
        File f = new File(dhtmlBaseDir);
        f.deleteOnExit();

        f = new File(dhtmlBaseDir + "images");
        // On the first call, mkdirs also creates Temp and the base folder. Folders that already
        // exist are reused.
        if (!f.exists()) {
            f.mkdirs();
        }
        f.deleteOnExit();

        f = new File(dhtmlBaseDir + "js");
        if (!f.exists()) {
            f.mkdirs();
        }
        f.deleteOnExit();

        f = new File(dhtmlBaseDir + "pages");
        if (!f.exists()) {
            f.mkdirs();
        }
        f.deleteOnExit();

        // Files go to the relative paths the page uses: images/ for the navigation buttons, js/
        // for the scripts, pages/ for the slides. Each target file is passed, with its bundled
        // resource path, to CopyStreamFromResourceToFile.
        f = new File(dhtmlBaseDir + "images" + fileSep + "left.png");
        CopyStreamFromResourceToFile copyFromStream = new CopyStreamFromResourceToFile("dhtml/images/left.png", f);
        f.deleteOnExit();

        f = new File(dhtmlBaseDir + "images" + fileSep + "pause.png");
        copyFromStream = new CopyStreamFromResourceToFile("dhtml/images/pause.png", f);
        f.deleteOnExit();

        f = new File(dhtmlBaseDir + "images" + fileSep + "play.png");
        copyFromStream = new CopyStreamFromResourceToFile("dhtml/images/play.png", f);
        f.deleteOnExit();

        f = new File(dhtmlBaseDir + "images" + fileSep + "right.png");
        copyFromStream = new CopyStreamFromResourceToFile("dhtml/images/right.png", f);
        f.deleteOnExit();

        f = new File(dhtmlBaseDir + "js" + fileSep + "jquery.js");
        copyFromStream = new CopyStreamFromResourceToFile("dhtml/js/jquery.js", f);
        f.deleteOnExit();

        f = new File(dhtmlBaseDir + "js" + fileSep + "simplegallery.js");
        copyFromStream = new CopyStreamFromResourceToFile("dhtml/js/simplegallery.js", f);
        f.deleteOnExit();

        f = new File(dhtmlBaseDir + "pages" + fileSep + "bmw1.jpg");
        copyFromStream = new CopyStreamFromResourceToFile("dhtml/pages/bmw1.jpg", f);
        f.deleteOnExit();

        f = new File(dhtmlBaseDir + "pages" + fileSep + "bmw2.jpg");
        copyFromStream = new CopyStreamFromResourceToFile("dhtml/pages/bmw2.jpg", f);
        f.deleteOnExit();

        f = new File(dhtmlBaseDir + "pages" + fileSep + "bmw3.jpg");
        copyFromStream = new CopyStreamFromResourceToFile("dhtml/pages/bmw3.jpg", f);
        f.deleteOnExit();

        f = new File(dhtmlBaseDir + "pages" + fileSep + "bmw4.jpg");
        copyFromStream = new CopyStreamFromResourceToFile("dhtml/pages/bmw4.jpg", f);
        f.deleteOnExit();

        f = new File(dhtmlBaseDir + "pages" + fileSep + "bmw5.jpg");
        copyFromStream = new CopyStreamFromResourceToFile("dhtml/pages/bmw5.jpg", f);
        f.deleteOnExit();

        String newline = "\n";

        // index.html is registered last, so it is deleted first at exit. The delete before writing
        // removes any copy left from an earlier click.
        f = new File(dhtmlBaseDir + "index.html");
        f.deleteOnExit();

        f.delete();
        try {

            // A UTF-8 writer, matching the charset declared in dhtmlIndexLine04.
            Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), Charset.forName("UTF-8")));

            writer.write(dhtmlIndexLine01 + newline);
            writer.write(dhtmlIndexLine02 + newline + newline);
            writer.write(dhtmlIndexLine03 + newline);
            // The title, header and footer are written verbatim, so markup typed into the header
            // or footer reaches the page as markup.
            writer.write("<title>" + outputProfileDatas.getDHTMLTitle() + "</title>" + newline);
            writer.write(dhtmlIndexLine04 + newline);
            writer.write(dhtmlIndexLine05 + newline);
            writer.write(dhtmlIndexLine06 + newline);
            writer.write(dhtmlIndexLine07 + newline);
            writer.write(dhtmlIndexLine08 + newline);
            writer.write(dhtmlIndexLine09 + newline);
            writer.write(dhtmlIndexLine10 + newline + newline);
            writer.write(dhtmlIndexLine11 + newline);
            writer.write(dhtmlIndexLine12 + newline);
            writer.write(dhtmlIndexLine13 + newline);
            writer.write(dhtmlIndexLine14 + newline);
            writer.write(dhtmlIndexLine15 + newline);
            writer.write(dhtmlIndexLine16 + newline);
            writer.write(dhtmlIndexLine17 + newline);
            writer.write(dhtmlIndexLine18 + newline);
            writer.write(dhtmlIndexLine19 + newline);
            writer.write(dhtmlIndexLine20 + newline);
            writer.write(dhtmlIndexLine21 + newline);
            writer.write(dhtmlIndexLine22 + newline + newline);
            writer.write(dhtmlIndexLine23 + newline);
            writer.write(dhtmlIndexLine24 + newline);
            writer.write(dhtmlIndexLine25 + newline);
            writer.write(dhtmlIndexLine26 + newline);
            writer.write(dhtmlIndexLine27 + newline);
            writer.write(dhtmlIndexLine28 + newline);
            writer.write(dhtmlIndexLine29 + newline);
            writer.write(dhtmlIndexLine30 + newline);
            writer.write(dhtmlIndexLine31 + newline);
            writer.write(dhtmlIndexLine32 + newline);
            writer.write(dhtmlIndexLine33 + newline);
            writer.write("\t\tdimensions:[600,383]," + newline);
            // There are five slide entries, one per copied sample page, in the order the files
            // were copied. Only the last one has no trailing comma, which keeps the array literal
            // valid.
            writer.write("\t\timagearray:[" + newline);
            // Every preview slide gets the same link and the same caption text, and the third
            // field is written empty. Both go into script strings, escaped as there.
            String link = ExecuteController.javaScriptString(outputProfileDatas.getDHTMLLink());
            String text = ExecuteController.javaScriptString(outputProfileDatas.getDHTMLText());
            writer.write("\t\t\t[\"pages/bmw1.jpg\",\"" + link + "\",\"\",\"" + text + "\"]," + newline);
            writer.write("\t\t\t[\"pages/bmw2.jpg\",\"" + link + "\",\"\",\"" + text + "\"]," + newline);
            writer.write("\t\t\t[\"pages/bmw3.jpg\",\"" + link + "\",\"\",\"" + text + "\"]," + newline);
            writer.write("\t\t\t[\"pages/bmw4.jpg\",\"" + link + "\",\"\",\"" + text + "\"]," + newline);
            writer.write("\t\t\t[\"pages/bmw5.jpg\",\"" + link + "\",\"\",\"" + text + "\"]" + newline);
            writer.write("\t\t]," + newline);
            // The autoplay flag is written as true or false, and the delay as a plain integer in
            // the same milliseconds the preview timer uses.
            writer.write("\t\tautoplay:[" + outputProfileDatas.getDHTMLAutoplay() + "," + outputProfileDatas.getDHTMLDelay() + ",1]," + newline);
            writer.write("\t\tpersist:false," + newline);
            // The fade is written in the same milliseconds as the spinner and the preview.
            writer.write("\t\tfadeduration:" + outputProfileDatas.getDHTMLFade() + "," + newline);
            writer.write(dhtmlIndexLine34 + newline);
            writer.write(dhtmlIndexLine35 + newline);
            writer.write(dhtmlIndexLine36 + newline);
            writer.write(dhtmlIndexLine37 + newline);
            writer.write(dhtmlIndexLine38 + newline);
            writer.write(dhtmlIndexLine39 + newline);
            writer.write(dhtmlIndexLine40 + newline + newline);

            // Each channel becomes two uppercase hex digits: OR-ing with 0x100 forces three digits
            // and substring(1) drops the leading 1. For example, 10 gives 0x10A, then "10a", then
            // "0A", and 255 gives "FF".
            String red = Integer.toHexString(0x100 | getRedColorValue(getColorValueAsColor(outputProfileDatas.getDHTMLColor()))).substring(1).toUpperCase();
            String green = Integer.toHexString(0x100 | getGreenColorValue(getColorValueAsColor(outputProfileDatas.getDHTMLColor()))).substring(1).toUpperCase();
            String blue = Integer.toHexString(0x100 | getBlueColorValue(getColorValueAsColor(outputProfileDatas.getDHTMLColor()))).substring(1).toUpperCase();

            // The background colour is set on the body and again on the gallery div below.
            writer.write("<body style=\"background:#" + red + green + blue + ";\">" + newline);
            writer.write(dhtmlIndexLine41 + newline);
            // The header sits inside the centred block above the gallery, and the footer below it.
            writer.write("\t" + outputProfileDatas.getDHTMLHeader() + newline);

            // The gallery div's opening tag is assembled in three writes. The first uses the page
            // colour. The channel variables are then reused for the border colour, so the border
            // write must come after this one.
            writer.write("\t<div style=\"position:relative;visibility:visible;background:none repeat scroll 0% 0% #" + red + green + blue);
            red = Integer.toHexString(0x100 | getRedColorValue(getColorValueAsColor(outputProfileDatas.getDHTMLBorderColor()))).substring(1).toUpperCase();
            green = Integer.toHexString(0x100 | getGreenColorValue(getColorValueAsColor(outputProfileDatas.getDHTMLBorderColor()))).substring(1).toUpperCase();
            blue = Integer.toHexString(0x100 | getBlueColorValue(getColorValueAsColor(outputProfileDatas.getDHTMLBorderColor()))).substring(1).toUpperCase();
            // A fixed 400 by 265 px box with overflow hidden; the border width comes from the
            // spinner, in pixels.
            writer.write(";overflow:hidden;width:400px;height:265px;border:solid " + outputProfileDatas.getDHTMLBorderWidth() + "px #" + red + green + blue);
            // This id is the one dhtmlIndexLine33 names as wrapperid.
            writer.write(";\" id=\"simplegallery1\">" + newline);
            writer.write(dhtmlIndexLine42 + newline);
            writer.write(dhtmlIndexLine43 + newline);
            writer.write(dhtmlIndexLine44 + newline);
            writer.write(dhtmlIndexLine45 + newline);
            writer.write(dhtmlIndexLine46 + newline);
            writer.write(dhtmlIndexLine47 + newline);
            writer.write(dhtmlIndexLine48 + newline);
            writer.write(dhtmlIndexLine49 + newline);
            writer.write(dhtmlIndexLine50 + newline);
            writer.write(dhtmlIndexLine51 + newline);
            writer.write(dhtmlIndexLine52 + newline);
            writer.write(dhtmlIndexLine53 + newline);
            writer.write(dhtmlIndexLine54 + newline);
            writer.write(dhtmlIndexLine55 + newline);
            writer.write(dhtmlIndexLine56 + newline);
            writer.write(dhtmlIndexLine57 + newline);
            writer.write(dhtmlIndexLine58 + newline);
            writer.write(dhtmlIndexLine59 + newline);

            writer.write("\t" + outputProfileDatas.getDHTMLFooter() + newline);

            // When getTrialVersion is true, a notice is written in the inverse of the background
            // colour, each channel taken as 255 minus its value. A background of (40, 100, 200)
            // gives text colour D79B37, and white gives 000000.
            if (CALSALINToImageView.getTrialVersion()) {

                red = Integer.toHexString(0x100 | (255 - getRedColorValue(getColorValueAsColor(outputProfileDatas.getDHTMLColor())))).substring(1).toUpperCase();
                green = Integer.toHexString(0x100 | (255 - getGreenColorValue(getColorValueAsColor(outputProfileDatas.getDHTMLColor())))).substring(1).toUpperCase();
                blue = Integer.toHexString(0x100 | (255 - getBlueColorValue(getColorValueAsColor(outputProfileDatas.getDHTMLColor())))).substring(1).toUpperCase();

                writer.write("\t<div style=\"padding:20px 0px 0px 0px;font:normal 10px Verdana;color:#" + red + green + blue + "\">" + newline);
                writer.write("\t\t<div>" + newline);
                writer.write(dhtmlIndexLine61 + newline);
                writer.write("\t\t</div>" + newline);
                writer.write("\t\t<div style=\"margin-top:4px;font:normal 10px Verdana;\">" + newline);
                writer.write(dhtmlIndexLine64 + newline);
                writer.write("\t\t</div>" + newline);
                writer.write("\t</div>" + newline);
            }

            writer.write(dhtmlIndexLine66 + newline);
            writer.write(dhtmlIndexLine67 + newline);
            writer.write(dhtmlIndexLine68 + newline);

            // Flushing and closing complete the file before the browser is asked to read it.
            writer.flush();
            writer.close();

        } catch (IOException ex) {
            // On a write failure, an error pane is shown and the method returns without opening a
            // browser.
            new JFadeOptionPane(parent.getFrame(), "Write error", new Object[]{"The preview can't write!"}, JOptionPane.DEFAULT_OPTION, "err");
            return;
        }

        // The browser is asked to open index.html only once it is written.
        BrowserLauncher brl = new BrowserLauncher();
        // f still points at index.html. The launcher gets its path and the main frame.
        brl.openLocalFile(f.toString(), parent.getFrame());
    }
}
