/*
 * Starts the program once for the whole class in a temporary working folder, with generated PDFs,
 * a settings file and a watermark profile, then drives its one window from the test thread.
 * Helpers post Swing work with invokeAndWait or invokeLater, trigger the view's actions by name,
 * answer the choosers and password panes those actions open, and then wait through waitUntil for a
 * visible result. Every test shares the same window, so the conversion tests first empty the PDF
 * list with newList. convert blanks the status label so that text left by an earlier run can't
 * satisfy the next wait.
 */
package com.calsalin.pdftoimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.calsalin.pdftoimage.WindowDriver.*;
import static org.junit.Assert.assertTrue;

import com.calsalin.pdftoimage.resources.CustomPasswordField;
import com.calsalin.pdftoimage.resources.PDFTable;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window, driven as a user would: through its actions, the file choosers and option
 * panes they open, and the controls of the PDF table and the profile panel (needs a display).
 */
public class MainWindowTest {

    /**
     * A class rule, so one folder holds the working folder, the PDFs and every test's output
     * folder for the whole run; each test therefore asks for a folder name of its own.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The program's working folder, set as user.dir; the saved output profile is written and read
     * under it.
     */
    private static File workDir;
    private static File plainPDF;
    private static File protectedPDF;
    /**
     * Static handles, taken once the window shows; view is what action passes on so that action
     * names can be resolved.
     */
    private static SingleFrameApplication app;
    private static CALSALINToImageView view;

    @BeforeClass
    public static void startProgram() throws Exception {
        workDir = tmp.newFolder("work");
        // before the View's class is loaded: its paths come from user.dir
        System.setProperty("user.dir", workDir.getPath());
        // Writes registry.properties into the working folder with two entries under the key
        // prefix: AutoCheckForUpdates set to false and GhostscriptPath set to /usr/bin/gs.
        Properties registry = new Properties();
        String key = "-2147483647\\SOFTWARE\\FM Software Studio\\FM PDF To Image Converter Pro\\";
        registry.setProperty(key + "AutoCheckForUpdates", "false");
        registry.setProperty(key + "GhostscriptPath", "/usr/bin/gs");
        FileOutputStream out = new FileOutputStream(new File(workDir, "registry.properties"));
        registry.store(out, null);
        out.close();
        // The watermark profile w1.wpf, named W1, is the entry that
        // savedProfileOpensAgainIntoThePanel later picks in jComboBoxWatermark.
        new File(workDir, "Profiles/WatermarkProfiles").mkdirs();
        Files.write(new File(workDir, "Profiles/WatermarkProfiles/w1.wpf").toPath(), "ProfileName = W1\n".getBytes("UTF-8"));

        File pdfDir = tmp.newFolder("pdf");
        plainPDF = new File(pdfDir, "plain.pdf");
        protectedPDF = new File(pdfDir, "protected.pdf");
        // plain.pdf gets four pages; protected.pdf gets two pages, the user password "secret" and
        // the owner password "owner". The first test checks these page counts in the table.
        PDDocument document = makePDF(4);
        document.save(plainPDF);
        document.close();
        document = makePDF(2);
        StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "secret", new AccessPermission());
        // Ghostscript 10.0 can't open PDFBox's 256-bit encryption with the password
        policy.setEncryptionKeyLength(128);
        document.protect(policy);
        document.save(protectedPDF);
        document.close();

