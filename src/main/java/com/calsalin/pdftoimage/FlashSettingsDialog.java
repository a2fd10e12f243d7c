/*
 * Edits the flip-book settings of an output profile in a modal dialog, and can show a sample book
 * in the browser. The constructor copies the profile panel's data into a private
 * OutputProfileDatas. It fills the controls from that copy, then attaches document listeners so
 * each edit writes back into the copy only. OK hands the copy's data to the panel through
 * setVector and disposes; Cancel disposes without touching the panel, and Esc posts a
 * window-closing event. Preview copies bundled sample files into a temp folder, writes an
 * index.html there from the static line constants plus the copy's title, color, header and footer,
 * and opens it.
 */
package com.calsalin.pdftoimage;

import com.calsalin.pdftoimage.resources.BrowserLauncher;
import com.calsalin.pdftoimage.resources.CopyStreamFromResourceToFile;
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
import java.awt.Graphics2D;
import java.awt.Insets;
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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The dialog keeps two views of the settings, the controls and the outputProfileDatas copy, which
 * listeners keep in step; the panel given to the constructor is written to only in OK.
 */
public class FlashSettingsDialog extends JFadeDialog
{
	// Reference to app's view to enable some relationship between the dialog
	// and the app
	private CALSALINToImageView parent;

	// Reference to parent's profile panel to enable edit of the contained
	// and displayed datas
	private OutputProfilePanel outputProfilePanel;

	// Dialog-scope copy of the profile panel's datas to enable simple
	// edit capabilities
	private OutputProfileDatas outputProfileDatas;

	// This object enables color chooser for pages background color
	// We do this by implementing our own JButton class with the
	// desired properties (icon with selected color and text)
	private JButtonColor backgroundColorButton;

	// This stores background color for Flash controller
	private Color backgroundColor;

	// Static lines written into the generated index.html

	public static final String flashIndexLine01 = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
	public static final String flashIndexLine02 = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\">";
	public static final String flashIndexLine03 = "<head>";
	public static final String flashIndexLine04 = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />";
	public static final String flashIndexLine05 = "<meta http-equiv=\"content-language\" content=\"en\" />";
	public static final String flashIndexLine06 = "<meta name=\"keywords\" content=\"FM PDF To Image Converter Pro, pdf to jpg, convert pdf to jpg, pdf to jpg converter, pdf to image converter\" />";
	public static final String flashIndexLine07 = "<meta name=\"description\" content=\"FM PDF To Image Converter Pro - Flash flip book demo\" />";
	public static final String flashIndexLine08 = "<meta name=\"robots\" content=\"index, follow, all\" />";
	public static final String flashIndexLine09 = "<meta name=\"revisit-after\" content=\"3 days\" />";
	/**
	 * Built once when the class loads, so the website value is taken at that moment and not on
	 * each preview.
	 */
	public static final String flashIndexLine10 = "<meta name=\"author\" content=\"Acme Labs, " + CALSALINToImageView.getMainWebsite() + "\" />";
	public static final String flashIndexLine11 = "<style type=\"text/css\">";
	/**
	 * Holds an embedded newline and tabs, so this one constant becomes two lines of CSS in the
	 * written file.
	 */
	public static final String flashIndexLine12 = "	* {margin:0;padding:0;border:none;}\n	#FlashPDFBook {text-align:center;}";
	public static final String flashIndexLine13 = "	#altmsg {position:absolute;background-color:#000000;padding:20px;opacity:0.6;filter:alpha(opacity=60);text-align:center;}\n	#altmsg:hover {opacity:0.8;filter:alpha(opacity=80);}\n	a.altlink:link {color:#FFFFFF;}\n	a.altlink:visited {color:#DDDDDD;}\n	a.altlink:hover{color:#FFFFFF;}";
	public static final String flashIndexLine14 = "</style>";
	public static final String flashIndexLine15 = "<script type=\"text/javascript\" src=\"swfobject.js\"></script>";
	public static final String flashIndexLine16 = "<script type=\"text/javascript\">";
	/**
	 * When written, the "AAAAAA" text in this line is replaced by the chosen background color as
	 * six upper-case hex digits; the size, file names and other values go out unchanged.
	 */
	public static final String flashIndexLine17 = "var flashvars={};var params={xmlFile:\"pages.xml\"};var attributes={bgcolor:\"#AAAAAA\"};swfobject.embedSWF(\"book.swf\",\"PDFFlashFlipBook\",\"1200\",\"460\",\"8.0.0\",flashvars,params,attributes);";
	public static final String flashIndexLine18 = "</script>";
	public static final String flashIndexLine19 = "</head>";
	/**
	 * Written between the user's header and footer, so those two texts sit above and below the
	 * embed container in the page body.
	 */
	public static final String flashIndexLine20 = "<div id=\"PDFFlashFlipBook\"><a class=\"altlink\" href=\"http://www.adobe.com/shockwave/download/download.cgi?P1_Prod_Version=ShockwaveFlash\"><div id=\"altmsg\">Download Adobe Flash Player.</div></a></div>";
	public static final String flashIndexLine21 = "			This Flash flip book has been created with <a href=\"" + CALSALINToImageView.getProductsWebsite() + "\" title=\"FM PDF To Image Converter Pro\" alt=\"FM PDF To Image Converter Pro\">FM PDF To Image Converter Pro</a>.";
	public static final String flashIndexLine22 = "		</div>";
	public static final String flashIndexLine23 = "		<div style=\"margin-top:4px;font:normal 10px Verdana;\">";
	public static final String flashIndexLine24 = "			<i>Please note this text is visible in</i> <b>" + CALSALINToImageView.getProductName() + "</b> <i>Demo version only!";
	public static final String flashIndexLine25 = "		</div>";
	public static final String flashIndexLine26 = "</html>";
	public static final String flashIndexLine27 = "</body>";

	/**
	 * A button whose icon is a small square filled with its current color; setColor rebuilds the
	 * icon so the swatch follows each new choice.
	 */
	private class JButtonColor extends JButton
	{
		/**
		 * Swatch color; change it through setColor so the icon is redrawn with it.
		 */
		Color color;
		/**
		 * Label text, applied to the button once in the constructor.
		 */
		String text;

