package com.calsalin.pdftoimage;

import com.calsalin.pdftoimage.resources.BrowserLauncher;
import com.calsalin.pdftoimage.resources.JFadeDialog;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * The application's About box.
 * Can also show the registration details of the software.
 */
public class AboutWindow extends JFadeDialog {

    /**
     * The main frame that spawns this dialog.
     */
    private CALSALINToImageView mainFrame;
    /**
     * The copyright information about this application.
     */
    private String copyrightString;

    /**
     * An extension of the JPanel to include and draw the FM logo in the background.
     */
    private class FMLogoPanel extends JPanel {
        /**
         * Paint the FM logo.
         */
        @Override
        public void paint(Graphics g) {
            // Children are painted first, so the logo drawn below lands on top of them rather than
            // behind them.
            super.paint(g);
            // The image is loaded from the classpath on every repaint, relative to this class's
            // package, then copied into an ARGB buffer so its alpha survives the composite below.
            ImageIcon image = new ImageIcon(getClass().getResource("resources/images/fmlogo.png"));
            BufferedImage bufferedImage = new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics gr = bufferedImage.getGraphics();
            gr.drawImage(image.getImage(), 0, 0, null);
            gr.dispose();

            // Works on a copy of the Graphics so the 60% alpha composite and the hint do not carry
            // over to other painting that uses the caller's Graphics; the copy is disposed
            // afterwards.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Right-aligns the logo at the top edge: for a 400 px wide panel and a 120 px logo, x
            // = 400 - 120 = 280, y = 0.
            g2d.drawImage(bufferedImage, getWidth() - image.getIconWidth(), 0, null);
            g2d.dispose();
        }
    }

    /**
     * Creates a new instance of AboutWindow.
     */
    public AboutWindow(CALSALINToImageView mainFrame) {
        // The owner frame comes from the main view, and true makes the dialog modal, blocking
        // input to that frame while it is shown.
        super(mainFrame.getFrame(), true);
        this.mainFrame = mainFrame;

        // initialize the dialog's components
        initComponents();

        // Overrides any title from the form resources; this must run after initComponents, which
        // would otherwise set the form's own values.
        setTitle("About " + CALSALINToImageView.getProductName());

        // The credits button stays in the button row but is hidden.
        jButtonCredits.setVisible(false);

        // Trial builds get no right margin, and registered builds a 30 px one. The field keeps the
        // text without its closing tags, which are appended only for the label at the end.
        copyrightString = "<html>";
        if (CALSALINToImageView.getTrialVersion()) {
            copyrightString = copyrightString + "<div style=\"margin-right:0px\">";
        } else {
            copyrightString = copyrightString + "<div style=\"margin-right:30px\">";
        }
        copyrightString = copyrightString + "<b>" + CALSALINToImageView.getProductName() + " " + CALSALINToImageView.getAppVersion() + "</b><br />";
        copyrightString = copyrightString + "\u00a9 " + CALSALINToImageView.getSoftwareReleaseYear() + " Sample Vendor Inc. - " + CALSALINToImageView.getMainWebsite();
        copyrightString = copyrightString + "<br /><div style=\"margin-top:4px\"><hr /></div>";
        jLabelCopyRight.setText(copyrightString + "</div></html>");

        // Shows the short site name, prefixed with a scheme and underlined so it reads as a link;
        // clicking it goes to RegisterSoftwareLink.
        registerWebsiteLabel.setText("<html><p align=\"center\"><u>http://" + CALSALINToImageView.getMainWebsiteShortName() + "/</u></p></html>");

        // register ESC to close the About window
        JDialog frame = this;
        // Posts a WINDOW_CLOSING event instead of calling dispose directly. The close then takes
        // the same path as the title-bar button, ending in the DISPOSE_ON_CLOSE set in
        // initComponents.
        class ExitAction extends AbstractAction {
            public void actionPerformed(ActionEvent e) {
                WindowEvent windowClosingEvent = new WindowEvent(frame, WindowEvent.WINDOW_CLOSING);
                  frame.getToolkit().getSystemEventQueue().postEvent(windowClosingEvent);
            }
        };
        final Action exitAction = new ExitAction();
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has
        // focus, not only when the main panel itself has focus.
        jPanelMain.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        jPanelMain.getActionMap().put("exitAction", exitAction);
        // exit register ESC
    }