        // Runs the program's main in this JVM, so its window's components are objects the test can
        // reach and change directly.
        CALSALINToImage.main(new String[0]);
        // the main view is asked for only once its window shows (before, SAF would make one)
        waitUntil(new Check() {
            public boolean ok() {
                return find("mainPanel") != null;
            }
        });
        // getInstance with the program's class gives the running application; its main view is
        // cast so the view's actions can be fired by name.
        app = (SingleFrameApplication) Application.getInstance(CALSALINToImage.class);
        view = (CALSALINToImageView) app.getMainView();
    }

    /**
     * Every page is 200x150 points; the page count is what the table's column 3 then shows for the
     * file.
     */
    private static PDDocument makePDF(int pages) {
        PDDocument document = new PDDocument();
        for (int i = 0; i < pages; i++) {
            document.addPage(new PDPage(new PDRectangle(200, 150)));
        }
        return document;
    }

    @Test
    public void convertsAProtectedPDFAndAPageRangeIntoImages() throws Exception {
        File outDir = tmp.newFolder("images");
        TableModel model = newList();
        // Only protected.pdf opens a password pane, which is answered with "secret"; plain.pdf
        // asks nothing, so both rows arrive in one call.
        addPDFs("secret", plainPDF, protectedPDF);
        assertEquals(2, model.getRowCount());
        assertEquals(4, model.getValueAt(0, 3));
        assertEquals(2, model.getValueAt(1, 3));
        // Column 4 set to "User" together with "2-3" in column 5 selects pages 2 and 3 of
        // plain.pdf, so page 1 yields no image. protected.pdf keeps its default and yields both of
        // its pages.
        setCell(model, "User", 0, 4);
        setCell(model, "2-3", 0, 5);
        selectItem("jComboBoxFormat", "PNG");
        setOutputFolder(outDir);

        convert();
        // Column 2 holds the file's status. Across these tests it is 2 after a finished file, 3
        // after a failed one, 1 while a file converts and 4 once stopped, and it stays 0 for a
        // file that is passed over.
        assertEquals(2, model.getValueAt(0, 2));
        assertEquals(2, model.getValueAt(1, 2));
        JProgressBar all = (JProgressBar) find("allProcessProgressBar");
        // The overall bar must be above zero and at its maximum, which shows it both moved and
        // ended full.
        assertTrue(all.getValue() > 0 && all.getValue() == all.getMaximum());
        String log = ((JTextArea) find("logTextArea")).getText();
        assertTrue(log, log.contains("The output images will overstamped in demo version only!"));
        assertTrue(log, log.contains("Conversion process done."));
        // Output names are built from the PDF's base name, "-Page-", the page number and the
        // format's extension.
        assertFalse(new File(outDir, "plain-Page-1.png").exists());
        assertTrue(new File(outDir, "plain-Page-2.png").isFile());
        assertTrue(new File(outDir, "plain-Page-3.png").isFile());
        assertTrue(new File(outDir, "protected-Page-1.png").isFile());
        assertTrue(new File(outDir, "protected-Page-2.png").isFile());
    }

    @Test
    public void wrongPasswordAndBadPageRangeShowTheirErrors() throws Exception {
        final TableModel model = newList();
        // Two separate calls, because each addPDFs waits for the rows to grow by its own files.
        // With "wrong" the file is still added, but its page count stays 0.
        addPDFs("wrong", protectedPDF);
        addPDFs(null, plainPDF);
        assertEquals(0, model.getValueAt(0, 3));
        // The range "3-9" runs past the four pages of plain.pdf, and the table marks this at once,
        // before any conversion.
        setCell(model, "User", 1, 4);
        setCell(model, "3-9", 1, 5);
        setOutputFolder(tmp.newFolder("errors"));
        final PDFTable table = (PDFTable) find("pdfTable");
        // A one-element array carries the renderer component out of the anonymous Runnable, which
        // can't assign a local variable; prepareRenderer itself runs on the event thread.
        final JComponent[] cell = new JComponent[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                cell[0] = (JComponent) table.prepareRenderer(table.getCellRenderer(1, 5), 1, 5);
            }
        });
        // The range cell is painted in (240, 0, 100), and its HTML tooltip flags the range.
        assertEquals(new Color(240, 0, 100), cell[0].getBackground());
        assertTrue(cell[0].getToolTipText(), cell[0].getToolTipText().contains("(<b>not correct!</b>)"));

        convert();
        // protected.pdf, opened with the wrong password, ends as failed (3), and its status cell's
        // tooltip carries the rendering error.
        assertEquals(3, model.getValueAt(0, 2));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                cell[0] = (JComponent) table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2);
            }
        });
        assertTrue(cell[0].getToolTipText(), cell[0].getToolTipText().contains("Image rendering failure"));
        // a wrong page range selects no page: the file is passed over
        assertEquals(0, model.getValueAt(1, 2));
        String log = ((JTextArea) find("logTextArea")).getText();
        // ImageMagick's failure for the protected file also reaches the log.
        assertTrue(log, log.contains("ImageMagick response: something was wrong!"));
    }

    @Test
    public void stopCancelsThePDFBeingConverted() throws Exception {
        // Sixty pages make the run long enough to be stopped after it starts; the file sits in the
        // class's "pdf" folder next to the others.
        File big = new File(tmp.getRoot(), "pdf/big.pdf");
        PDDocument document = makePDF(60);
        document.save(big);
        document.close();
        final TableModel model = newList();
        addPDFs(null, big);
        selectItem("jComboBoxFormat", "PNG");
        setOutputFolder(tmp.newFolder("stopped"));
        // Blanked for the same reason as in convert.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JLabel) find("processingFileNameLabel")).setText(" ");
            }
        });
        action("startConversion");
        // Stop is sent only once the status reads 1, so it arrives while the file is converting.
        waitUntil(new Check() {
            public boolean ok() {
                return Integer.valueOf(1).equals(model.getValueAt(0, 2));
            }
        });
        action("stopConversion");
        waitUntil(new Check() {
            public boolean ok() {
                return ((JLabel) find("processingFileNameLabel")).getText().contains("Conversion process done.");
            }
        });
        // The stopped file's status ends at 4. With one image per page, fewer than 60 files shows
        // that the run did not reach the end.
        assertEquals(4, model.getValueAt(0, 2));
        assertTrue(new File(tmp.getRoot(), "stopped").list().length < 60);
    }

    @Test
    public void savedProfileOpensAgainIntoThePanel() throws Exception {
        // Starts from whatever state earlier tests left in the profile panel; each field checked
        // later is set here first.
        setText("jTextFieldProfileName", "Test profile");
        selectItem("jComboBoxFormat", "TIFF");
        selectItem("jComboBoxWatermark", "W1");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JSpinner) find("jSpinnerDensity")).setValue(Integer.valueOf(150));
            }
        });
        // This file is chosen in the chooser that the save action opens. jLabelProfile shows the
        // saved file's name in HTML once saving is done, and that is what the wait looks for.
        File oip = new File(workDir, "Profiles/OutputProfiles/test.oip");
        action("saveOutputProfileAs");
        chooseFiles(oip);
        waitUntil(new Check() {
            public boolean ok() {
                return ((JLabel) find("jLabelProfile")).getText().contains("test.oip</html>");
            }
        });
        // The profile is saved as text lines of the form "Key = value".
        String saved = new String(Files.readAllBytes(oip.toPath()), "UTF-8");
        assertTrue(saved, saved.contains("ProfileName = Test profile\n"));
        assertTrue(saved, saved.contains("WatermarkProfileName = W1\n"));
        assertTrue(saved, saved.contains("Format = TIFF\n"));

        // Format and watermark are moved away from the saved values, so only reopening the file
        // can bring back TIFF and W1. The wait on the format shows that the load has reached the
        // panel before the other fields are checked.
        selectItem("jComboBoxFormat", "BMP");
        selectItem("jComboBoxWatermark", "");
        action("openOutputProfile");
        chooseFiles(oip);
        waitUntil(new Check() {
            public boolean ok() {
                return "TIFF".equals(((JComboBox) find("jComboBoxFormat")).getSelectedItem());
            }
        });
        assertEquals(150, ((JSpinner) find("jSpinnerDensity")).getValue());
        assertEquals("W1", ((JComboBox) find("jComboBoxWatermark")).getSelectedItem());
        assertEquals("Test profile", ((JTextField) find("jTextFieldProfileName")).getText());
    }

    // ----- driving the window

    private static void action(String name) {
        // Passes the main view, whose action map the name is looked up in.
        WindowDriver.action(view, name);
    }

    /** Picks the files in the file chooser that shows next and approves it. */
    private static void chooseFiles(final File... files) throws Exception {
        // The check both finds the chooser and acts on it. It returns false until a chooser shows,
        // so the wait ends only after one was filled and approved.
        waitUntil(new Check() {
            public boolean ok() {
                JFileChooser chooser = (JFileChooser) find(null, JFileChooser.class);
                if (chooser == null) return false;
                // With multi-selection, as for Add PDF, all files are set. files[0] is set in any
                // case, so a call with no files fails at that index.
                if (chooser.isMultiSelectionEnabled()) chooser.setSelectedFiles(files);
                chooser.setSelectedFile(files[0]);
                // approveSelection closes the chooser with the approve answer, and the action that
                // opened it goes on with the chosen files.
                chooser.approveSelection();
                return true;
            }
        });
    }

    /** Empties the PDF list through the window's Remove. */
    private static TableModel newList() throws Exception {
        final PDFTable table = (PDFTable) find("pdfTable");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                table.selectAll();
            }
        });
        // Waiting for zero rows makes the next addPDFs start from an empty table, so row 0 is the
        // first file it adds.
        action("removePDFFiles");
        waitUntil(new Check() {
            public boolean ok() {
                return table.getRowCount() == 0;
            }
        });
        // The model is returned so tests can read and set cells by row and column index.
        return table.getModel();
    }

    /** Adds the PDFs through Add PDF, answering the password pane of a protected one. */
    private static void addPDFs(final String password, File... files) throws Exception {
        // The row count is taken before Add PDF, so the wait ends only when every chosen file has
        // its row.
        final int rows = ((PDFTable) find("pdfTable")).getRowCount();
        final int added = files.length;
        action("addPDFFiles");
        chooseFiles(files);
        waitUntil(new Check() {
            public boolean ok() {
                CustomPasswordField field = (CustomPasswordField) find(null, CustomPasswordField.class);
                // While a password pane is open, each poll types the password and sets OK as the
                // pane's value, which closes it. The tests pass null only with plain PDFs, which
                // open no pane.
                if (field != null) {
                    field.setText(password);
                    ((JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, field)).setValue(Integer.valueOf(JOptionPane.OK_OPTION));
                }
                return ((PDFTable) find("pdfTable")).getRowCount() == rows + added;
            }
        });
    }

    /**
     * Changes the cell through the model on the event thread, like the other Swing calls here.
     */
    private static void setCell(final TableModel model, final Object value, final int row, final int column) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                model.setValueAt(value, row, column);
            }
        });
    }

    private static void selectItem(final String name, final Object item) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JComboBox) find(name)).setSelectedItem(item);
            }
        });
    }

    private static void setText(final String name, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextField) find(name)).setText(text);
            }
        });
    }

    private static void setOutputFolder(File folder) throws Exception {
        // The click is posted without waiting, because the chooser it opens must first be answered
        // by chooseFiles on this thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((AbstractButton) find("jButtonOutputFolder")).doClick();
            }
        });
        chooseFiles(folder);
        // The wait ends once the output folder field shows the chosen folder's path.
        final String path = folder.getPath();
        waitUntil(new Check() {
            public boolean ok() {
                return path.equals(((JTextField) find("jTextFieldOutputFolder")).getText());
            }
        });
    }

    /** Start, then waits for the window to tell the conversion is done. */
    private static void convert() throws Exception {
        // Blanking the label keeps "Conversion process done." left by an earlier run from ending
        // this wait at once.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JLabel) find("processingFileNameLabel")).setText(" ");
            }
        });
        action("startConversion");
        waitUntil(new Check() {
            public boolean ok() {
                return ((JLabel) find("processingFileNameLabel")).getText().contains("Conversion process done.");
            }
        });
    }
}
