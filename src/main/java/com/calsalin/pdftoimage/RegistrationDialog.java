/*
 * Shows a modal dialog where the user pastes a hex registration key, checks it by decrypting it,
 * and on success stores it and tells the main view the product is registered. The constructor
 * builds the widgets through initComponents, fills the HTML instructions label and binds ESC to a
 * window-closing event. Register runs Unlock: the last 32 hex characters become an AES key that
 * decrypts the rest of the key, and the decrypted text is split into status, name, license type
 * and user count. Each time the window is activated the text area is cleared and focused, so the
 * dialog reopens empty after a failed attempt.
 */
package com.calsalin.pdftoimage;

import com.calsalin.pdftoimage.resources.BrowserLauncher;
import com.calsalin.pdftoimage.resources.JFadeDialog;
import com.calsalin.pdftoimage.resources.JFadeOptionPane;
import com.calsalin.pdftoimage.resources.WinRegistryAccess;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/** A frame for adding the registration key
 */
public class RegistrationDialog extends JFadeDialog {

    /** Creates new form RegistrationDialog
     * @param mainFrame main frame of caller view class
     * @param productSecurityCode security code of product
     */
    public RegistrationDialog(CALSALINToImageView mainFrame, String productSecurityCode) {

        // The true flag makes the dialog modal over the main view's frame, so the caller blocks
        // until it is hidden or disposed.
        super(mainFrame.getFrame(), true);

        // Kept so that Unlock can use the main frame as the owner of its message panes and call
        // setTrialVersion after a successful registration.
        this.mainFrame = mainFrame;

        //Initialize components
        initComponents();

        //Brief software information
        String infoText = "<html><b>Demo version</b> of this software prints a watermark banner for each of images.<br />";
        // The instructions are one HTML string, so the JLabel renders the bold text, bullets,
        // rules and margins; the product name, version and buy link come from static getters on
        // the main view.
        infoText += "On successful registration all demo version limitations are immediately removed.<br />";
        infoText += "<div style=\"margin-top:4px;margin-bottom:10px\"><hr /></div>";
        infoText += "<b><u>Registration steps</u>:</b>";
        infoText += "<div style=\"margin-top:8px;\">";
        infoText += "&#8226;&nbsp;<b><i>Click here</b></i> or on <b>Order now</b> button below to purchase <b>"
                + CALSALINToImageView.getProductName() + " " + CALSALINToImageView.getAppVersion() + "</b><br />";
        infoText += "&nbsp;&nbsp;&nbsp;license through <u>" + CALSALINToImageView.getProductsBuyLink() + "</u> website</div>";
        infoText += "<div style=\"margin-top:6px;\">";
        // The purchase-step wording depends on the main website's short name: a match with that
        // value points to a numbered position on the page, and any other name gets the generic
        // instruction.
        if (CALSALINToImageView.getMainWebsiteShortName().equals("vendor-site.example")) {
            infoText += "&#8226;&nbsp;At the position of <b>ID No.1</b> please click on purchase software license icon</div>";
        } else {
            infoText += "&#8226;&nbsp;On purchasing page please click on purchase software license icon</div>";
        }
        infoText += "<div style=\"margin-top:6px;\">";
        infoText += "&#8226;&nbsp;After the successful registration procedure, check your registration email for further informations<br />";
        infoText += "&nbsp;&nbsp;&nbsp;that contains the registration key</div><br />";

        infoText += "<i><b>The registration key is similar to the following:</b></i><br />";
        infoText += "<div style=\"margin-top:4px;\">";
        // A sample key in the same hex form the user is expected to paste; it is display text only
        // and is never parsed.
        infoText += "&nbsp;&nbsp;&nbsp;620500B0DE3CAEC1A6F74D0B0B0002EF0FF312BAC940FD683293BDC69F359D69C859<br />";
        infoText += "&nbsp;&nbsp;&nbsp;873BE73217B1C4FA93B5A89F0C87DC473C6173DBCDB7FA4A80D3FB23FF54F865E0C</div>";
        infoText += "<div style=\"margin-top:8px;\">";
        infoText += "&#8226;&nbsp;Type your registration key into the box below <i>(recommend to use the copy-paste method)</i></div>";
        infoText += "<div style=\"margin-top:6px;\">";
        infoText += "&#8226;&nbsp;Click on <b><i>Register</i></b> button</div></html>";
        
        // Setting the text comes after initComponents, which has already packed once, so the
        // second pack below resizes the dialog to the full instructions label.
        infoLabel.setText(infoText);
        pack();
        
        /**************************************
         * Customizable exit shortcut for ESC
         **************************************/
        final JDialog frame = this;
        // Posting WINDOW_CLOSING instead of calling dispose directly sends ESC through the same
        // path as the title-bar close button, which DISPOSE_ON_CLOSE then handles.
        class ExitAction extends AbstractAction {

            public void actionPerformed(ActionEvent e) {
                // The event is queued on the system event queue, so the close happens after the
                // current key event finishes dispatching.
                WindowEvent windowClosingEvent = new WindowEvent(frame, WindowEvent.WINDOW_CLOSING);
                frame.getToolkit().getSystemEventQueue().postEvent(windowClosingEvent);
            }
        }
        // One action instance is shared by both key bindings below, and both use the same
        // action-map name.
        Action exitAction = new ExitAction();
        //Set action for ESC
        jPanelMain.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        // WHEN_IN_FOCUSED_WINDOW lets ESC fire from any component in the dialog without it having
        // focus.
        jPanelMain.getActionMap().put("exitAction", exitAction);

        // The text area also gets its own WHEN_FOCUSED binding, which is checked before
        // window-level bindings, so ESC still closes the dialog while typing in the key box.
        regKeyTextArea.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        regKeyTextArea.getActionMap().put("exitAction", exitAction);
        /**************************************
         * End of section that customizable exit shortcut for ESC
         **************************************/

    }