		public JButtonColor(Color color, String text)
		{
			super();
			this.color = color;
			this.text = text;
			setText(text);
			// A 6-pixel gap between swatch and label, left alignment and a zero margin keep the
			// button compact beside the page-title field.
			setIconTextGap(6);
			setIcon(getButtonIcon());
			setFocusPainted(false);
			setHorizontalAlignment(SwingConstants.LEFT);
			setMargin(new Insets(0, 0, 0, 0));
		}

		public void setColor(Color color)
		{
			this.color = color;
			setIcon(getButtonIcon());
		}

		public Color getColor()
		{
			return this.color;
		}

		/**
		 * Paints a new 12 by 12 RGB image, filling the whole area with the current color, and
		 * wraps it in an icon; every call makes a fresh image.
		 */
		private ImageIcon getButtonIcon()
		{
			BufferedImage buffImg = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
			buffImg.createGraphics();
			Graphics2D g = (Graphics2D) buffImg.getGraphics();
			g.setColor(color);
			g.fillRect(0, 0, 12, 12);

			return new ImageIcon(buffImg);
		}
	}

	/**
	 * Creates new form FlashSettingsDialog
	 */
	public FlashSettingsDialog(CALSALINToImageView parent, OutputProfilePanel outputProfilePanel)
	{
		// Modal and owned by the app's frame, so the caller is blocked until the dialog closes.
		super(parent.getFrame(), true);

		this.parent = parent;
		this.outputProfilePanel = outputProfilePanel;

		// We operate with a dialog-scope copy of parent's profile panel datas
		// so we ignore any changes untill the dialog will be closed via OK buttone
		this.outputProfileDatas = new OutputProfileDatas(outputProfilePanel.getOutputProfileDatas().getData());

		// The copy must already exist here, because both the color button setup and
		// setProfileDatasToControls below read from it.
		initComponents();
		
		// A tab size of 1 keeps tab characters in the header and footer text from spreading wide
		// inside the text areas.
		jTextAreaHeader.setTabSize(1);
		jTextAreaFooter.setTabSize(1);

		// Apps icon
		ImageIcon frameIcon = new ImageIcon(getClass().getResource("resources/images/icon_application64.png"));
		((java.awt.Frame) getOwner()).setIconImage(frameIcon.getImage());

		// This enables the dialog to be closed via Esc key
		final JDialog frame = this;
		// Esc does not dispose the dialog directly. It posts a WINDOW_CLOSING event, so the same
		// close handling as the window's close box runs. Since data reaches the panel only in OK,
		// the edits are dropped as with Cancel.
		class ExitAction extends AbstractAction
		{
			public void actionPerformed(ActionEvent e)
			{
				WindowEvent windowClosingEvent = new WindowEvent(frame, WindowEvent.WINDOW_CLOSING);
				frame.getToolkit().getSystemEventQueue().postEvent(windowClosingEvent);
			}
		}
		Action exitAction = new ExitAction();
		// The WHEN_IN_FOCUSED_WINDOW binding lets Esc work while any child has focus; the
		// WHEN_FOCUSED binding covers the root pane itself holding focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
		getRootPane().getActionMap().put("exitAction", exitAction);
		getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
		getRootPane().getActionMap().put("exitAction", exitAction);
		getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
		getRootPane().getActionMap().put("exitAction", exitAction);
		getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
		getRootPane().getActionMap().put("exitAction", exitAction);


		// Create color chooser button for pages background color
		final JDialog owner = this;
		// The stored color is a "r, g, b" string; getColorValueAsColor parses it and falls back to
		// white for malformed or out-of-range text.
		this.backgroundColorButton = new JButtonColor(getColorValueAsColor(outputProfileDatas.getFlashColor()), "Background color");
		backgroundColorButton.setColor(getColorValueAsColor(outputProfileDatas.getFlashColor()));
		// backgroundColor is kept as its own Color so the chooser opens on the current value; a
		// stored "12, 34, 56" gives Color(12, 34, 56).
		this.backgroundColor = new Color(getRedColorValue(getColorValueAsColor(outputProfileDatas.getFlashColor())), getGreenColorValue(getColorValueAsColor(outputProfileDatas.getFlashColor())), getBlueColorValue(getColorValueAsColor(outputProfileDatas.getFlashColor())));
		// The tooltip shows the parsed channels, so a malformed stored value shows as 255 for each
		// channel.
		String toolTip = "<html>Select background color for Flash flip book.<br />";
		toolTip += "Current RGB values - ";

		toolTip += "<b>Red</b>: " + getColorValueAsColor(outputProfileDatas.getFlashColor()).getRed();

		toolTip += ", <b>Green</b>: " + getColorValueAsColor(outputProfileDatas.getFlashColor()).getGreen();

		toolTip += ", <b>Blue</b>: " + getColorValueAsColor(outputProfileDatas.getFlashColor()).getBlue();

		toolTip += "</html>";

		backgroundColorButton.setToolTipText(toolTip);

		backgroundColorButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				Color choosedBackgroundColor = null;
				// The chooser opens preselected on backgroundColor; a null result means no choice
				// was made, and nothing changes.
				JFadeColorChooser fch = new JFadeColorChooser(owner, "Choose a background color", backgroundColor);
				choosedBackgroundColor = fch.getColor();
				if (choosedBackgroundColor != null)
				{
					// The new color goes into the copy first as "r, g, b" text, so OK and the
					// preview both see it; the field, the swatch and the tooltip are then brought
					// in line with it.
					outputProfileDatas.setFlashColor(getColorValueAsString(choosedBackgroundColor));
					backgroundColor = choosedBackgroundColor;
					backgroundColorButton.setColor(backgroundColor);

					String toolTip = "<html>Select background color for Flash flip book.<br />";
					toolTip += "Current RGB values - ";

					toolTip += "<b>Red</b>: " + backgroundColor.getRed();

					toolTip += ", <b>Green</b>: " + backgroundColor.getGreen();

					toolTip += ", <b>Blue</b>: " + backgroundColor.getBlue();

					toolTip += "</html>";

					backgroundColorButton.setToolTipText(toolTip);
				}
			}
		});
		// Wraps the color button with a 10-pixel left gap and puts it on the east side of the
		// page-title row built in initComponents.
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		p.add(backgroundColorButton, BorderLayout.CENTER);
		jPanel5.add(p, BorderLayout.EAST);


		// The controls are filled before AddListeners runs, so this first round of setText calls
		// does not pass through the listeners.
		setProfileDatasToControls();

		// Packing here sizes the dialog for the filled-in texts, and gives the fields the real
		// sizes read just below.
		pack();

		// After pack the fields have their laid-out size. Fixing that as the preferred size stops
		// a long path or title from changing their preferred width on later layouts.
		jTextFieldOutputPath.setPreferredSize(new Dimension(jTextFieldOutputPath.getSize()));
		jTextFieldPageTitle.setPreferredSize(new Dimension(jTextFieldPageTitle.getSize()));

		// From here on, every edit in the four text controls is mirrored into outputProfileDatas.
		AddListeners();

	}

	/**
	 * This method is called from within the constructor to initialize the dialog.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        // Builds the fixed layout. A titled group holds the output-folder row, the title row, the
        // header and footer areas with their reset buttons, and the controls checkbox. Below it
        // are OK and Cancel, plus Preview and Information. All texts, icons and one font come from
        // the resource map.
        jPanelMain = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        jPanel10 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jPanel13 = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        jButtonReset = new javax.swing.JButton();
        jTextFieldOutputPath = new javax.swing.JTextField();
        jButtonOutputFolder = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel30 = new javax.swing.JPanel();
        jTextFieldPageTitle = new javax.swing.JTextField();
        jButtonResetPageTitle = new javax.swing.JButton();
        jPanel28 = new javax.swing.JPanel();
        jPanel31 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jPanel32 = new javax.swing.JPanel();
        jButtonResetHeader = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaHeader = new javax.swing.JTextArea();
        jPanel29 = new javax.swing.JPanel();
        jPanel33 = new javax.swing.JPanel();
        jLabel16 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextAreaFooter = new javax.swing.JTextArea();
        jPanel34 = new javax.swing.JPanel();
        jButtonResetFooter = new javax.swing.JButton();
        jPanel11 = new javax.swing.JPanel();
        jCheckBoxEnableControls = new javax.swing.JCheckBox();
        jPanel7 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        jButtonInformation = new javax.swing.JButton();
        jButtonPreview = new javax.swing.JButton();

        // Closing the window disposes the dialog; no close route other than OK passes the copy
        // back to the panel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Titles, label texts, tooltips, icons and the font are looked up by keys built from
        // component names in this class's resource map.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.calsalin.pdftoimage.CALSALINToImage.class).getContext().getResourceMap(FlashSettingsDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setModal(true);
        setName("Form"); // NOI18N
        setResizable(false);

        jPanelMain.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 20, 10, 20));
        jPanelMain.setName("jPanelMain"); // NOI18N
        jPanelMain.setLayout(new java.awt.BorderLayout(20, 0));

        jPanel8.setName("jPanel8"); // NOI18N
        jPanel8.setLayout(new java.awt.BorderLayout(0, 10));

        jPanel10.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel10.border.title"))); // NOI18N
        jPanel10.setName("jPanel10"); // NOI18N
        jPanel10.setLayout(new java.awt.BorderLayout());

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 4, 0, 4));
        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setLayout(new javax.swing.BoxLayout(jPanel3, javax.swing.BoxLayout.Y_AXIS));

        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setLayout(new java.awt.BorderLayout(4, 0));

        jPanel13.setName("jPanel13"); // NOI18N
        jPanel13.setLayout(new java.awt.BorderLayout(4, 0));

        jLabel7.setFont(resourceMap.getFont("jLabel7.font")); // NOI18N
        jLabel7.setText(resourceMap.getString("jLabel7.text")); // NOI18N
        jLabel7.setName("jLabel7"); // NOI18N
        jPanel13.add(jLabel7, java.awt.BorderLayout.CENTER);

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
        jPanel13.add(jButtonReset, java.awt.BorderLayout.EAST);

        jPanel4.add(jPanel13, java.awt.BorderLayout.WEST);

        // Read-only, so the path changes only through the folder chooser and the reset button.
        jTextFieldOutputPath.setEditable(false);
        jTextFieldOutputPath.setName("jTextFieldOutputPath"); // NOI18N
        jPanel4.add(jTextFieldOutputPath, java.awt.BorderLayout.CENTER);

        jButtonOutputFolder.setIcon(resourceMap.getIcon("jButtonOutputFolder.icon")); // NOI18N
        jButtonOutputFolder.setToolTipText(resourceMap.getString("jButtonOutputFolder.toolTipText")); // NOI18N
        jButtonOutputFolder.setFocusPainted(false);
        jButtonOutputFolder.setMargin(new java.awt.Insets(0, 2, 0, 2));
        jButtonOutputFolder.setName("jButtonOutputFolder"); // NOI18N
        jButtonOutputFolder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectOutputFolder(evt);
            }
        });
        jPanel4.add(jButtonOutputFolder, java.awt.BorderLayout.EAST);

        jPanel3.add(jPanel4);

        jPanel5.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jPanel5.setName("jPanel5"); // NOI18N
        jPanel5.setLayout(new java.awt.BorderLayout(4, 0));

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        jPanel5.add(jLabel1, java.awt.BorderLayout.WEST);

        jPanel30.setName("jPanel30"); // NOI18N
        jPanel30.setLayout(new java.awt.BorderLayout(4, 0));

        jTextFieldPageTitle.setName("jTextFieldPageTitle"); // NOI18N
        jPanel30.add(jTextFieldPageTitle, java.awt.BorderLayout.CENTER);

        jButtonResetPageTitle.setIcon(resourceMap.getIcon("jButtonResetPageTitle.icon")); // NOI18N
        jButtonResetPageTitle.setToolTipText(resourceMap.getString("jButtonResetPageTitle.toolTipText")); // NOI18N
        jButtonResetPageTitle.setFocusPainted(false);
        jButtonResetPageTitle.setMargin(new java.awt.Insets(0, 2, 0, 2));
        jButtonResetPageTitle.setName("jButtonResetPageTitle"); // NOI18N
        jButtonResetPageTitle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonResetPageTitle(evt);
            }
        });
        jPanel30.add(jButtonResetPageTitle, java.awt.BorderLayout.EAST);

        jPanel5.add(jPanel30, java.awt.BorderLayout.CENTER);

        jPanel3.add(jPanel5);

        jPanel28.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jPanel28.setName("jPanel28"); // NOI18N
        jPanel28.setLayout(new java.awt.BorderLayout(4, 0));

        jPanel31.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 0, 0, 0));
        jPanel31.setName("jPanel31"); // NOI18N
        jPanel31.setLayout(new java.awt.BorderLayout());

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        jPanel31.add(jLabel2, java.awt.BorderLayout.NORTH);

        jPanel28.add(jPanel31, java.awt.BorderLayout.WEST);

        jPanel32.setName("jPanel32"); // NOI18N
        jPanel32.setLayout(new java.awt.BorderLayout());

        jButtonResetHeader.setIcon(resourceMap.getIcon("jButtonResetHeader.icon")); // NOI18N
        jButtonResetHeader.setToolTipText(resourceMap.getString("jButtonResetHeader.toolTipText")); // NOI18N
        jButtonResetHeader.setFocusPainted(false);
        jButtonResetHeader.setMargin(new java.awt.Insets(0, 2, 0, 2));
        jButtonResetHeader.setName("jButtonResetHeader"); // NOI18N
        jButtonResetHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonResetHeader(evt);
            }
        });
        jPanel32.add(jButtonResetHeader, java.awt.BorderLayout.NORTH);

        jPanel28.add(jPanel32, java.awt.BorderLayout.LINE_END);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTextAreaHeader.setColumns(20);
        jTextAreaHeader.setRows(5);
        jTextAreaHeader.setName("jTextAreaHeader"); // NOI18N
        jScrollPane1.setViewportView(jTextAreaHeader);

        jPanel28.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel3.add(jPanel28);

        jPanel29.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jPanel29.setName("jPanel29"); // NOI18N
        jPanel29.setLayout(new java.awt.BorderLayout(4, 0));

        jPanel33.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 5, 0, 0));
        jPanel33.setName("jPanel33"); // NOI18N
        jPanel33.setLayout(new java.awt.BorderLayout());

        jLabel16.setText(resourceMap.getString("jLabel16.text")); // NOI18N
        jLabel16.setName("jLabel16"); // NOI18N
        jPanel33.add(jLabel16, java.awt.BorderLayout.NORTH);

        jPanel29.add(jPanel33, java.awt.BorderLayout.WEST);

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        jTextAreaFooter.setColumns(20);
        jTextAreaFooter.setRows(5);
        jTextAreaFooter.setName("jTextAreaFooter"); // NOI18N
        jScrollPane2.setViewportView(jTextAreaFooter);

        jPanel29.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        jPanel34.setName("jPanel34"); // NOI18N
        jPanel34.setLayout(new java.awt.BorderLayout());

        jButtonResetFooter.setIcon(resourceMap.getIcon("jButtonResetFooter.icon")); // NOI18N
        jButtonResetFooter.setToolTipText(resourceMap.getString("jButtonResetFooter.toolTipText")); // NOI18N
        jButtonResetFooter.setFocusPainted(false);
        jButtonResetFooter.setMargin(new java.awt.Insets(0, 2, 0, 2));
        jButtonResetFooter.setName("jButtonResetFooter"); // NOI18N
        jButtonResetFooter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonResetFooter(evt);
            }
        });
        jPanel34.add(jButtonResetFooter, java.awt.BorderLayout.NORTH);

        jPanel29.add(jPanel34, java.awt.BorderLayout.LINE_END);

        jPanel11.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jPanel11.setName("jPanel11"); // NOI18N
        jPanel11.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

        // The checkbox reacts through an action listener, which user clicks trigger and
        // setSelected calls do not.
        jCheckBoxEnableControls.setText(resourceMap.getString("jCheckBoxEnableControls.text")); // NOI18N
        jCheckBoxEnableControls.setFocusPainted(false);
        jCheckBoxEnableControls.setName("jCheckBoxEnableControls"); // NOI18N
        jCheckBoxEnableControls.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SwitchEnableControls(evt);
            }
        });
        jPanel11.add(jCheckBoxEnableControls);

        jPanel29.add(jPanel11, java.awt.BorderLayout.PAGE_END);

        jPanel3.add(jPanel29);

        jPanel1.add(jPanel3, java.awt.BorderLayout.NORTH);

        jPanel7.setName("jPanel7"); // NOI18N
        jPanel7.setLayout(new java.awt.BorderLayout());
        jPanel1.add(jPanel7, java.awt.BorderLayout.CENTER);

        jPanel10.add(jPanel1, java.awt.BorderLayout.SOUTH);

        jPanel8.add(jPanel10, java.awt.BorderLayout.NORTH);

        jPanelMain.add(jPanel8, java.awt.BorderLayout.CENTER);

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 0, 0, 0));
        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 10));

        jPanel9.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jPanel9.setName("jPanel9"); // NOI18N
        jPanel9.setLayout(new java.awt.GridBagLayout());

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
        // OK goes in column 0 with a 10-pixel right inset, and Cancel goes in column 1 beside it.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        jPanel9.add(jButtonOK, gridBagConstraints);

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
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        jPanel9.add(jButtonCancel, gridBagConstraints);

        jPanel2.add(jPanel9);

        // A 100-pixel left border sets the Preview and Information pair apart from OK and Cancel
        // within the centered flow.
        jPanel6.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 100, 0, 0));
        jPanel6.setName("jPanel6"); // NOI18N
        jPanel6.setLayout(new java.awt.BorderLayout(10, 0));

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
        jPanel6.add(jButtonInformation, java.awt.BorderLayout.CENTER);

        jButtonPreview.setIcon(resourceMap.getIcon("jButtonPreview.icon")); // NOI18N
        jButtonPreview.setText(resourceMap.getString("jButtonPreview.text")); // NOI18N
        jButtonPreview.setToolTipText(resourceMap.getString("jButtonPreview.toolTipText")); // NOI18N
        jButtonPreview.setFocusPainted(false);
        jButtonPreview.setName("jButtonPreview"); // NOI18N
        jButtonPreview.setPreferredSize(new java.awt.Dimension(100, 24));
        jButtonPreview.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LaunchFlashPreview(evt);
            }
        });
        jPanel6.add(jButtonPreview, java.awt.BorderLayout.LINE_START);

        jPanel2.add(jPanel6);

        jPanelMain.add(jPanel2, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanelMain, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

	/**
	 * Adds one listener per text control. Each sends inserts, removals and attribute changes to a
	 * single Change method, which copies the control's whole current text into the matching field
	 * of outputProfileDatas.
	 */
	private void AddListeners()
	{
		// Add listener for output path text field
		jTextFieldOutputPath.getDocument().addDocumentListener(new DocumentListener()
		{
			// Give notification that there was an insert into the document
			@Override
			public void insertUpdate(DocumentEvent documentEvent)
			{
				Change();
			}

			// Give notification that a portion of the document has been
			// removed
			@Override
			public void removeUpdate(DocumentEvent documentEvent)
			{
				Change();
			}

			@Override
			public void changedUpdate(DocumentEvent documentEvent)
			{
				Change();
			}

			private void Change()
			{
				// The whole text is copied, not the changed part, so the stored path always equals
				// what the field shows.
				outputProfileDatas.setFlashPath(jTextFieldOutputPath.getText());
				// The reset button is enabled only while a path is set; an empty field, including
				// one cleared by setText(null), disables it.
				if (outputProfileDatas.getFlashPath().equals(""))
				{
					jButtonReset.setEnabled(false);
				}
				else
				{
					jButtonReset.setEnabled(true);
				}
			}
		});

		// Add listener for page title text field
		jTextFieldPageTitle.getDocument().addDocumentListener(new DocumentListener()
		{
			// Give notification that there was an insert into the document
			@Override
			public void insertUpdate(DocumentEvent documentEvent)
			{
				Change();
			}

			// Give notification that a portion of the document has been
			// removed
			@Override
			public void removeUpdate(DocumentEvent documentEvent)
			{
				Change();
			}

			@Override
			public void changedUpdate(DocumentEvent documentEvent)
			{
				Change();
			}

			// Clearing through the reset button also passes through here and stores "".
			private void Change()
			{
				outputProfileDatas.setFlashTitle(jTextFieldPageTitle.getText());
			}
		});

		// Add listener for header text area
		jTextAreaHeader.getDocument().addDocumentListener(new DocumentListener()
		{
			// Give notification that there was an insert into the document
			@Override
			public void insertUpdate(DocumentEvent documentEvent)
			{
				Change();
			}

			// Give notification that a portion of the document has been
			// removed
			@Override
			public void removeUpdate(DocumentEvent documentEvent)
			{
				Change();
			}

			@Override
			public void changedUpdate(DocumentEvent documentEvent)
			{
				Change();
			}

			// Header text is stored exactly as typed; the preview later writes it into the page
			// body unchanged.
			private void Change()
			{
				outputProfileDatas.setFlashHeader(jTextAreaHeader.getText());
			}
		});

		// Add listener for footer text area
		jTextAreaFooter.getDocument().addDocumentListener(new DocumentListener()
		{
			// Give notification that there was an insert into the document
			@Override
			public void insertUpdate(DocumentEvent documentEvent)
			{
				Change();
			}

			// Give notification that a portion of the document has been
			// removed
			@Override
			public void removeUpdate(DocumentEvent documentEvent)
			{
				Change();
			}

			@Override
			public void changedUpdate(DocumentEvent documentEvent)
			{
				Change();
			}

			// Footer text is stored exactly as typed, in the same way as the header.
			private void Change()
			{
				outputProfileDatas.setFlashFooter(jTextAreaFooter.getText());
			}
		});
	}

	/**
	 * Pushes each value of the copy into its control. The path tooltip shows the full path, or
	 * none when the path is empty. The background color is set in the constructor instead.
	 */
	private void setProfileDatasToControls()
	{
		jTextFieldOutputPath.setText(outputProfileDatas.getFlashPath());
		if (!outputProfileDatas.getFlashPath().equals(""))
		{
			jButtonReset.setEnabled(true);
			jTextFieldOutputPath.setToolTipText(outputProfileDatas.getFlashPath());
		}
		else
		{
			jButtonReset.setEnabled(false);
			jTextFieldOutputPath.setToolTipText(null);
		}
		jTextFieldPageTitle.setText(outputProfileDatas.getFlashTitle());
		jTextAreaHeader.setText(outputProfileDatas.getFlashHeader());
		jTextAreaFooter.setText(outputProfileDatas.getFlashFooter());
		// setSelected fires no action event, so the copy is not rewritten by this call.
		jCheckBoxEnableControls.setSelected(outputProfileDatas.getFlashControls());
	}

	/**
	 * This method gets the color value (r,g,b) and creates the Color object from it
	 *
	 * @param value color as "r, g, b" string
	 * @return Color color displayed for pages background
	 */
	private Color getColorValueAsColor(String value)
	{
		// Starts at white, which is also the result for any malformed input.
		int rColor = 255;
		int gColor = 255;
		int bColor = 255;
		if (value != null)
		{
			// Splits on commas and trims each part, so "12,34,56" and "12, 34, 56" both parse;
			// "12, 34" has two parts and yields white.
			String[] rgbValues = value.split(",");
			Boolean error = false;
			if (rgbValues.length != 3)
			{
				error = true;
			}
			else
			{
				// A non-numeric part, such as in "12, x, 56", throws NumberFormatException, which
				// is caught and marked as an error.
				try
				{
					rColor = Integer.valueOf(rgbValues[0].trim());
					gColor = Integer.valueOf(rgbValues[1].trim());
					bColor = Integer.valueOf(rgbValues[2].trim());
				}
				catch (NumberFormatException numEx)
				{
					error = true;
				}
				if (!error)
				{
					// Each channel must lie between 0 and 255; "300, 0, 0" parses but fails here
					// and yields white.
					if ((rColor < 0) || (rColor > 255))
					{
						error = true;
					}
					if ((gColor < 0) || (gColor > 255))
					{
						error = true;
					}
					if ((bColor < 0) || (bColor > 255))
					{
						error = true;
					}
				}
			}
			// On any error all three channels are reset together, so a partly parsed value is
			// never mixed with the defaults.
			if (error)
			{
				rColor = 255;
				gColor = 255;
				bColor = 255;
			}
			return new Color(rColor, gColor, bColor);
		}
		// Only a null string gives null; every non-null string gives some color.
		return null;
	}

	/**
	 * This method gets the color object and creates the String (r,g,b) for it
	 *
	 * @param colorValue color to convert
	 * @return String color
	 */
	private String getColorValueAsString(Color colorValue)
	{
		// The inverse of getColorValueAsColor: Color(12, 34, 56) becomes "12, 34, 56", which
		// parses back to the same color; alpha is not kept.
		return Integer.toString(colorValue.getRed()) + ", " + Integer.toString(colorValue.getGreen()) + ", " + Integer.toString(colorValue.getBlue());
	}

	/**
	 * Thin accessors, used to build the initial backgroundColor and the hex color strings in the
	 * preview.
	 */
	private int getRedColorValue(Color color)
	{
		return color.getRed();
	}

	private int getGreenColorValue(Color color)
	{
		return color.getGreen();
	}

	private int getBlueColorValue(Color color)
	{
		return color.getBlue();
	}

    /**
     * Asks for confirmation; only a Yes answer clears the field, the tooltip and the stored path,
     * and disables the button.
     */
    private void jButtonResetResetOutputPath(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonResetResetOutputPath
	{//GEN-HEADEREND:event_jButtonResetResetOutputPath
		JFadeOptionPane op = new JFadeOptionPane(parent.getFrame(), "Clearing the output path", new Object[]
		{
			"Are you sure you want to clear the output path?"
		}, JOptionPane.YES_NO_OPTION, null);

		// If the pane's value is null, unboxing throws NullPointerException; the empty catch
		// absorbs it, so nothing is cleared.
		try
		{
			if (((Integer) op.getValue()).intValue() == JOptionPane.YES_OPTION)
			{
				jTextFieldOutputPath.setText(null);
				jTextFieldOutputPath.setToolTipText(null);
				outputProfileDatas.setFlashPath("");
				jButtonReset.setEnabled(false);
			}
		}
		catch (NullPointerException nullEx)
		{
		}
	}//GEN-LAST:event_jButtonResetResetOutputPath

	/**
	 * Opens a chooser that accepts only folders. The choice is stored only if IsRealCanWriteFolder
	 * accepts it; otherwise an error pane is shown and the old path stays.
	 */
	private void jButtonSelectOutputFolder(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonSelectOutputFolder
	{//GEN-HEADEREND:event_jButtonSelectOutputFolder
		JFadeFileChooser outputSelectFolderDialog = new JFadeFileChooser();

		// With no path set, the chooser starts in the app-wide work directory; otherwise it starts
		// in the current path.
		if (outputProfileDatas.getFlashPath().equals(""))
		{
			outputSelectFolderDialog.setCurrentDirectory(new File(CALSALINToImageView.getWorkDir()));
		}
		else
		{
			outputSelectFolderDialog.setCurrentDirectory(new File(outputProfileDatas.getFlashPath()));
		}

		outputSelectFolderDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		outputSelectFolderDialog.setDialogTitle("Select output folder for Flash flip book");
		outputSelectFolderDialog.setMultiSelectionEnabled(false);
		outputSelectFolderDialog.setAcceptAllFileFilterUsed(false);
		outputSelectFolderDialog.setApproveButtonText("Select");
		// The chooser is parented to the app frame rather than to this dialog.
		int folderValue = outputSelectFolderDialog.showOpenDialog(parent.getFrame());
		if (folderValue == JFileChooser.APPROVE_OPTION)
		{
			IsRealCanWriteFolder check = new IsRealCanWriteFolder(outputSelectFolderDialog.getSelectedFile());
			if (check.IsRealCanWriteFolder())
			{
				// Updates the shared work directory, so later folder choosers start from this
				// folder.
				CALSALINToImageView.setWorkDir(outputSelectFolderDialog.getSelectedFile().toString());
				String outputDirectoryName = outputSelectFolderDialog.getSelectedFile().getPath();
				// The path is stored before setText; the field's listener then stores the same
				// text again.
				outputProfileDatas.setFlashPath(outputDirectoryName);
				jTextFieldOutputPath.setText(outputProfileDatas.getFlashPath());
				jTextFieldOutputPath.setToolTipText(outputProfileDatas.getFlashPath());
				jButtonReset.setEnabled(true);
			}
			else
			{
				new JFadeOptionPane(parent.getFrame(), "Write error", new Object[]
				{
					"The selected folder can't write!"
				}, JOptionPane.DEFAULT_OPTION, "err");
			}
		}

	}//GEN-LAST:event_jButtonSelectOutputFolder

    /**
     * setText(null) empties the document, and the title listener then stores "" in the copy.
     */
    private void jButtonResetPageTitle(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonResetPageTitle
	{//GEN-HEADEREND:event_jButtonResetPageTitle
		jTextFieldPageTitle.setText(null);
	}//GEN-LAST:event_jButtonResetPageTitle

    /**
     * As with the title, clearing the area makes its listener store "" as the header.
     */
    private void jButtonResetHeader(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonResetHeader
	{//GEN-HEADEREND:event_jButtonResetHeader
		jTextAreaHeader.setText(null);
	}//GEN-LAST:event_jButtonResetHeader

    /**
     * As with the title, clearing the area makes its listener store "" as the footer.
     */
    private void jButtonResetFooter(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonResetFooter
	{//GEN-HEADEREND:event_jButtonResetFooter
		jTextAreaFooter.setText(null);
	}//GEN-LAST:event_jButtonResetFooter

    /**
     * Discards the copy, so the panel keeps the data it had before the dialog opened.
     */
    private void Cancel(java.awt.event.ActionEvent evt)//GEN-FIRST:event_Cancel
	{//GEN-HEADEREND:event_Cancel
		dispose();
	}//GEN-LAST:event_Cancel

    /**
     * This is the only place the panel receives the edited data, passed with the flag set to true.
     */
    private void OK(java.awt.event.ActionEvent evt)//GEN-FIRST:event_OK
	{//GEN-HEADEREND:event_OK
		this.outputProfilePanel.setVector(this.outputProfileDatas.getData(), true);
		dispose();
	}//GEN-LAST:event_OK

    /**
     * Builds an HTML string so the option pane renders bold text, blocks and line breaks; the
     * product name is read at the moment of the call.
     */
    private void ShowInformation(java.awt.event.ActionEvent evt)//GEN-FIRST:event_ShowInformation
	{//GEN-HEADEREND:event_ShowInformation
		String message = "<html>";

		message += "<div>";
		message += "<b>What is Flash flip book?</b>";
		message += "</div>";

		message += "<div style=\"margin-top:4px;\">";
		message += "Flash flip book is an application that simulates a book on your screen, let you flip pages by dragging them, or<br />";
		message += "by using control buttons. Usually it is used online, embedded into a website, to present book-like content.<br />";
		message += "Flash flip book is a powerful tool for PDF visualization, based on Adobe's ActionScript SWF format.";
		message += "</div>";

		message += "<div style=\"margin-top:10px;\">";
		message += "<b>" + CALSALINToImageView.getProductName() + "</b> displays your PDF pages as a book with navigation controls in your browser.";
		message += "</div>";

		message += "<div style=\"margin-top:10px;\">";
		message += "To public the Flash flip book, after the conversion process you need to upload by hand to a webserver all files<br />";
		message += "recursively within your selected output folder (e.g. pages folder, book.swf, pages.xml, swfobject.js and index.html).<br />";
		message += "</div>";

		message += "<div style=\"margin-top:4px;\">";
		message += "Also the Flash flip book can work stand alone launching it directly on your computer (double-click on book.swf) or<br />";
		message += "within a web browser (double click on index.html).";
		message += "</div>";

		message += "<div style=\"margin-top:10px;\">";
		message += "Please note the images within the Flash flip book should all be the same size for best results.<br />";
		message += "If you need, use <i><b>Resize image</b></i> function for this.<br /><br /></div>";

		message += "</html>";

		new JFadeOptionPane(parent.getFrame(), "About Flash flip book", new Object[]
		{
			message
		}, JOptionPane.DEFAULT_OPTION, "info", "images/icon_flash.png");
	}//GEN-LAST:event_ShowInformation

    /**
     * The preview reads the dialog's copy, so edits show before OK is pressed.
     */
    private void LaunchFlashPreview(java.awt.event.ActionEvent evt)//GEN-FIRST:event_LaunchFlashPreview
	{//GEN-HEADEREND:event_LaunchFlashPreview
		LaunchBrowserWithBuiltInElements();
	}//GEN-LAST:event_LaunchFlashPreview

    /**
     * Stores the checkbox state in the copy on each click.
     */
    private void SwitchEnableControls(java.awt.event.ActionEvent evt)//GEN-FIRST:event_SwitchEnableControls
	{//GEN-HEADEREND:event_SwitchEnableControls
		outputProfileDatas.setFlashControls(jCheckBoxEnableControls.isSelected());
	}//GEN-LAST:event_SwitchEnableControls

	// This function is used for deliver Flash flip book using
	// a copy of internal resources
	private void LaunchBrowserWithBuiltInElements()
	{
		// Int focus on color button component so we can be sure that
		// any in-progress component editing is stopped
		backgroundColorButton.grabFocus();

		// The preview tree lives under the working directory in Temp/flash, with a pages subfolder
		// for the sample images.
		String appDir = System.getProperty("user.dir");
		String fileSep = System.getProperty("file.separator");
		String flashBaseDir = appDir + fileSep + "Temp" + fileSep + "flash" + fileSep;
		File f = new File(flashBaseDir);
		// deleteOnExit removes entries in reverse order of registration. Registering the base
		// folder and the pages folder before their files lets the files be removed first, so each
		// folder is empty when its turn comes.
		f.deleteOnExit();

		f = new File(flashBaseDir + "pages");
		if (!f.exists())
		{
			// mkdirs also creates Temp and flash if they are missing, so the copies below have a
			// target folder.
			f.mkdirs();
		}
		f.deleteOnExit();

		f = new File(flashBaseDir + "book.swf");
		// Each bundled resource under flash/ is paired with the same relative path in the temp
		// tree.
		CopyStreamFromResourceToFile copyFromStream = new CopyStreamFromResourceToFile("flash/book.swf", f);
		f.deleteOnExit();

		f = new File(flashBaseDir + "pages.xml");
		copyFromStream = new CopyStreamFromResourceToFile("flash/pages.xml", f);
		f.deleteOnExit();

		f = new File(flashBaseDir + "swfobject.js");
		copyFromStream = new CopyStreamFromResourceToFile("flash/swfobject.js", f);
		f.deleteOnExit();

		// Six sample page images, numbered 1 to 6, go into the pages subfolder.
		f = new File(flashBaseDir + "pages" + fileSep + "bmw1.jpg");
		copyFromStream = new CopyStreamFromResourceToFile("flash/pages/bmw1.jpg", f);
		f.deleteOnExit();

		f = new File(flashBaseDir + "pages" + fileSep + "bmw2.jpg");
		copyFromStream = new CopyStreamFromResourceToFile("flash/pages/bmw2.jpg", f);
		f.deleteOnExit();

		f = new File(flashBaseDir + "pages" + fileSep + "bmw3.jpg");
		copyFromStream = new CopyStreamFromResourceToFile("flash/pages/bmw3.jpg", f);
		f.deleteOnExit();

		f = new File(flashBaseDir + "pages" + fileSep + "bmw4.jpg");
		copyFromStream = new CopyStreamFromResourceToFile("flash/pages/bmw4.jpg", f);
		f.deleteOnExit();

		f = new File(flashBaseDir + "pages" + fileSep + "bmw5.jpg");
		copyFromStream = new CopyStreamFromResourceToFile("flash/pages/bmw5.jpg", f);
		f.deleteOnExit();

		f = new File(flashBaseDir + "pages" + fileSep + "bmw6.jpg");
		copyFromStream = new CopyStreamFromResourceToFile("flash/pages/bmw6.jpg", f);
		f.deleteOnExit();

		String newline = "\n";

		// index.html is deleted first, so each preview writes a fresh file with the current
		// settings.
		f = new File(flashBaseDir + "index.html");
		f.deleteOnExit();
		f.delete();

		try
		{
			// Writing in UTF-8 matches the charset declared by the meta line written below.
			Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), Charset.forName("UTF-8")));

			writer.write(flashIndexLine01 + newline);
			writer.write(flashIndexLine02 + newline + newline);
			writer.write(flashIndexLine03 + newline);
			// The title goes in verbatim from the copy; an empty title gives an empty title
			// element.
			writer.write("<title>" + outputProfileDatas.getFlashTitle() + "</title>" + newline);
			writer.write(flashIndexLine04 + newline);
			writer.write(flashIndexLine05 + newline);
			writer.write(flashIndexLine06 + newline);
			writer.write(flashIndexLine07 + newline);
			writer.write(flashIndexLine08 + newline);
			writer.write(flashIndexLine09 + newline);
			writer.write(flashIndexLine10 + newline);
			writer.write(flashIndexLine11 + newline);
			writer.write(flashIndexLine12 + newline);
			writer.write(flashIndexLine13 + newline);
			writer.write(flashIndexLine14 + newline);
			writer.write(flashIndexLine15 + newline);
			writer.write(flashIndexLine16 + newline);

			// Each channel becomes two upper-case hex digits. OR-ing with 0x100 forces three
			// digits and substring(1) drops the leading 1: 10 gives "10a", then "0a", then "0A",
			// and 255 gives "1ff", then "FF".
			String red = Integer.toHexString(getRedColorValue(getColorValueAsColor(outputProfileDatas.getFlashColor())) | 0x100).substring(1).toUpperCase();
			String green = Integer.toHexString(getGreenColorValue(getColorValueAsColor(outputProfileDatas.getFlashColor())) | 0x100).substring(1).toUpperCase();
			String blue = Integer.toHexString(getBlueColorValue(getColorValueAsColor(outputProfileDatas.getFlashColor())) | 0x100).substring(1).toUpperCase();
			// replaceAll treats "AAAAAA" as a regex, which here matches only that literal text, so
			// the embed's bgcolor becomes the chosen color.
			writer.write(flashIndexLine17.replaceAll("AAAAAA", red + green + blue) + newline);
			writer.write(flashIndexLine18 + newline);
			writer.write(flashIndexLine19 + newline + newline);

			// The body uses the same hex value, so the page background and the embed background
			// match.
			writer.write("<body style=\"background:#" + red + green + blue + ";\">" + newline);
			writer.write("<center>" + newline);
			// Header and footer are written verbatim, so any HTML typed into them is rendered as
			// markup around the embed container.
			writer.write("	" + outputProfileDatas.getFlashHeader() + newline);
			writer.write(flashIndexLine20 + newline);
			writer.write("	" + outputProfileDatas.getFlashFooter() + newline);
			// The credit block is added only when the trial flag is set.
			if (CALSALINToImageView.getTrialVersion())
			{
				// Subtraction binds tighter than |, so this is (255 - channel) | 0x100. A
				// background of 0, 0, 0 gives text color FFFFFF, and 255, 255, 255 gives 000000,
				// which keeps the credit readable.
				red = Integer.toHexString(255 - getRedColorValue(getColorValueAsColor(outputProfileDatas.getFlashColor())) | 0x100).substring(1).toUpperCase();
				green = Integer.toHexString(255 - getGreenColorValue(getColorValueAsColor(outputProfileDatas.getFlashColor())) | 0x100).substring(1).toUpperCase();
				blue = Integer.toHexString(255 - getBlueColorValue(getColorValueAsColor(outputProfileDatas.getFlashColor())) | 0x100).substring(1).toUpperCase();
				writer.write("	<div style=\"padding:20px 0px 0px 0px;font:normal 10px Verdana;color:#" + red + green + blue + "\">" + newline);
				writer.write("		<div>" + newline);
				writer.write(flashIndexLine21 + newline);
				writer.write(flashIndexLine22 + newline);
				writer.write(flashIndexLine23 + newline);
				writer.write(flashIndexLine24 + newline);
				writer.write(flashIndexLine25 + newline);
				writer.write("	</div>" + newline);
			}
			writer.write("</center>" + newline);
			writer.write("</body>" + newline);
			writer.write("</html>" + newline);

			// Flush and close run only when every write before them succeeded.
			writer.flush();
			writer.close();
		}
		catch (IOException ex)
		{
			// On a write failure the user gets an error pane, and the early return keeps the
			// browser from opening.
			new JFadeOptionPane(parent.getFrame(), "Write error", new Object[]
			{
				"The preview can't write!"
			}, JOptionPane.DEFAULT_OPTION, "err");
			return;
		}

		// This launches OS dependent web browser native interface with the
		// index.html file generated above
		BrowserLauncher brl = new BrowserLauncher();
		// f still points at index.html, so its path is the file the browser opens.
		brl.openLocalFile(f.toString(), parent.getFrame());
	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonInformation;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonOutputFolder;
    private javax.swing.JButton jButtonPreview;
    /**
     * Enabled only while a flash path is set, both at fill time and through the path listener.
     */
    private javax.swing.JButton jButtonReset;
    private javax.swing.JButton jButtonResetFooter;
    private javax.swing.JButton jButtonResetHeader;
    private javax.swing.JButton jButtonResetPageTitle;
    /**
     * Reflects the copy's controls flag; it is filled in setProfileDatasToControls and written
     * back in SwitchEnableControls.
     */
    private javax.swing.JCheckBox jCheckBoxEnableControls;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel28;
    private javax.swing.JPanel jPanel29;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel30;
    private javax.swing.JPanel jPanel31;
    private javax.swing.JPanel jPanel32;
    private javax.swing.JPanel jPanel33;
    private javax.swing.JPanel jPanel34;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanelMain;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextArea jTextAreaFooter;
    private javax.swing.JTextArea jTextAreaHeader;
    /**
     * Shows the copy's flash path; it is changed only by code, and its document listener mirrors
     * every change back into the copy.
     */
    private javax.swing.JTextField jTextFieldOutputPath;
    private javax.swing.JTextField jTextFieldPageTitle;
    // End of variables declaration//GEN-END:variables

}
