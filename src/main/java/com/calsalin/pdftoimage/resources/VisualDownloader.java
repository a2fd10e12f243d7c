/*
 * Shows a modal progress dialog while a SwingWorker copies a URL byte by byte into a local file.
 * The worker, a once-a-second timer task and the window-closing handler share the volatile canRun
 * flag. Closing pauses the copy while the user is asked to confirm: Yes cancels and interrupts the
 * worker, and No resumes it. The worker reports percent through setProgress, and the listener in
 * download() updates the labels on the event thread. At 100 the listener either closes the dialog
 * or, for an update download, exits the application. Errors and cancels reach the main view as
 * flags, split by needRestart.
 */
package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class VisualDownloader extends javax.swing.JDialog {
    /**
     * Set by the worker's catch block. The progress listener reads it on the event thread to
     * choose between updating the labels and disposing.
     */
    private volatile Boolean error = false;
    /**
     * Shared with windowClosing, which flushes and closes it on cancel; the worker opens it.
     */
    private FileOutputStream fos;
    /**
     * Created by download(); windowClosing cancels it and then clears it.
     */
    private DownloadWorker downloadWorker;
    private final JDialog thisDialog;
    private String title;
    private String url;
    private String localPath;
    /**
     * Selects the update path: which of the main view's cancel and error flags are set, and
     * whether a finished download exits with status 3 or just closes the dialog.
     */
    private Boolean needRestart;
    /**
     * Run/pause switch shared by the event thread, the timer thread and the worker thread. False
     * pauses the copy loop and the speed timer's count; true lets them go on.
     */
    private volatile Boolean canRun;
    /**
     * Content length from the connection, -1 when the server gives none. It sets the unit in
     * metric and the base for the percent.
     */
    private int fileSize;
    private String downloadSpeed;
    /**
     * Bytes written so far. The timer divides it by the elapsed ticks, and the size label scales
     * it by metric.
     */
    private int currentSize;
    /**
     * "bytes", "K" or "M", picked once from fileSize so both halves of the size label use the same
     * unit.
     */
    private String metric;
    /**
     * Handed to the fade-in in windowOpened, where a plain this would name the anonymous listener.
     */
    private JDialog frame = this;
    private javax.swing.JFrame parent;

    /** Creates new form VisualDownloader */
    public VisualDownloader(final javax.swing.JFrame parent, String title, String url, String localPath, final Boolean needRestart) {
        // Starts fully transparent so the fade-in on windowOpened begins from invisible.
        if (CALSALINToImageView.isEnableWindowFadeEffects())
            com.sun.awt.AWTUtilities.setWindowOpacity(this, 0.0f);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                if (CALSALINToImageView.isEnableWindowFadeEffects())
                    new WindowFader(true, CALSALINToImageView.getChildWindowFadeInSpeed(), frame);
            }

            @Override
            public void windowClosing(WindowEvent e) {
                // Pauses first: the copy loop writes the byte it holds, flushes and sleeps until
                // canRun is true again.
                canRun = false;
                JFadeOptionPane op = new JFadeOptionPane(parent, "Cancel downloading",
                        new Object[]{"Are you sure you want to cancel downloading?"}, JOptionPane.YES_NO_OPTION, null);

                // The outer catch swallows the NullPointerException raised when download() has not
                // created the worker; dispose and the cancel flag have already run by then.
                try {
                    // closed without an answer (no value) the download goes on, as with No
                    if (op.getValue() instanceof Integer && ((Integer)op.getValue()).intValue() == JOptionPane.YES_OPTION) {
                        dispose();
                        // Records the cancel in the main view's flag for this kind of download.
                        // The listener's value-100 branch checks the same flag before its success
                        // path.
                        if (needRestart)
                            CALSALINToImageView.setUpdateCancelDownload(true);
                        else
                            CALSALINToImageView.setCancelDownload(true);
                        // interrupts the paused worker, which then stops its timer and closes the streams
                        downloadWorker.cancel(true);
                        downloadWorker = null;
                        // Also flushed and closed in the worker's finally; any failure here is
                        // ignored.
                        try {
                            fos.flush();
                            fos.close();
                        } catch (Exception ex) {}
                        System.gc();
                    }
                    else
                        canRun = true;
                } catch (NullPointerException nullEx) {}
            }
        });

        this.parent = parent;
        this.title = title;
        this.url = url;
        this.localPath = localPath;
        this.needRestart = needRestart;

        thisDialog = this;
        canRun = true;

        // The implicit no-argument JDialog constructor leaves Swing's shared hidden frame as
        // owner, so the icon is set on that frame.
        javax.swing.ImageIcon frameIcon = new javax.swing.ImageIcon(this.getClass().getResource("images/icon_application64.png"));
        ((java.awt.Frame)this.getOwner()).setIconImage(frameIcon.getImage());

        // Modal, so setVisible(true) blocks its caller until dispose; download() has to start the
        // worker before that or from another thread.
        this.setModal(true);

        initComponents();

        // Placeholder until the first positive progress event puts the real title in; the size
        // label starts empty.
        jLabelTitle.setText("Connecting to server...");
        jLabelURL.setText(url);
        jLabelSize.setText(null);

        // Indeterminate while the connection opens; the worker switches it to a percent bar once
        // the streams are open.
        jProgressBarDownload.setIndeterminate(true);
        jProgressBarDownload.setStringPainted(false);

        final JDialog frame = this;
        // Escape dispatches the same WINDOW_CLOSING event as the title-bar close and the Cancel
        // button, so all three go through the confirm-and-pause handler.
        class ExitAction extends AbstractAction {
            @Override
            public void actionPerformed(ActionEvent e) {
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        }

        Action exitAction = new ExitAction();

        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "exitAction");
        this.getRootPane().getActionMap().put("exitAction", exitAction);
    }

    /**
     * Copies off the event thread and passes percent to the listener in download() through
     * setProgress; its finally block ends with setProgress(100).
     */
    private class DownloadWorker extends SwingWorker<Void, Void> {
        @Override
        protected Void doInBackground() {
            java.util.Timer timer = new java.util.Timer();
            // Each tick while running computes the average rate, total bytes over counted ticks,
            // so paused seconds are left out. Example: 3,145,728 bytes after 2 ticks is 1,572,864
            // B/s, at or above 1,048,576, so it becomes 1536 and shows as "1.5 MB/s"; 512,000
            // bytes after 1 tick shows "500.0 KB/s".
            java.util.TimerTask task = new java.util.TimerTask() {
                int counter = 0;
                double currentSpeed;
                String speedMetric;
                DecimalFormat speedFormat = new DecimalFormat("0.0");

                @Override
                public void run() {
                    if (canRun) {
                        counter++;
                        currentSpeed = (double) currentSize / counter;

                        if ((currentSpeed) >= 1048576) {
                            currentSpeed /= 1024;
                            speedMetric = "MB/s";
                        }
                        else
                            speedMetric = "KB/s";

                        downloadSpeed = speedFormat.format(currentSpeed / 1024) + " " + speedMetric;
                    }
                }
            };
            
            // The first tick runs at once, so counter is 1 before any division.
            timer.scheduleAtFixedRate(task, 0, 1000);

            InputStream inputStream = null;

            try {
                URL sourceURL = new URL(url);    //Получаем ссылку
                URLConnection urlC = sourceURL.openConnection();
                inputStream = urlC.getInputStream();
                Boolean download = true;
                // Opened only after the connection's stream, so a connection failure comes before
                // the local file is created.
                fos = new FileOutputStream(localPath);

                // on the event thread: the progress bar's UI may be changing there meanwhile
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        jProgressBarDownload.setIndeterminate(false);
                        jProgressBarDownload.setStringPainted(true);
                    }
                });

                // resumedSize holds currentSize at the last reconnect; starting at -1 lets the
                // first short stream always retry.
                int c, resumedSize = -1;
                currentSize = 0;
                // For -1 no percent is set, and the outer loop ends at the first end of stream.
                fileSize = urlC.getContentLength();
                metric = getMetric(fileSize);

                while (download) {
                    // One byte per read and write. Each byte counts toward currentSize, which the
                    // percent, the speed and the resume offset all use.
                    while ((c = inputStream.read()) != -1) {
                        if (canRun) {
                            fos.write(c);
                            currentSize++;
                            // For fileSize 2000 and currentSize 500 this is 25.0, set as progress
                            // 25; SwingWorker fires an event only when the integer value changes.
                            double percent = ((double)currentSize / fileSize) * 100.0;
                            // a percent only of a known size (-1 when the reply has no length)
                            if (currentSize <= fileSize)
                                setProgress((int) percent);
                        }
                        else {
                            // Paused: the byte already read is still written and flushed, then the
                            // thread sleeps in 100 ms steps. An interrupt from cancel(true) ends
                            // the sleep with InterruptedException.
                            fos.write(c);
                            currentSize++;
                            fos.flush();

                            while (!canRun)
                                Thread.sleep(100);
                        }
                    }

                    if (fileSize < 0 || currentSize == fileSize) //Если скачали файл, то прервём цикл
                        download = false;
                    else if (currentSize == resumedSize) // the reopened stream brought nothing more
                        throw new IOException("The file ended before its size");
                    else {    //Если нет, то переоткрываем соединение и skip'аем уже скачанных
                        // Example: for fileSize 1000 with the first stream ending at 600,
                        // resumedSize becomes 600 and the new stream skips 600 bytes. If that
                        // stream then ends with currentSize still 600, the check above throws.
                        resumedSize = currentSize;
                        inputStream.close();
                        inputStream = sourceURL.openStream();
                        inputStream.skipNBytes(currentSize);
                    }
                }
            } catch (Exception ex) {
                // Any failure, a user's cancel included, stops the timer's counting and marks the
                // error for the listener. Only failures other than the interrupt set the main
                // view's error flag.
                canRun = false;
                error = true;

                if (!(ex instanceof java.lang.InterruptedException)) {
                    if (needRestart)
                        com.calsalin.pdftoimage.CALSALINToImageView.setUpdateDownloadError(true);
                    else
                        com.calsalin.pdftoimage.CALSALINToImageView.setDownloadError(true);
                }
            } finally {
                timer.cancel();
                // When progress is still below 100, as with an unknown size or an early error,
                // this raises one last event that sends the listener to its closing branch.
                setProgress(100);
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ex) {}
            }

            return null;
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabelTitle = new javax.swing.JLabel();
        jLabelURL = new javax.swing.JLabel();
        jProgressBarDownload = new javax.swing.JProgressBar();
        jPanel3 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jLabelSpeed = new javax.swing.JLabel();
        jLabelSize = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jButtonCancel = new javax.swing.JButton();

        // Closing does nothing by itself; the windowClosing handler disposes only after Yes.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // Texts, fonts and the Cancel icon come from the application's resource map, keyed by
        // component name.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.calsalin.pdftoimage.CALSALINToImage.class).getContext().getResourceMap(VisualDownloader.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        setResizable(false);

        // Rows from the top: title, URL, progress bar, then a row with speed on the left and size
        // on the right.
        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 20, 16, 20));
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jLabelTitle.setFont(resourceMap.getFont("jLabelTitle.font")); // NOI18N
        jLabelTitle.setText(resourceMap.getString("jLabelTitle.text")); // NOI18N
        jLabelTitle.setName("jLabelTitle"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(jLabelTitle, gridBagConstraints);

        jLabelURL.setText(resourceMap.getString("jLabelURL.text")); // NOI18N
        jLabelURL.setName("jLabelURL"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        jPanel1.add(jLabelURL, gridBagConstraints);

        jProgressBarDownload.setFont(resourceMap.getFont("jProgressBarDownload.font")); // NOI18N
        jProgressBarDownload.setIndeterminate(true);
        jProgressBarDownload.setName("jProgressBarDownload"); // NOI18N
        jProgressBarDownload.setPreferredSize(new java.awt.Dimension(200, 16));
        jProgressBarDownload.setStringPainted(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(16, 0, 0, 0);
        jPanel1.add(jProgressBarDownload, gridBagConstraints);

        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setLayout(new java.awt.BorderLayout());

        jPanel4.setName("jPanel4"); // NOI18N
        jPanel4.setLayout(new java.awt.BorderLayout());

        jLabelSpeed.setText(resourceMap.getString("jLabelSpeed.text")); // NOI18N
        jLabelSpeed.setName("jLabelSpeed"); // NOI18N
        jPanel4.add(jLabelSpeed, java.awt.BorderLayout.WEST);

        jLabelSize.setText(resourceMap.getString("jLabelSize.text")); // NOI18N
        jLabelSize.setName("jLabelSize"); // NOI18N
        jPanel4.add(jLabelSize, java.awt.BorderLayout.EAST);

        jPanel3.add(jPanel4, java.awt.BorderLayout.CENTER);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        jPanel1.add(jPanel3, gridBagConstraints);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 10, 1));
        jPanel2.setName("jPanel2"); // NOI18N

        jButtonCancel.setIcon(resourceMap.getIcon("jButtonCancel.icon")); // NOI18N
        jButtonCancel.setText(resourceMap.getString("jButtonCancel.text")); // NOI18N
        jButtonCancel.setFocusPainted(false);
        jButtonCancel.setIconTextGap(6);
        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.setPreferredSize(new java.awt.Dimension(100, 24));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CancelDownloading(evt);
            }
        });
        jPanel2.add(jButtonCancel);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a fixed 487 by 195 dialog on the screen.
        setBounds((screenSize.width-487)/2, (screenSize.height-195)/2, 487, 195);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The Cancel button takes the same path as closing the window.
     */
    private void CancelDownloading(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CancelDownloading
        this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }//GEN-LAST:event_CancelDownloading

    /**
     * Scales a byte count to the unit in metric: unchanged for bytes, divided by 1024 for K, and
     * by 1024 twice for M.
     */
    private Double getPartOfText(int value) {
        double retValue;
        if (metric.equals("bytes"))
            retValue = value;
        else {
            if (metric.equals("K"))
                retValue = (double)value / 1024;
            else
                retValue = (double)value / 1024 / 1024;
        }

        return retValue;
    }

    /**
     * Below 1024 is bytes, below 1,048,576 is K, and anything larger is M; a size of -1 gives
     * bytes.
     */
    private String getMetric(int value) {
        String retValue;
        if (value < 1024)
            retValue = "bytes";
        else
            if (value >= 1024 && value < 1048576)
                retValue = "K";
            else
                retValue = "M";

        return retValue;
    }

    /**
     * Example: fileSize 5,242,880 gives metric M, and currentSize 2,621,440 then reads "2.50 /
     * 5.00 M".
     */
    private String getSizeLabel() {
        DecimalFormat twoPlaces = new DecimalFormat("0.00");
        return twoPlaces.format(getPartOfText(currentSize)) + " / " +
                twoPlaces.format(getPartOfText(fileSize)) + " " + metric;
    }

    /**
     * Writes UpdateNotify as true through WinRegistryAccess, just before the update path exits.
     */
    private void saveUpdateSettings() {
        WinRegistryAccess winRegistryAccess = new WinRegistryAccess();
        winRegistryAccess.writeValue("UpdateNotify", "true");
    }

    /**
     * Creates a fresh worker and starts it. The listener below runs on the event thread, where
     * SwingWorker delivers property changes.
     */
    public void download() {
        downloadWorker = new DownloadWorker();

        downloadWorker.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("progress".equals(evt.getPropertyName())) {
                    int value = (Integer) evt.getNewValue();

                    // The first positive percent replaces the connecting text with the title given
                    // to the constructor.
                    if (value > 0) {
                        jLabelTitle.setText(title);
                        jProgressBarDownload.setIndeterminate(false);
                    }

                    // error is set before the finally's setProgress(100), so a failed or cancelled
                    // copy takes the else branch and only disposes.
                    if (!error) {
                        jProgressBarDownload.setValue(value);
                        jLabelSpeed.setText(downloadSpeed);
                        jLabelSize.setText(getSizeLabel());

                        if (value == 100) {
                            downloadWorker = null;
                            System.gc();

                            // the flag that windowClosing sets for this kind of download
                            if (!(needRestart ? CALSALINToImageView.getUpdateCancelDownload() : CALSALINToImageView.getCancelDownload())) {
                                // Update path: after the info dialog, it stores the notify
                                // setting, calls the main view's temp cleanup and ends the process
                                // with status 3.
                                if (needRestart) {
                                    new JFadeOptionPane(parent, "Successful download",
                                            new Object[]{"Click on OK button to launching the new installer!\n" +
                                                        "(The application will terminated)\n\n"}, JOptionPane.DEFAULT_OPTION, "info");

                                    saveUpdateSettings();
                                    CALSALINToImageView.CleanTemp();
                                    System.exit(3);
                                }
                                else {
                                    // Plain download: drops the worker and closes the dialog,
                                    // which returns control to the code that showed it.
                                    downloadWorker = null;
                                    System.gc();
                                    dispose();
                                }
                            }
                        }
                    }
                    else {
                        downloadWorker = null;
                        System.gc();
                        dispose();
                    }
                }
            }
        });

        downloadWorker.execute();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JLabel jLabelSize;
    private javax.swing.JLabel jLabelSpeed;
    private javax.swing.JLabel jLabelTitle;
    private javax.swing.JLabel jLabelURL;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JProgressBar jProgressBarDownload;
    // End of variables declaration//GEN-END:variables

}