    /**
     * Class to paint locker picture
     */

    private class LockerPanel extends JPanel {

        /**
         * Overrides paint, not paintComponent, so super.paint draws the children first and the
         * lock image then lies over them as a faint watermark. The image is loaded from the class
         * path and copied into an ARGB buffer on every repaint.
         */
        @Override
        public void paint( Graphics g ) {

            //Paint all objects that you set for this container
            super.paint(g);

            //Build image
            ImageIcon image = new ImageIcon(getClass().getResource("resources/images/locker.png"));
            // TYPE_INT_ARGB keeps the icon's alpha channel, so transparent areas of the PNG stay
            // transparent when it is blended below.
            BufferedImage bufferedImage = new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics gr = bufferedImage.getGraphics();
            gr.drawImage(image.getImage(), 0, 0, null);

            //Paint image in transparent mode
            Graphics2D g2d = (Graphics2D) g.create();
            // SRC_OVER at 0.14 alpha draws the image at 14% opacity. It is placed 10 px from the
            // top and with its right edge 10 px from the panel's right edge: a 500 px wide panel
            // and a 64 px icon give x = 500 - 64 - 10 = 426.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.14f));
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            //Draw image to position
            g2d.drawImage(bufferedImage, getWidth() - image.getIconWidth() - 10, 10, null);
            // The composite was set on a copy made by g.create, so disposing it leaves the
            // caller's Graphics without the transparency setting.
            g2d.dispose();
        }

    }

