/*
 * Shows a modal dialog that explains how to upgrade the license and takes a registration key. On
 * Upgrade it checks the key. The key is split into ciphertext and key parts, hex-decoded,
 * decrypted with AES, and split into fields. If the first field marks success, the key is written
 * through WinRegistryAccess and the main view is switched with setTrialVersion. The constructor
 * builds the widgets through initComponents, fills in the HTML help text, packs again and binds
 * ESC to closing. The buttons and the clickable help label go to Unlock, Cancel, OrderNow and
 * PurchaseLicenseLink. Each window activation clears the key box.
 */
package com.calsalin.pdftoimage;

import com.calsalin.pdftoimage.resources.BrowserLauncher;
import com.calsalin.pdftoimage.resources.JFadeDialog;
import com.calsalin.pdftoimage.resources.JFadeOptionPane;
import com.calsalin.pdftoimage.resources.WinRegistryAccess;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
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
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Modal upgrade dialog; the constructor must run initComponents before anything touches infoLabel,
 * jPanelMain or regKeyTextArea, because those fields stay null until then.
 */
public class UpgradeLicenseDialog
    extends JFadeDialog
{
    /**
     * Owning view: gives the parent frame for this dialog and its message boxes, and receives
     * setTrialVersion after a successful upgrade.
     */
    private CALSALINToImageView        mainFrame;

    private JButton                 cancelButton;
    private JLabel                  infoLabel;
    private JLabel                  jLabel1;
    private JPanel                  jPanel2;
    private JPanel                  jPanel3;
    private JPanel                  jPanel4;
    /**
     * Centre panel holding the help text, separators, key label and key box; it paints the faded
     * lock picture over them.
     */
    private LockerPanel             jPanelLocker;
    private JPanel                  jPanelMain;
    private JScrollPane             jScrollPane1;
    private JSeparator              jSeparator1;
    private JSeparator              jSeparator2;
    private JButton                 newRegisterButton;
    private JButton                 orderButton1;
    /**
     * Input for the registration key; Unlock trims it and reads the last 32 characters as the
     * security code and the rest as the encrypted key.
     */
    private JTextArea               regKeyTextArea;

    /**
     * Panel that draws a faint lock image on top of its children after the normal painting.
     */
    private class LockerPanel
        extends JPanel
    {
        /**
         * Loads the image fresh on every repaint, relative to this class's package, and copies it
         * into an ARGB buffer. It is drawn after super.paint so it lies over the child components,
         * at 14% opacity and 40 pixels from the top. For a 600-pixel-wide panel and a 64-pixel
         * icon, the x position is 600 - 64 - 10 = 526.
         */
        public void paint(Graphics g)
        {
            super.paint(g);

            ImageIcon image = new ImageIcon(getClass().getResource("resources/images/locker.png"));
            BufferedImage bufferedImage =
                new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics graphics = bufferedImage.getGraphics();
            graphics.drawImage(image.getImage(), 0, 0, null);

            // Works on a copy of the graphics context, so the composite and hint changes do not
            // leak into later painting; the copy is disposed at the end.
            Graphics2D g2d = (Graphics2D) g.create();
            
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.14f));
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.drawImage(bufferedImage, getWidth() - image.getIconWidth() - 10, 40, null);

            g2d.dispose();
        }
    }

    /**
     * Builds the widgets, sets the long HTML help text, then packs a second time, because the text
     * changes the label's preferred size. ESC is bound on both the main panel and the key box.
     */
    public UpgradeLicenseDialog(CALSALINToImageView mainFrame, String productSecurityCode)
    {
        super(mainFrame.getFrame(), true);
        this.mainFrame = mainFrame;

        initComponents();

        String infoText =
            "<html>Need more usable functions without restriction of current " +
            "license type, such as using the <i><b>watermark<br />";
        infoText += "<div style=\"margin-top:2px;\">" +
            "subsystem</b></i> or need <i><b>command-line support</b></i>? " +
            "Upgrade the software license and <b>save your money</b>!</div><br />";
        infoText += "<b><u>What is an upgrade license?</u></b><br />";
        infoText += "<div style=\"margin-top:8px;\">";
        infoText += "An upgrade license allows customers who have purchased a " +
            "license type of this software to upgrade a<br />";
        infoText += "more valuable, more functionality software license " +
            "<u>without paying the full license fee</u>.</div><br />";
        infoText += "<b><u>Upgrade license registration steps</u>:</b>";
        infoText += "<div style=\"margin-top:8px;\">";
        // The whole label carries a hand cursor and a click handler that opens the upgrade page,
        // so the "Click here" wording works anywhere on the text.
        infoText += "&#8226;&nbsp;<b><i>Click here</b></i> or on <b>Order " +
            "now</b> button below to upgrade <b>" + CALSALINToImageView.getProductName() +
            " " + CALSALINToImageView.getAppVersion() + "</b><br />";
        infoText += "&nbsp;&nbsp;&nbsp;software license through <b><u>" +
            CALSALINToImageView.getProductsUpgrageLicenseLink() +
            "</u></b> website.<br />";
        infoText += "<div style=\"margin-top:4px;\">&nbsp;&nbsp;&nbsp;Your " +
            "current license type is <u>" + CALSALINToImageView.getLicenseType() +
            "</u>.</div></div>";
        infoText += "<div style=\"margin-top:10px;\">";
        infoText += "&#8226;&nbsp;Select the new license type what is you " +
            "want to upgrade for</div>";
        infoText += "<div style=\"margin-top:6px;\">";
        infoText += "&#8226;&nbsp;Purchase an upgrade software license</div>";
        infoText += "<div style=\"margin-top:6px;\">";
        infoText += "&#8226;&nbsp;After the registration procedure, check " +
            "your registration email for further informations that contains<br />";
        infoText += "&nbsp;&nbsp;&nbsp;the registration key</div><br />";
        infoText += "<i><b>The registration key is similar to the following:" +
            "</b></i><br />";
        infoText += "<div style=\"margin-top:4px;\">";
        infoText += "&nbsp;&nbsp;&nbsp;620500B0DE3CAEC1A6F74D0B0B0002EF0FF312" +
            "BAC940FD683293BDC69F359D69C859<br />";
        infoText += "&nbsp;&nbsp;&nbsp;873BE73217B1C4FA93B5A89F0C87DC473C6173" +
            "DBCDB7FA4A80D3FB23FF54F865E0C</div>";
        infoText += "<div style=\"margin-top:8px;\">";
        infoText += "&#8226;&nbsp;Type your registration key into the box " +
            "below <i>(recommend to use the copy-paste method)</i></div>";
        infoText += "<div style=\"margin-top:6px;\">";
        infoText += "&#8226;&nbsp;Click on <b><i>Upgrade</i></b> button</div></html>";
        infoLabel.setText(infoText);
        
        // Re-sizes the dialog to fit the help text; the earlier pack in initComponents ran while
        // the label was still empty.
        pack();

        // Allow to close the form by pressing the ESC button
        JDialog frame = this;

        // Posts a WINDOW_CLOSING event instead of calling dispose directly. ESC therefore goes
        // through the same path as the title-bar close button, which ends in DISPOSE_ON_CLOSE.
        class ExitAction
            extends AbstractAction
        {
            public void actionPerformed(ActionEvent e)
            {
                WindowEvent windowClosingEvent = new WindowEvent(frame, WindowEvent.WINDOW_CLOSING);
                frame.getToolkit().getSystemEventQueue().postEvent(windowClosingEvent);
            }
        };

        Action exitAction = new ExitAction();

        // WHEN_IN_FOCUSED_WINDOW lets ESC work wherever the focus is inside the dialog.
        jPanelMain.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");

        jPanelMain.getActionMap().put("exitAction", exitAction);

        // The key box also binds ESC in its own WHEN_FOCUSED map. The focused component's map is
        // checked first, so ESC closes the dialog directly while typing in the box.
        regKeyTextArea.getInputMap(JPanel.WHEN_FOCUSED).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");

        regKeyTextArea.getActionMap().put("exitAction", exitAction);
    }

    /**
     * Creates and lays out all widgets, reading titles, texts, fonts and icons from the
     * UpgradeLicenseDialog resource map. The centre panel uses a two-column grid: help text,
     * separator, key label with key box, separator. A bottom bar holds Order on the left and
     * Upgrade/Cancel on the right.
     */
    private void initComponents()
    {

        jPanelMain = new JPanel();
        jPanelLocker = new LockerPanel();
        infoLabel = new JLabel();
        jSeparator1 = new JSeparator();
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        regKeyTextArea = new JTextArea();
        jSeparator2 = new JSeparator();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        orderButton1 = new JButton();
        jPanel3 = new JPanel();
        newRegisterButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        ResourceMap resourceMap = Application.getInstance(CALSALINToImage.class).getContext()
            .getResourceMap(UpgradeLicenseDialog.class);
        setTitle(resourceMap.getString("Form.title"));
        setModal(true);
        setName("Form");
        setResizable(false);
        // Every activation calls setFocus, which empties the key box. This includes the one after
        // Unlock hides and re-shows the dialog on a bad key.
        addWindowListener(new WindowAdapter()
        {

            public void windowActivated(WindowEvent evt)
            {
                setFocus(evt);
            }
        });

        jPanelMain.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));
        jPanelMain.setName("jPanelMain");
        jPanelMain.setLayout(new BorderLayout());

        jPanelLocker.setName("jPanelLocker");
        jPanelLocker.setLayout(new GridBagLayout());

        infoLabel.setToolTipText(resourceMap.getString("infoLabel.toolTipText"));
        infoLabel.setName("infoLabel");
        infoLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        infoLabel.addMouseListener(new MouseAdapter()
        {

            public void mouseClicked(MouseEvent evt)
            {
                PurchaseLicenseLink(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelLocker.add(infoLabel, gridBagConstraints);

        jSeparator1.setName("jSeparator1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 0, 12, 0);
        jPanelLocker.add(jSeparator1, gridBagConstraints);

        jLabel1.setFont(resourceMap.getFont("jLabel1.font"));
        jLabel1.setText(resourceMap.getString("jLabel1.text"));
        jLabel1.setName("jLabel1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // The label sits at the top-right of its cell, so it lines up with the first row of the
        // taller key box beside it.
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanelLocker.add(jLabel1, gridBagConstraints);

        // Only vertical scrolling is allowed; line wrap breaks the long hex key across the four
        // visible rows.
        jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setName("jScrollPane1");
        jScrollPane1.setPreferredSize(new Dimension(200, 85));
        regKeyTextArea.setColumns(20);
        regKeyTextArea.setLineWrap(true);
        regKeyTextArea.setRows(4);
        regKeyTextArea.setText(resourceMap.getString("regKeyTextArea.text"));
        regKeyTextArea.setMargin(new Insets(2, 4, 2, 4));
        regKeyTextArea.setName("regKeyTextArea");
        regKeyTextArea.setPreferredSize(new Dimension(190, 50));
        jScrollPane1.setViewportView(regKeyTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 6, 0, 0);
        jPanelLocker.add(jScrollPane1, gridBagConstraints);

        jSeparator2.setName("jSeparator2");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(12, 0, 10, 0);
        jPanelLocker.add(jSeparator2, gridBagConstraints);

        jPanelMain.add(jPanelLocker, BorderLayout.CENTER);

        jPanel2.setName("jPanel2");
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setName("jPanel4");
        jPanel4.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));

        orderButton1.setIcon(resourceMap.getIcon("orderButton1.icon"));
        orderButton1.setText(resourceMap.getString("orderButton1.text"));
        orderButton1.setFocusPainted(false);
        orderButton1.setIconTextGap(6);
        orderButton1.setMargin(new Insets(2, 2, 2, 2));
        orderButton1.setName("orderButton1");
        orderButton1.setPreferredSize(new Dimension(100, 24));
        // Order button and help-label click both open the same upgrade link.
        orderButton1.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                OrderNow(evt);
            }
        });
        jPanel4.add(orderButton1);

        jPanel2.add(jPanel4, BorderLayout.WEST);

        jPanel3.setName("jPanel3");
        jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));

        newRegisterButton.setIcon(resourceMap.getIcon("newRegisterButton.icon"));
        newRegisterButton.setText(resourceMap.getString("newRegisterButton.text"));
        newRegisterButton.setToolTipText(resourceMap.getString("newRegisterButton.toolTipText"));
        newRegisterButton.setFocusPainted(false);
        newRegisterButton.setIconTextGap(6);
        newRegisterButton.setMargin(new Insets(2, 2, 2, 2));
        newRegisterButton.setName("newRegisterButton");
        newRegisterButton.setPreferredSize(new Dimension(100, 24));
        newRegisterButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                Unlock(evt);
            }
        });
        jPanel3.add(newRegisterButton);

        cancelButton.setIcon(resourceMap.getIcon("cancelButton.icon"));
        cancelButton.setText(resourceMap.getString("cancelButton.text"));
        cancelButton.setFocusPainted(false);
        cancelButton.setMargin(new Insets(2, 2, 2, 2));
        cancelButton.setName("cancelButton");
        cancelButton.setPreferredSize(new Dimension(100, 24));
        cancelButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                Cancel(evt);
            }
        });
        jPanel3.add(cancelButton);

        jPanel2.add(jPanel3, BorderLayout.EAST);

        jPanelMain.add(jPanel2, BorderLayout.SOUTH);

        getContentPane().add(jPanelMain, BorderLayout.CENTER);

        pack();
    }

    /**
     * Validates the entered key and applies it. Blank input only clears and refocuses the box.
     * Otherwise the last 32 characters become the security code and the rest the encrypted key.
     * Both are hex-decoded, the key part is decrypted with AES/CBC using the security-code bytes
     * as the key, and the text is split on ":|:". Field 0 must equal "[success]", field 1 holds
     * the registered name and field 2 the license code. Any parse or decrypt exception just sets
     * error.
     */
    private void Unlock(ActionEvent evt)
    {
        if (!regKeyTextArea.getText().trim().equals("")) {
            Boolean error = false;
            String[] decryptedStringArray = null;
            String regkey = null;
            String securityCode = null;
            int regkeyLength = 0, securityCodeLength = 0;

            try {
                regkey = regKeyTextArea.getText().trim();
                // Input shorter than 32 characters makes substring throw, which is caught and
                // marks the key as wrong.
                securityCode = regkey.substring(regkey.length() - 32);
                regkey = regkey.substring(0, regkey.length() - 32);
                regkeyLength = regkey.length();
                securityCodeLength = securityCode.length();
            } catch (Exception ex) {
                error = true;
            }

            // Both parts need an even length, since every two hex characters make one byte. A
            // 97-character input leaves a 65-character key part and fails here. The 32-character
            // check can only fail if the split above threw.
            if (((regkeyLength & 1) != 0) || ((securityCodeLength & 1) != 0)
                || (securityCodeLength != 32)) {
                error = true;
            }

            if (!error) {
                try {
                    // For a 96-character input the key part is 64 hex characters, giving 32
                    // ciphertext bytes (two AES blocks). The 32-character security code gives 16
                    // bytes, an AES-128 key.
                    byte regKeyBytesCrypt[] = new byte[regkeyLength / 2];
                    int regKeyIndex = 0;

                    for (int i = 0; i < regkeyLength; i += 2) {
                        // Integer.parseInt with radix 16 throws on a non-hex pair, which the catch
                        // below turns into an error.
                        int intValue = Integer.parseInt(regkey.substring(i, i + 2), 16);

                        regKeyBytesCrypt[regKeyIndex++] = (byte) intValue;
                    }

                    byte securityCodeBytesCrypt[] = new byte[securityCodeLength / 2];
                    int securityCodeIndex = 0;

                    for (int i = 0; i < securityCodeLength; i += 2) {
                        int intValue = Integer.parseInt(securityCode.substring(i, i + 2), 16);

                        securityCodeBytesCrypt[securityCodeIndex++] = (byte) intValue;
                    }

                    // NoPadding means the decrypted text keeps any filler bytes the encoder added;
                    // trim below strips the whitespace and control ones at the ends.
                    Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                    SecretKeySpec keySpec = new SecretKeySpec(securityCodeBytesCrypt, "AES");
                    IvParameterSpec ivSpec = new IvParameterSpec("4HCrk1E3uqYY9JvH".getBytes());

                    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

                    ByteArrayInputStream regKeyCrypt = new ByteArrayInputStream(regKeyBytesCrypt);
                    CipherInputStream cis = new CipherInputStream(regKeyCrypt, cipher);
                    ByteArrayOutputStream regKeyDecrypt = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8];
                    int count;

                    // Reads through the cipher stream in small chunks until end of input,
                    // collecting the plaintext in memory.
                    while ((count = cis.read(buffer)) != -1) {
                        regKeyDecrypt.write(buffer, 0, count);
                    }

                    regKeyDecrypt.flush();
                    regKeyDecrypt.close();
                    cis.close();
                    regKeyCrypt.close();

                    // ByteArrayOutputStream.toString decodes with the platform default charset.
                    String decryptedString = regKeyDecrypt.toString().trim();

                    // If the input is exactly 32 characters, the key part is empty and the
                    // plaintext is empty. The split then yields one empty field, which fails the
                    // "[success]" test below.
                    decryptedStringArray = decryptedString.split(":\\|:");
                } catch (Exception ex) {
                    error = true;
                }
            }

            // Hides the dialog so the message box appears alone. On either failure branch it is
            // shown again, and the activation handler clears the box for a retry.
            setVisible(false);

            if (error) {
                new JFadeOptionPane(
                    mainFrame.getFrame(),
                    "Unsuccessful upgrade license",
                    new Object[] { "The registration key is not correct!\nPlease try it again!\n\n" },
                    JOptionPane.CLOSED_OPTION, "err");
                setVisible(true);
            } else if (!decryptedStringArray[0].contentEquals("[success]")) {
                new JFadeOptionPane(
                    mainFrame.getFrame(),
                    "Unsuccessful upgrade license",
                    new Object[] { "The registration key is not correct!\nPlease try it again!\n\n" },
                    JOptionPane.CLOSED_OPTION, "err");
                setVisible(true);
            } else {
                String licenseType;

                // Maps the code in field 2 to a display name. "s", "specuser", "non-profit" and
                // "site" have their own names; any other value is shown as VIP License.
                if (decryptedStringArray[2].contentEquals("s")) {
                    licenseType = "User License";
                } else if (decryptedStringArray[2].contentEquals("specuser")) {
                    licenseType = "Special User License";
                } else if (decryptedStringArray[2].contentEquals("non-profit")) {
                    licenseType = "Non-Profit License";
                } else if (decryptedStringArray[2].contentEquals("site")) {
                    licenseType = "Site License";
                } else {
                    licenseType = "VIP License";
                }

                String registeredName = "";

                // Re-encodes field 1 with the default charset and decodes those bytes as UTF-8 for
                // display.
                registeredName = new String(decryptedStringArray[1].getBytes(), Charset.forName("UTF-8"));

                WinRegistryAccess winRegistryAccess = new WinRegistryAccess();

                try {
                    // Stores the whole trimmed input (key part plus security code) through
                    // WinRegistryAccess. If this or anything after it throws, the exception is
                    // dropped. The success message and setTrialVersion are then skipped, and the
                    // dialog stays hidden.
                    winRegistryAccess.putToRegistryKey(regkey + securityCode);

                    String text =
                        "<html><b>Congratulations!<br /><br />Thank you for your upgrading license!</b>" +
                        "<br /><br />You have got a <b>Free Lifetime Updates</b> for this software license!<br />";

                    text += "Further information: <u>" + CALSALINToImageView.getMainWebsite() +
                        "</u><br /><br />";
                    text += " Registered name: <b>" + registeredName +
                        "</b><br />";
                    text += " License type: <b>" + licenseType + "</b><br /><br /></html>";
                    new JFadeOptionPane(mainFrame.getFrame(), "Successful upgrade license",
                        new Object[] { text }, JOptionPane.CLOSED_OPTION, "info");
                    mainFrame.setTrialVersion();
                } catch (Exception ex) {
                }
            }
        } else {
            // Whitespace-only input gets no message; the box is emptied and given focus so the
            // user can type again.
            regKeyTextArea.setText("");
            regKeyTextArea.grabFocus();
        }
    }

    /**
     * Disposes directly; ESC reaches the same end through the closing event.
     */
    private void Cancel(ActionEvent evt)
    {
        dispose();
    }

    /**
     * Runs on each window activation: empties the key box and asks for keyboard focus there.
     */
    private void setFocus(WindowEvent evt)
    {
        regKeyTextArea.setText(null);
        regKeyTextArea.requestFocus();
    }

    /**
     * Opens the upgrade page in a browser, with the main frame as the parent window for
     * BrowserLauncher.
     */
    private void PurchaseLicenseLink(MouseEvent evt)
    {
        BrowserLauncher brl = new BrowserLauncher();

        brl.openURL(
            CALSALINToImageView.getProductsUpgrageLicenseLink(),
            mainFrame.getFrame());
    }

    /**
     * Same target as the help-label click, reached from the Order button.
     */
    private void OrderNow(ActionEvent evt)
    {
        BrowserLauncher brl = new BrowserLauncher();

        brl.openURL(
            CALSALINToImageView.getProductsUpgrageLicenseLink(),
            mainFrame.getFrame());
    }
}