    /**
     * Shows the registration details and removes the order and registration buttons.
     * @param name the registered name
     * @param type the license type
     * @param count the legal number of users
     */
    public void SetRegistrationInfo(String name, String type, String count) {
        // Name, type and count are inserted into the HTML unchanged. A null type throws a
        // NullPointerException at the equals check below.
        String info;
        info = "<html><div style=\"margin-top:4px\"><b>This software is registered to:</b></div>";
        info = info + "<div style=\"margin-top:20px;\">Name:<b> " + name + "</b></div>";
        info = info + "<div style=\"margin-top:6px;\">License type:<b> " + type + "</b></div>";
        // The user count appears only when the type matches "User License" exactly, case included;
        // other license types show name and type only.
        if (type.equals("User License")) {
            info = info + "<div style=\"margin-top:6px;\">Legal number of user(s):<b> " + count + "</b></div>";
        }
        info = info + "</html>";
        warningLabel.setText(info);

        // change the icon and tooltip of the website link
        registerWebsiteLabel.setIcon(new ImageIcon(getClass().getResource("resources/images/icon_webpage_home.gif")));
        // The icon and tooltip set from resources in initComponents are replaced here.
        registerWebsiteLabel.setToolTipText("Software's website");

        // GridBagLayout takes constraints when a component is added, so the label is removed and
        // re-added. The new constraints put it in row 1 at the left, with a 30 px top gap instead
        // of the centred 8/16 px insets.
        textPanel.remove(registerWebsiteLabel);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(30, 0, 0, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        textPanel.add(registerWebsiteLabel, gridBagConstraints);

        // remove the order button and re-enter registration key buttons
        jPanel2.remove(jPanelSpacer);
        // Leaves only the OK button and the hidden credits button in the button row.
        jPanel2.remove(orderButton);
        jPanel2.remove(registrationButton);
        JPanel spacerPanel = new JPanel();
        // A 36 px wide filler in the CENTER slot of the logo panel, between the splash label
        // (WEST) and the text panel (EAST).
        spacerPanel.setPreferredSize(new Dimension(36, 0));
        jPanelFMLogo.add(spacerPanel, BorderLayout.CENTER);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {// GEN-BEGIN:initComponents
        jPanelMain = new javax.swing.JPanel();
        jPanelFMLogo = new FMLogoPanel();
        jPanel1 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jLabelCopyRight = new javax.swing.JLabel();
        splashLabel = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        textPanel = new javax.swing.JPanel();
        warningLabel = new javax.swing.JLabel();
        registerWebsiteLabel = new javax.swing.JLabel();
        jSeparator2 = new javax.swing.JSeparator();
        jPanel5 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        jButtonCredits = new javax.swing.JButton();
        jPanelSpacer = new javax.swing.JPanel();
        orderButton = new javax.swing.JButton();
        registrationButton = new javax.swing.JButton();

        // Required by the Escape action: the posted WINDOW_CLOSING event disposes the dialog
        // through this setting.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);
        setName("Form"); // NOI18N
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        jPanelMain.setName("jPanelMain"); // NOI18N
        // The main panel holds the logo panel in its centre and the button area to the south, with
        // 30 px horizontal and 10 px vertical gaps.
        jPanelMain.setLayout(new java.awt.BorderLayout(30, 10));

        jPanelFMLogo.setName("jPanelFMLogo"); // NOI18N
        jPanelFMLogo.setLayout(new java.awt.BorderLayout(0, 20));

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setOpaque(false);
        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setLayout(new java.awt.GridBagLayout());

        ResourceMap resourceMap = Application.getInstance(CALSALINToImage.class).getContext().getResourceMap(AboutWindow.class);
        jLabelCopyRight.setText(resourceMap.getString("jLabelCopyRight.text"));
        jLabelCopyRight.setName("jLabelCopyRight"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel4.add(jLabelCopyRight, gridBagConstraints);

        jPanel1.add(jPanel4, java.awt.BorderLayout.WEST);

        jPanelFMLogo.add(jPanel1, java.awt.BorderLayout.NORTH);

        splashLabel.setIcon(resourceMap.getIcon("splashLabel.icon"));
        splashLabel.setText(resourceMap.getString("splashLabel.text"));
        splashLabel.setToolTipText(resourceMap.getString("splashLabel.toolTipText"));
        splashLabel.setName("splashLabel"); // NOI18N
        splashLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        splashLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // A click on the splash image opens the products website.
                ProductWebsiteLink(evt);
            }
        });
        jPanelFMLogo.add(splashLabel, java.awt.BorderLayout.WEST);

        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setLayout(new java.awt.BorderLayout());

        textPanel.setName("textPanel"); // NOI18N
        textPanel.setLayout(new java.awt.GridBagLayout());

        warningLabel.setFont(resourceMap.getFont("warningLabel.font"));
        warningLabel.setText(resourceMap.getString("warningLabel.text"));
        warningLabel.setName("warningLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // Row 0 of the text panel, with a 20 px gap above; SetRegistrationInfo later replaces this
        // label's text.
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 0, 0);
        textPanel.add(warningLabel, gridBagConstraints);

        registerWebsiteLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        registerWebsiteLabel.setFont(resourceMap.getFont("registerWebsiteLabel.font"));
        registerWebsiteLabel.setIcon(resourceMap.getIcon("registerWebsiteLabel.icon"));
        registerWebsiteLabel.setToolTipText(resourceMap.getString("registerWebsiteLabel.toolTipText"));
        registerWebsiteLabel.setIconTextGap(6);
        registerWebsiteLabel.setName("registerWebsiteLabel"); // NOI18N
        registerWebsiteLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                RegisterSoftwareLink(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 16, 0);
        // Row 1 with the generated insets; SetRegistrationInfo re-adds the label with different
        // constraints.
        textPanel.add(registerWebsiteLabel, gridBagConstraints);

        jPanel3.add(textPanel, java.awt.BorderLayout.NORTH);

        jPanelFMLogo.add(jPanel3, java.awt.BorderLayout.EAST);

        jSeparator2.setName("jSeparator2"); // NOI18N
        jPanelFMLogo.add(jSeparator2, java.awt.BorderLayout.SOUTH);

        jPanelMain.add(jPanelFMLogo, java.awt.BorderLayout.CENTER);

        jPanel5.setName("jPanel5"); // NOI18N
        jPanel5.setLayout(new java.awt.GridBagLayout());

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 1, 1, 1));
        jPanel2.setName("jPanel2"); // NOI18N
        // Buttons are centred in one row with 8 px horizontal gaps and no vertical gap.
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 8, 0));

        okButton.setIcon(resourceMap.getIcon("okButton.icon"));
        okButton.setText(resourceMap.getString("okButton.text"));
        okButton.setFocusPainted(false);
        okButton.setIconTextGap(6);
        okButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        okButton.setName("okButton"); // NOI18N
        // Every button has the same 100 x 24 preferred size, so the row's width depends only on
        // how many buttons are present.
        okButton.setPreferredSize(new java.awt.Dimension(100, 24));
        okButton.requestFocus();
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OK(evt);
            }
        });
        jPanel2.add(okButton);

        jButtonCredits.setIcon(resourceMap.getIcon("jButtonCredits.icon"));
        jButtonCredits.setText(resourceMap.getString("jButtonCredits.text"));
        jButtonCredits.setFocusPainted(false);
        jButtonCredits.setIconTextGap(6);
        jButtonCredits.setMargin(new java.awt.Insets(2, 0, 2, 0));
        jButtonCredits.setName("jButtonCredits"); // NOI18N
        jButtonCredits.setPreferredSize(new java.awt.Dimension(100, 24));
        jButtonCredits.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ShowCreditsWindow(evt);
            }
        });
        jPanel2.add(jButtonCredits);

        jPanelSpacer.setName("jPanelSpacer"); // NOI18N
        // A 110 px filler that separates the OK and credits buttons from the order and
        // registration buttons; removed in registered mode.
        jPanelSpacer.setPreferredSize(new java.awt.Dimension(110, 10));
        jPanel2.add(jPanelSpacer);

        orderButton.setIcon(resourceMap.getIcon("orderButton.icon"));
        orderButton.setText(resourceMap.getString("orderButton.text"));
        orderButton.setFocusPainted(false);
        orderButton.setIconTextGap(6);
        orderButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        orderButton.setName("orderButton"); // NOI18N
        orderButton.setPreferredSize(new java.awt.Dimension(100, 24));
        orderButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OrderNow(evt);
            }
        });
        jPanel2.add(orderButton);

        registrationButton.setIcon(resourceMap.getIcon("registrationButton.icon"));
        registrationButton.setText(resourceMap.getString("registrationButton.text"));
        registrationButton.setFocusPainted(false);
        registrationButton.setIconTextGap(6);
        registrationButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        registrationButton.setName("registrationButton"); // NOI18N
        registrationButton.setPreferredSize(new java.awt.Dimension(100, 24));
        okButton.requestFocus();
        registrationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                registrationButtonOK(evt);
            }
        });
        jPanel2.add(registrationButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        jPanel5.add(jPanel2, gridBagConstraints);

        jPanelMain.add(jPanel5, java.awt.BorderLayout.SOUTH);

        gridBagConstraints = new java.awt.GridBagConstraints();
        // A 20 px margin above the main panel, 10 px below it and 30 px on each side, inside the
        // content pane.
        gridBagConstraints.insets = new java.awt.Insets(20, 30, 10, 30);
        getContentPane().add(jPanelMain, gridBagConstraints);

        // Sizes the dialog to its children's preferred sizes as built here.
        pack();
    }//GEN-END:initComponents

    private void OK(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // Releases the dialog's native resources, the same result as closing it or pressing
        // Escape.
        dispose();
    }//GEN-LAST:event_okButtonActionPerformed

    /**
     * Hyperlink to website
     */
    private void ProductWebsiteLink(MouseEvent evt)//GEN-FIRST:event_ProductWebsiteLink
    {
        // A new launcher is created per click; the main frame is passed as the parent window.
        BrowserLauncher brl = new BrowserLauncher();
        brl.openURL(CALSALINToImageView.getProductsWebsite(), mainFrame.getFrame());
    }//GEN-LAST:event_ProductWebsiteLink

    /**
     * Registration link
     */
    private void RegisterSoftwareLink(MouseEvent evt)//GEN-FIRST:event_RegisterSoftwareLink
    {
        BrowserLauncher brl = new BrowserLauncher();
        // Trial builds go to the buy link with "?id=" and the product ID appended; registered
        // builds go to the products website instead.
        if(CALSALINToImageView.getTrialVersion())
            brl.openURL(CALSALINToImageView.getProductsBuyLink() + "?id=" + CALSALINToImageView.getWebDatabaseProductID(), mainFrame.getFrame());
        else
            brl.openURL(CALSALINToImageView.getProductsWebsite(), mainFrame.getFrame());
    }//GEN-LAST:event_RegisterSoftwareLink

    private void ShowCreditsWindow(ActionEvent evt)//GEN-FIRST:event_ShowCreditsWindow
    {//GEN-HEADEREND:event_ShowCreditsWindow
    }//GEN-LAST:event_ShowCreditsWindow

    /**
     * Software registration options button
     */
    private void registrationButtonOK(ActionEvent evt)//GEN-FIRST:event_registrationButtonOK
    {
        // The registration dialog gets the main view and the product security code. It is packed
        // and centred on the main frame before it becomes visible.
        JDialog registrationDialog = new RegistrationDialog(mainFrame, CALSALINToImageView.getProductSecurityCode());
        registrationDialog.pack();
        registrationDialog.setLocationRelativeTo(mainFrame.getFrame());
        // This About dialog is hidden, not disposed, before the registration dialog is shown.
        this.setVisible(false);
        registrationDialog.setVisible(true);
    }//GEN-LAST:event_registrationButtonOK

    /**
     * Order software button
     */
    private void OrderNow(ActionEvent evt)//GEN-FIRST:event_OrderNow
    {
        BrowserLauncher brl = new BrowserLauncher();
        // Uses the buy link with the product ID whether or not the build is a trial.
        brl.openURL(CALSALINToImageView.getProductsBuyLink() + "?id=" + CALSALINToImageView.getWebDatabaseProductID(), mainFrame.getFrame());
    }//GEN-LAST:event_OrderNow

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCredits;
    private javax.swing.JLabel jLabelCopyRight;
    private javax.swing.JPanel jPanel1;
    /**
     * Button row: OK, credits, spacer, order, registration.
     */
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanelFMLogo;
    private javax.swing.JPanel jPanelMain;
    /**
     * Removed from the button row by SetRegistrationInfo.
     */
    private javax.swing.JPanel jPanelSpacer;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JButton okButton;
    private javax.swing.JButton orderButton;
    /**
     * Moved within textPanel and given a new icon by SetRegistrationInfo.
     */
    private javax.swing.JLabel registerWebsiteLabel;
    private javax.swing.JButton registrationButton;
    private javax.swing.JLabel splashLabel;
    private javax.swing.JPanel textPanel;
    /**
     * Shows resource text until SetRegistrationInfo replaces it with registration details.
     */
    private javax.swing.JLabel warningLabel;
    // End of variables declaration//GEN-END:variables
}