    /** Initializes the Swing components */
    private void initComponents() {

        // The centre panel is a LockerPanel, so the watermark paints behind the instructions,
        // separators and key box placed on it.
        jPanelMain = new javax.swing.JPanel();
        jPanelLocker = new LockerPanel();
        infoLabel = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        regKeyTextArea = new javax.swing.JTextArea();
        jSeparator2 = new javax.swing.JSeparator();
        jPanel2 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        orderButton1 = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        registerButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing by title bar or by the ESC action disposes the dialog. Unlock only hides it with
        // setVisible.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // Titles, texts, fonts and icons are looked up by key in the resource map that the Swing
        // Application Framework holds for this class.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.calsalin.pdftoimage.CALSALINToImage.class).getContext().getResourceMap(RegistrationDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setModal(true);
        setName("Form"); // NOI18N
        setResizable(false);

        // The listener runs on every activation, including when Unlock shows the dialog again
        // after a failed key, so each return starts with an empty, focused text area.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowActivated(java.awt.event.WindowEvent evt) {
                setFocus(evt);
            }
        });

        // The empty border gives 20 px around the content, except 10 px at the bottom above the
        // buttons.
        jPanelMain.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 20, 10, 20));
        jPanelMain.setName("jPanelMain"); // NOI18N
        jPanelMain.setLayout(new java.awt.BorderLayout());

        jPanelLocker.setName("jPanelLocker"); // NOI18N
        jPanelLocker.setLayout(new java.awt.GridBagLayout());

        infoLabel.setToolTipText(resourceMap.getString("infoLabel.toolTipText")); // NOI18N
        infoLabel.setName("infoLabel"); // NOI18N
        infoLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        infoLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                PurchaseLicenseLink(evt);
            }
        });
        // The locker panel's grid has four rows: the instructions spanning both columns, a
        // separator, the caption beside the key box, and a second separator.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanelLocker.add(infoLabel, gridBagConstraints);

        jSeparator1.setName("jSeparator1"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 12, 0);
        jPanelLocker.add(jSeparator1, gridBagConstraints);

        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        jPanelLocker.add(jLabel1, gridBagConstraints);

        // Horizontal scrolling is turned off; long keys wrap inside the text area instead.
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setName("jScrollPane1"); // NOI18N
        jScrollPane1.setPreferredSize(new java.awt.Dimension(200, 85));

        regKeyTextArea.setColumns(20);
        // Line wrapping, together with the missing horizontal scroll bar, makes a long unbroken
        // hex key wrap across the rows of the box.
        regKeyTextArea.setLineWrap(true);
        regKeyTextArea.setRows(4);
        regKeyTextArea.setText(resourceMap.getString("regKeyTextArea.text")); // NOI18N
        regKeyTextArea.setMargin(new java.awt.Insets(2, 4, 2, 4));
        regKeyTextArea.setName("regKeyTextArea"); // NOI18N
        // A fixed preferred size on the text area means the scroll pane sizes its view to this
        // size, not to the text's full wrapped height.
        regKeyTextArea.setPreferredSize(new java.awt.Dimension(190, 50));
        jScrollPane1.setViewportView(regKeyTextArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 0, 0);
        jPanelLocker.add(jScrollPane1, gridBagConstraints);

        jSeparator2.setName("jSeparator2"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 10, 0);
        jPanelLocker.add(jSeparator2, gridBagConstraints);

        jPanelMain.add(jPanelLocker, java.awt.BorderLayout.CENTER);

        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 4));

        // The order button sits on the west side of the bottom panel, and Register and Cancel sit
        // on the east side.
        orderButton1.setIcon(resourceMap.getIcon("orderButton1.icon")); // NOI18N
        orderButton1.setText(resourceMap.getString("orderButton1.text")); // NOI18N
        orderButton1.setFocusPainted(false);
        orderButton1.setIconTextGap(6);
        orderButton1.setMargin(new java.awt.Insets(2, 2, 2, 2));
        orderButton1.setName("orderButton1"); // NOI18N
        orderButton1.setPreferredSize(new java.awt.Dimension(100, 24));
        // Order now opens the same purchase URL as clicking the instructions label.
        orderButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OrderNow(evt);
            }
        });
        jPanel4.add(orderButton1);

        jPanel2.add(jPanel4, java.awt.BorderLayout.WEST);

        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 4));

        registerButton.setIcon(resourceMap.getIcon("registerButton.icon")); // NOI18N
        registerButton.setText(resourceMap.getString("registerButton.text")); // NOI18N
        registerButton.setFocusPainted(false);
        registerButton.setIconTextGap(6);
        registerButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        registerButton.setName("registerButton"); // NOI18N
        registerButton.setPreferredSize(new java.awt.Dimension(100, 24));
        // Register starts the whole key check in Unlock.
        registerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Unlock(evt);
            }
        });
        jPanel3.add(registerButton);

        cancelButton.setIcon(resourceMap.getIcon("cancelButton.icon")); // NOI18N
        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setFocusPainted(false);
        cancelButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.setPreferredSize(new java.awt.Dimension(100, 24));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Cancel(evt);
            }
        });
        jPanel3.add(cancelButton);

        jPanel2.add(jPanel3, java.awt.BorderLayout.EAST);

        jPanelMain.add(jPanel2, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanelMain, java.awt.BorderLayout.CENTER);

        // Packs to the preferred sizes of the laid-out components; the constructor packs again
        // after the instructions text is set.
        pack();
    }//End of section initializes the Swing components

    /**Unlock program*/
    private void Unlock(java.awt.event.ActionEvent evt) {

        //Check for correct filling
        if (regKeyTextArea.getText().trim().equals("")) {
            // Blank or whitespace-only input is not checked at all: the box is cleared and
            // focused, and the dialog stays open.
            regKeyTextArea.setText("");
            regKeyTextArea.grabFocus();
        } else {
            // The error flag collects every failure from splitting, length checks, hex parsing and
            // decryption, so one message covers them all.
            Boolean error = false;
            String[] decryptedStringArray = null;
            String regkey = null;
            String securityCode = null;
            int regkeyLength = 0;
            int securityCodeLength = 0;

            try {
                //Split registration string into registration key and security code
                regkey = regKeyTextArea.getText().trim();
                // The trimmed input is split at its end: the last 32 characters are the security
                // code. For a 100-character input, characters 68 to 99 become the code and the
                // first 68 the key part. Input shorter than 32 characters makes substring throw,
                // which the catch below records as an error.
                securityCode = regkey.substring(regkey.length() - 32);
                // Only the part before the security code remains as the encrypted key, and both
                // parts are concatenated again when the key is stored.
                regkey = regkey.substring(0, regkey.length() - 32);

                //Get length of strings
                regkeyLength = regkey.length();
                securityCodeLength = securityCode.length();
            } catch (Exception ex) {
                // After an exception both lengths stay 0, so the length checks below set the error
                // too.
                error = true;
            }

            //The length of strings must be even
            if (((regkeyLength & 1) != 0) | ((securityCodeLength & 1) != 0)) {
                // Each byte is written as two hex characters, so an odd length can't be a whole
                // number of bytes. The non-short-circuit | evaluates both sides, which here only
                // combines the two flags.
                error = true;
            }

            //The length of the security code must be 16 (32 character in hexadecimal)
            if (securityCodeLength != 32) {
                // 32 hex characters give 16 bytes, the size of an AES-128 key.
                error = true;
            }

            //Process the securitycode string and do the decryption, if there is no error
            if (!error) {
                // Any exception in this block, such as a non-hex character in Integer.parseInt or
                // a failure in cipher setup or decryption, is turned into the same error flag.
                try {
                    //Registration key byte array
                    byte[] regKeyBytesCrypt = new byte[regkeyLength / 2];
                    //Walk across the registration string with a jump of 2 steps
                    int j = 0;
                    // Each pair of hex digits fills one byte, so a 68-character key part yields 34
                    // bytes, with j counting the bytes written.
                    for (int i = 0; i < regkeyLength; i += 2) {
                        //Get two hexadecimal characters
                        int intValue = Integer.parseInt(regkey.substring(i, i + 2), 16);
                        // The cast keeps the low 8 bits, so "FF" parses to 255 and is stored as
                        // the signed byte -1.
                        regKeyBytesCrypt[j++] = (byte) intValue;
                    }

                    //Security code string byte array
                    byte[] securityCodeBytesCrypt = new byte[securityCodeLength / 2];
                    //Walk across the security code string with a jump of 2 steps
                    int j2 = 0;
                    // The same pairing turns the 32-character security code into exactly 16 key
                    // bytes.
                    for (int i = 0; i < securityCodeLength; i += 2) {
                        //Get two hexadecimal characters
                        int intValue = Integer.parseInt(securityCode.substring(i, i + 2), 16);
                        securityCodeBytesCrypt[j2++] = (byte) intValue;
                    }

                    // CBC with no padding works on whole 16-byte blocks and strips nothing from
                    // the plaintext, so any fill bytes survive decryption and rely on the trim
                    // that follows.
                    Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                    // The security code taken from the input itself is the AES key, so only the
                    // key part encrypted under that code decrypts to the expected fields.
                    SecretKeySpec keySpec = new SecretKeySpec(securityCodeBytesCrypt, "AES");
                    // The IV is built from a fixed string literal using the platform default
                    // charset; AES in CBC mode requires it to be 16 bytes.
                    IvParameterSpec ivSpec = new IvParameterSpec("4HCrk1E3uqYY9JvH".getBytes());

                    //Decrypt
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

                    //Convert byte array in input stream
                    ByteArrayInputStream regKeyCrypt = new ByteArrayInputStream(regKeyBytesCrypt);

                    //Create CipherInputStream for decryption
                    CipherInputStream cis = new CipherInputStream(regKeyCrypt, cipher);

                    //Write cis to a buffer for generate string
                    ByteArrayOutputStream regKeyDecrypt = new ByteArrayOutputStream();
                    // Decrypted bytes are copied through an 8-byte buffer until read returns -1,
                    // which marks the end of the cipher stream.
                    byte[] b = new byte[8];
                    int i = 0;
                    while ((i = cis.read(b)) != -1) {
                        regKeyDecrypt.write(b, 0, i);
                    }
                    regKeyDecrypt.flush();
                    //Close streams
                    regKeyDecrypt.close();
                    cis.close();
                    // The decrypted buffer is then turned into text with the platform default
                    // charset, trimmed of leading and trailing characters up to space, and split
                    // on the literal separator ":|:", with the pipe escaped because split takes a
                    // regex.
                    regKeyCrypt.close();

                    //Get decrypted string
                    String decryptedString = regKeyDecrypt.toString().trim();

                    //Split decryptedString into status, licensee name, license type and number of users
                    decryptedStringArray = decryptedString.split(":\\|:");
                } catch (Exception ex) {
                    // Decryption failures land here; results that decrypt but are wrong are caught
                    // by the status check below.
                    error = true;
                }
            }

            // The dialog is hidden before any message is shown, and on failure it is made visible
            // again, which fires windowActivated and clears the key box.
            setVisible(false);

            // Split, length, hex and cipher failures all lead to the same "not correct" message.
            if (error) {
                new JFadeOptionPane(mainFrame.getFrame(), "Unsuccessful registration", new Object[]{
                    "The registration key is not correct!\nPlease try it again!\n\n"}, -1, "err");
                setVisible(true);
            } else {
                // The first field must be exactly "[success]"; otherwise the key is rejected with
                // the same message as the other failures.
                if (!decryptedStringArray[0].contentEquals("[success]")) {
                    new JFadeOptionPane(mainFrame.getFrame(), "Unsuccessful registration", new Object[]{
                        "The registration key is not correct!\nPlease try it again!\n\n"}, -1, "err");
                    setVisible(true);
                } else {
                    //License information
                    String licenseType;
                    // The fields are read by position: index 1 is the licensee name, 2 the license
                    // type code and 3 the number of users.
                    String legalUserCount;

                    //Get license type
                    if (decryptedStringArray[2].contentEquals("s")) {
                        licenseType = "User License";
                    } else if (decryptedStringArray[2].contentEquals("specuser")) {
                        licenseType = "Special User License";
                    } else if (decryptedStringArray[2].contentEquals("non-profit")) {
                        licenseType = "Non-Profit License";
                    } else if (decryptedStringArray[2].contentEquals("site")) {
                        licenseType = "Site License";
                    } else {
                        // Any type code that isn't one of the four listed falls through to VIP
                        // License.
                        licenseType = "VIP License";
                    }

                    //Get legal user count
                    legalUserCount = decryptedStringArray[3];

                    //Licensee's name
                    String registeredName = "";
                    //Unicode decode registered name to utf-8
                    registeredName = new String(decryptedStringArray[1].getBytes(), Charset.forName("UTF-8"));

                    //Put program license to Windows Registry
                    WinRegistryAccess winRegistryAccess = new WinRegistryAccess();
                    try {
                        // The full trimmed input, key part plus security code, is stored. The
                        // success message and the main view's update run only if this call returns
                        // without an exception.
                        winRegistryAccess.putToRegistryKey(regkey + securityCode);

                        //Show unlocked dialog
                        String text = "<html><b>Congratulations!";
                        text += "<div style=\"margin-top:4px;\">Thank you for your registration!</b></div><br />";
                        text += "You have got a <b>Lifetime Free Updates</b> for this software license!<br />";
                        text += "Further information: <u>" + CALSALINToImageView.getMainWebsite() + "</u><br /><br />";
                        text += " Registered name: <b>" + registeredName + "</b><br />";
                        text += " License type: <b>" + licenseType + "</b><br />";
                        // The user count is shown only for the plain User License type, code "s".
                        if (licenseType.equals("User License")) {
                            text += "Legal number of user(s): <b>" + legalUserCount + "</b><br />";
                        }
                        text += "<br /></html>";

                        //Show successful registration message!
                        new JFadeOptionPane(mainFrame.getFrame(), "Successful registration", new Object[]{
                            text}, -1, "info");

                        //Update the main frame's version state
                        mainFrame.setTrialVersion();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**Cancel registration*/
    private void Cancel(java.awt.event.ActionEvent evt) {
        // Cancel disposes the dialog, unlike a failed Unlock, which only hides it and shows it
        // again.
        dispose();
    }

    /**Set focus always to text field*/
    private void setFocus(WindowEvent evt) {
        // Runs on every activation, so any text typed before a reopen is dropped, and focus
        // returns to the key box.
        regKeyTextArea.setText(null);
        regKeyTextArea.requestFocus();
    }

    /**Purchase license*/
    private void PurchaseLicenseLink(MouseEvent evt) {
        //Open license purchase web page
        BrowserLauncher brl = new BrowserLauncher();
        // The purchase URL is the buy link with the product's web-database ID added as the id
        // query parameter.
        brl.openURL(CALSALINToImageView.getProductsBuyLink() + "?id=" + CALSALINToImageView.getWebDatabaseProductID(), mainFrame.getFrame());
    }

    /**Purchase license*/
    private void OrderNow(java.awt.event.ActionEvent evt) {
        //Open license purchase web page
        BrowserLauncher brl = new BrowserLauncher();
        // Builds the same URL as the instructions label's click handler, so both purchase entry
        // points open the same page.
        brl.openURL(CALSALINToImageView.getProductsBuyLink() + "?id=" + CALSALINToImageView.getWebDatabaseProductID(), mainFrame.getFrame());
    }

    //Variables declaration - do not modify
    private javax.swing.JButton cancelButton;
    /**
     * Holds the HTML instructions and opens the purchase page when clicked.
     */
    private javax.swing.JLabel infoLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanelLocker;
    private javax.swing.JPanel jPanelMain;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JButton orderButton1;
    /**
     * Source of the registration key read by Unlock and cleared by setFocus.
     */
    private javax.swing.JTextArea regKeyTextArea;
    private javax.swing.JButton registerButton;
    //End of variables declaration

    //Private objects
    //The caller main frame view
    private CALSALINToImageView mainFrame;
}
