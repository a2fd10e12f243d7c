package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

/**
 * Save output profile dialog. 
 */
public class SaveOutputProfileDialog extends JFileChooser {

	// VARIABLES
	private String savedFileName;
	/**
	 * These are the keys of the .oip file, each written as one "Key = value" line; renaming a key
	 * changes the file format.
	 */
	private final String profileName = "ProfileName";
	private final String description = "Description";
	private final String watermarkProfileName = "WatermarkProfileName";
	private final String format = "Format";
	private final String density = "Density";
	private final String colorDepth = "ColorDepth";
	private final String compressType = "CompressType";
	private final String jpegFormatQuality = "JPEGFormatQuality";
	private final String jpegMaxFileSizeEnabled = "JPEGMaxFileSizeEnabled";
	private final String jpegMaxFileSize = "JPEGMaxFileSize";
	private final String pdfBox = "PDFBox";
	private final String preSamplingEnabled = "PreSamplingEnabled";
	private final String preSamplingDensity = "PreSamplingDensity";
	private final String rotation = "Rotation";
	private final String trimImage = "TrimImage";
	private final String finalResolutionEnabled = "FinalResolutionEnabled";
	private final String finalResolutionUnit = "FinalResolutionUnit";
	private final String finalResolutionProportionalEnabled = "FinalResolutionProportionalEnabled";
	private final String finalResolutionFixedWidth = "FinalResolutionFixedWidth";
	private final String finalResolutionWidth = "FinalResolutionWidth";
	private final String finalResolutionHeight = "FinalResolutionHeight";
	private final String outputBaseFolderPath = "OutputBaseFolderPath";
	private final String outputBaseFolderShowToUser = "OutputBaseFolderShowToUser";
	private final String autoCreateSubfolders = "AutoCreateSubfolders";
	private final String specialOutputEnabled = "SpecialOutputEnabled";
	private final String specialKind = "SpecialKind";
	private final String createImagePropertiesFile = "CreateImagePropertiesFile";
	private final String flashPath = "FlashPath";
	private final String flashTitle = "FlashTitle";
	private final String flashColor = "FlashColor";
	private final String flashHeader = "FlashHeader";
	private final String flashFooter = "FlashFooter";
	private final String flashControls = "FlashControls";
	private final String dhtmlPath = "DHTMLPath";
	private final String dhtmlTitle = "DHTMLTitle";
	private final String dhtmlColor = "DHTMLColor";
	private final String dhtmlHeader = "DHTMLHeader";
	private final String dhtmlFooter = "DHTMLFooter";
	private final String dhtmlAutoplay = "DHTMLAutoplay";
	private final String dhtmlFade = "DHTMLFade";
	private final String dhtmlDelay = "DHMTLDelay";
	private final String dhtmlBorderWidth = "DHTMLBorderWidth";
	private final String dhtmlBorderColor = "DHTMLBorderColor";
	private final String dhtmlText = "DHTMLText";
	private final String dhtmlLink = "DHTMLLink";
	private final String animatedGIFPath = "AnimatedGIFPath";
	private final String animatedGIFDelay = "AnimatedGIFDelay";
	private final String multiPageTIFFPath = "MultiPageTIFFPath";
	private final String gridLayoutPath = "GridLayoutPath";
	private final String gridLayoutCR = "GridLayoutCR";
	private final String gridLayoutColumns = "GridLayoutColumns";
	private final String gridLayoutRows = "GridLayoutRows";
	private final String gridLayoutGapX = "GridLayoutGapX";
	private final String gridLayoutGapY = "GridLayoutGapY";
	private final String gridLayoutAlign = "GridLayoutAlign";
	private final String gridLayoutReverseOrder = "GridLayoutReverseOrder";
	private final String gridLayoutBackgroundColor = "GridLayoutBackgroundColor";
	private final String gridLayoutBorderWidth = "GridLayoutBorderWidth";
		
	
/**
 * Save output profile dialog constructor.
 *
 * @param baseDir the directory the chooser starts in
 * @param profileFileName the profile file name used when the user is not asked
 * @param ask whether the file chooser is shown to the user
 * @param isAs "save as" mode, always asks the user
 * @param owner the owner
 * @param outputProfileDatas the output profile datas
 */
	public SaveOutputProfileDialog(String baseDir, String profileFileName, Boolean ask, Boolean isAs, JFrame owner, OutputProfileDatas outputProfileDatas) {
		
		// Stays null unless the write step is reached, so callers can tell that nothing was saved.
		savedFileName = null;
		Boolean canExit = false;
		
		// "Save as" always shows the chooser, whatever the caller passed in ask.
		if (isAs) {
			ask = true;
		}
		
		JFadeFileChooser saveOutputProfileDialog = new JFadeFileChooser();		
		
		saveOutputProfileDialog.setFileFilter(new FileFilter() {
				@Override
				public boolean accept(File f) {
					// Directories must pass the filter so the user can still navigate between
					// folders.
					return f.getName().toLowerCase().endsWith(".oip") || f.isDirectory();
				}
				
				@Override
				public String getDescription() {
					return "FM Output Image Profile (*.oip)";
				}
			});
		
		saveOutputProfileDialog.setDialogType(JFileChooser.SAVE_DIALOG);
		saveOutputProfileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		if (!isAs) {
			saveOutputProfileDialog.setDialogTitle("Save image profile");
		} else {
			saveOutputProfileDialog.setDialogTitle("Save image profile as...");
		}
		
		// Only the .oip filter is offered, with no "All files" choice.
		saveOutputProfileDialog.setAcceptAllFileFilterUsed(false);
		
		// The loop ends on cancel, a profile name clash, or a write. When asking, a declined
		// overwrite, a wrong folder or an unwritable folder shows the chooser again.
		while (!canExit) {
		
			// Resets on every pass so the chooser always reopens in baseDir, not in the last
			// folder browsed.
			saveOutputProfileDialog.setCurrentDirectory(new File(baseDir));			
			
			// 0 equals JFileChooser.APPROVE_OPTION. When the user is not asked, the check below
			// therefore passes and the caller's profileFileName is used as given.
			int fileValue = 0;
			if (ask) {
				fileValue = saveOutputProfileDialog.showSaveDialog(owner);
			}
			
			if (fileValue != JFileChooser.APPROVE_OPTION && ask) {
				canExit = true;			
			} else {
			
				if (ask) {
					String fn = saveOutputProfileDialog.getSelectedFile().toString();
					// Adds the extension only when it is missing: "mine" becomes "mine.oip", while
					// "MINE.OIP" is kept as is.
					if (!fn.toLowerCase().endsWith(".oip")) {
						saveOutputProfileDialog.setSelectedFile(new File(fn + ".oip"));
					}
					profileFileName = saveOutputProfileDialog.getSelectedFile().toString();
				}
				
				Boolean doFileWrite = false;
				// A reported clash shows an error, ends the loop without writing and sets
				// successSave to false.
				if (CALSALINToImageView.checkOutputProfileName(profileFileName, outputProfileDatas.getProfileName())) {
					String message = "<html>This profile name is already exist:<br />";
					message += "<b>" + outputProfileDatas.getProfileName() + "</b><br /><br />";
					message += "Please specify other name for this profile!<br /><br />";
					new JFadeOptionPane(owner, "Existing profile name", new Object[] {message}, -1, "err");				
					canExit = true;
					CALSALINToImageView.successSave = false;				
				} else {
				
					// Writability is checked on the chooser's current directory. When the user is
					// not asked, that is baseDir.
					IsRealCanWriteFolder check = new IsRealCanWriteFolder(saveOutputProfileDialog.getCurrentDirectory());

					if (check.IsRealCanWriteFolder()) {
						
						if (ask) {
							Boolean exists = saveOutputProfileDialog.getSelectedFile().exists();
							if (exists) {
								JFadeOptionPane op = new JFadeOptionPane(owner, "Overwrite", new Object[] {"The image profile file is already exist.\nDo you want to overwrite it?\n\n"}, 0, null);
								try {
									// 0 confirms the overwrite. If the dialog is closed without a
									// choice, unboxing a null value throws, and the catch treats
									// that as "no".
									if ((Integer)op.getValue() == 0) {
										doFileWrite = true;
									}
								} catch (NullPointerException nullEx) {
								}
							} else {
								doFileWrite = true;
							}
						} else {
							// The file is written through getSelectedFile(), so it must hold the
							// caller's name in this mode.
							saveOutputProfileDialog.setSelectedFile(new File(profileFileName));
							doFileWrite = true;
						}
						
						if (doFileWrite) {
						
							// profiles may only be saved into the application's output profile folder
							File testName = new File(profileFileName);
							String currentDirectory = System.getProperty("user.dir");
							String fs = System.getProperty("file.separator");
							String profileFolder = currentDirectory + fs + "Profiles" + fs + "OutputProfiles";
							
							// This is an exact string comparison with
							// <user.dir>/Profiles/OutputProfiles. A relative name has a null or
							// relative parent and is rejected, as is any other spelling of the
							// same folder.
							if (!profileFolder.equals(testName.getParent())) {
								String message = "<html>Please save this <b>image profile</b> into:<br />";
								message += profileFolder + "<br />folder only!<br /><br /></html>";
								new JFadeOptionPane(owner, "Wrong selected folder", new Object[] {message}, -1, "err");				
								doFileWrite = false;
							}
						}						
							
						if (doFileWrite) {
							// WRITING PROFILE
							savedFileName = profileFileName;
							canExit = true;
							File f = new File(saveOutputProfileDialog.getSelectedFile().toString());
							// Always "\n", whatever the platform's line separator.
							String newline = "\n";
							try {
								
								// UTF-8 is named explicitly so the file does not depend on the
								// platform default encoding.
								Writer writer = new BufferedWriter(
										new OutputStreamWriter(new FileOutputStream(f), Charset.forName("UTF-8"))); 
								writer.write("# --------------------------------------------------------" + newline);
								writer.write("# " + CALSALINToImageView.getProductName() + " " +  CALSALINToImageView.getAppVersion() + newline);
								writer.write("# Output Image Profile description file (.oip)" + newline);
								writer.write("# Please, do not modify it directly!" + newline);							
								writer.write("# (c) Acme Labs 2009-" +  CALSALINToImageView.getSoftwareReleaseYear() + ", " +  CALSALINToImageView.getMainWebsite() + newline);
								writer.write("# --------------------------------------------------------" + newline + newline);
								                                        								
								writer.write("# Profile main properties" + newline);
								writer.write(profileName + " = " + outputProfileDatas.getProfileName() + newline);
								// A null or blank description is written as an empty value.
								// Otherwise the text is trimmed, and newlines and tabs become the
								// two characters backslash-n and backslash-t, so "a<newline>b" is
								// written as a\nb and the value stays on one line.
								if (outputProfileDatas.getDescription() != null && !outputProfileDatas.getDescription().trim().equals("")) {
									String descriptionText = outputProfileDatas.getDescription().trim();
									descriptionText = descriptionText.replaceAll("\n", "\\\\n");
									descriptionText = descriptionText.replaceAll("\t", "\\\\t");
									writer.write(description + " = " + descriptionText + newline + newline);
								} else {
									writer.write(description + " = " + newline + newline);
								}
								
								writer.write("# Watermark profile" + newline);
								// getWatermarkProfile() must not return null here.
								writer.write(watermarkProfileName + " = " + outputProfileDatas.getWatermarkProfile().getProfileName() + newline + newline);
								
								writer.write("# Image profile properties" + newline);								
								writer.write(format + " = " + outputProfileDatas.getFormat() + newline);
								writer.write(density + " = " + outputProfileDatas.getDensity() + newline);
								writer.write(colorDepth + " = " + outputProfileDatas.getColorDepth() + newline);
								writer.write(compressType + " = " + outputProfileDatas.getCompressType() + newline);
								writer.write(jpegFormatQuality + " = " + outputProfileDatas.getJPEGFormatQuality() + newline);
								writer.write(jpegMaxFileSizeEnabled + " = " + outputProfileDatas.getJPEGMaxFileSizeEnabled() + newline);
								writer.write(jpegMaxFileSize + " = " + outputProfileDatas.getJPEGMaxFileSize() + newline);
								writer.write(pdfBox + " = " + outputProfileDatas.getPDFBox() + newline + newline);
								
								writer.write("# Conversion engine" + newline);
								writer.write(preSamplingEnabled + " = " + outputProfileDatas.getPreSamplingEnabled() + newline);
								writer.write(preSamplingDensity + " = " + outputProfileDatas.getPreSamplingDensity() + newline);
								writer.write(rotation + " = " + outputProfileDatas.getRotation() + newline);
								writer.write(trimImage + " = " + outputProfileDatas.getTrimImage() + newline + newline);
								
								writer.write("# Finalize image" + newline);
								writer.write(finalResolutionEnabled + " = " + outputProfileDatas.getFinalResolutionEnabled() + newline);
								writer.write(finalResolutionUnit + " = " + outputProfileDatas.getFinalResolutionUnit() + newline);
								writer.write(finalResolutionProportionalEnabled + " = " + outputProfileDatas.getFinalResolutionProportionalEnabled() + newline);
								writer.write(finalResolutionFixedWidth + " = " + outputProfileDatas.getFinalResolutionFixedWidth() + newline);
								writer.write(finalResolutionWidth + " = " + outputProfileDatas.getFinalResolutionWidth() + newline);
								writer.write(finalResolutionHeight + " = " + outputProfileDatas.getFinalResolutionHeight() + newline + newline);
								
								writer.write("# Base output folder" + newline);
								writer.write(outputBaseFolderPath + " = " + outputProfileDatas.getOutputBaseFolderPath() + newline);
								writer.write(outputBaseFolderShowToUser + " = " + outputProfileDatas.getOutputBaseFolderShowToUser() + newline);
								writer.write(autoCreateSubfolders + " = " + outputProfileDatas.getAutoCreateSubfolders() + newline + newline);
								
								writer.write("# Special outputs" + newline);
								writer.write(specialOutputEnabled + " = " + outputProfileDatas.getSpecialOutputEnabled() + newline);
								writer.write(specialKind + " = " + outputProfileDatas.getSpecialKind() + newline);
								writer.write(createImagePropertiesFile + " = " + outputProfileDatas.getCreateImagePropertiesFile() + newline + newline);
								
								writer.write("# Flash flip book" + newline);
								writer.write(flashPath + " = " + outputProfileDatas.getFlashPath() + newline);								
								writer.write(flashTitle + " = " + outputProfileDatas.getFlashTitle() + newline);
								writer.write(flashColor + " = " + outputProfileDatas.getFlashColor() + newline);
								// Header and footer use the same rule as the description: empty
								// when blank, otherwise trimmed with newlines and tabs escaped.
								if (outputProfileDatas.getFlashHeader() != null && !outputProfileDatas.getFlashHeader().trim().equals("")) {
									String flashHeaderText = outputProfileDatas.getFlashHeader().trim();
									flashHeaderText = flashHeaderText.replaceAll("\n", "\\\\n");
									flashHeaderText = flashHeaderText.replaceAll("\t", "\\\\t");
									writer.write(flashHeader + " = " + flashHeaderText + newline);
								} else {
									writer.write(flashHeader + " = " + newline);
								}
								if (outputProfileDatas.getFlashFooter() != null && !outputProfileDatas.getFlashFooter().trim().equals("")) {
									String flashFooterText = outputProfileDatas.getFlashFooter().trim();
									flashFooterText = flashFooterText.replaceAll("\n", "\\\\n");
									flashFooterText = flashFooterText.replaceAll("\t", "\\\\t");
									writer.write(flashFooter + " = " + flashFooterText + newline);
								} else {
									writer.write(flashFooter + " = " + newline);
								}
								writer.write(flashControls + " = " + outputProfileDatas.getFlashControls() + newline + newline);
								
								writer.write("# DHTML" + newline);
								writer.write(dhtmlPath + " = " + outputProfileDatas.getDHTMLPath() + newline);
								writer.write(dhtmlTitle + " = " + outputProfileDatas.getDHTMLTitle() + newline);								
								writer.write(dhtmlColor + " = " + outputProfileDatas.getDHTMLColor() + newline);
								if (outputProfileDatas.getDHTMLHeader() != null && !outputProfileDatas.getDHTMLHeader().trim().equals("")) {
									String dhtmlHeaderText = outputProfileDatas.getDHTMLHeader().trim();
									dhtmlHeaderText = dhtmlHeaderText.replaceAll("\n", "\\\\n");
									dhtmlHeaderText = dhtmlHeaderText.replaceAll("\t", "\\\\t");
									writer.write(dhtmlHeader + " = " + dhtmlHeaderText + newline);
								} else {
									writer.write(dhtmlHeader + " = " + newline);
								}
								if (outputProfileDatas.getDHTMLFooter() != null && !outputProfileDatas.getDHTMLFooter().trim().equals("")) {
									String dhtmlFooterText = outputProfileDatas.getDHTMLFooter().trim();
									dhtmlFooterText = dhtmlFooterText.replaceAll("\n", "\\\\n");
									dhtmlFooterText = dhtmlFooterText.replaceAll("\t", "\\\\t");
									writer.write(dhtmlFooter + " = " + dhtmlFooterText + newline);
								} else {
									writer.write(dhtmlFooter + " = " + newline);
								}
								writer.write(dhtmlAutoplay + " = " + outputProfileDatas.getDHTMLAutoplay() + newline);
								writer.write(dhtmlFade + " = " + outputProfileDatas.getDHTMLFade() + newline);
								writer.write(dhtmlDelay + " = " + outputProfileDatas.getDHTMLDelay() + newline);
								writer.write(dhtmlBorderWidth + " = " + outputProfileDatas.getDHTMLBorderWidth() + newline);
								writer.write(dhtmlBorderColor + " = " + outputProfileDatas.getDHTMLBorderColor() + newline);
								writer.write(dhtmlText + " = " + outputProfileDatas.getDHTMLText() + newline);
								writer.write(dhtmlLink + " = " + outputProfileDatas.getDHTMLLink() + newline + newline);
								
								writer.write("# Animated GIF" + newline);
								writer.write(animatedGIFPath + " = " + outputProfileDatas.getAnimatedGIFPath() + newline);
								writer.write(animatedGIFDelay + " = " + outputProfileDatas.getAnimatedGIFDelay() + newline + newline);
								
								writer.write("# Multi-page TIFF" + newline);
								writer.write(multiPageTIFFPath + " = " + outputProfileDatas.getMultiPageTIFFPath() + newline + newline);
								
								writer.write("# Grid layout image" + newline);
								writer.write(gridLayoutPath + " = " + outputProfileDatas.getGridLayoutPath() + newline);
								writer.write(gridLayoutCR + " = " + outputProfileDatas.getGridLayoutCR() + newline);
								writer.write(gridLayoutColumns + " = " + outputProfileDatas.getGridLayoutColumns() + newline);
								writer.write(gridLayoutRows + " = " + outputProfileDatas.getGridLayoutRows() + newline);
								writer.write(gridLayoutGapX + " = " + outputProfileDatas.getGridLayoutGapX() + newline);
								writer.write(gridLayoutGapY + " = " + outputProfileDatas.getGridLayoutGapY() + newline);
								writer.write(gridLayoutAlign + " = " + outputProfileDatas.getGridLayoutAlign() + newline);
								writer.write(gridLayoutReverseOrder + " = " + outputProfileDatas.getGridLayoutReverseOrder() + newline);
								// A null color is written as an empty value. For the other values,
								// string concatenation writes a null as the text "null".
								String gridBGColorText = outputProfileDatas.getGridLayoutBackgroundColor();
								if (gridBGColorText == null) {
									gridBGColorText = "";
								}
								writer.write(gridLayoutBackgroundColor + " = " + gridBGColorText + newline);
								writer.write(gridLayoutBorderWidth + " = " + outputProfileDatas.getGridLayoutBorderWidth() + newline);
																							
								writer.flush();
								writer.close();
								CALSALINToImageView.getOutputProfileNames();								
								
							} catch (IOException ex) {
							}
							// END WRITING
						}

					} else {
						new JFadeOptionPane(owner, "Warning", new Object[] {"The selected folder can't write.\nPlease, try it again!\n\n"}, -1, "err");	
					}

				}

			}
		}
	}
	
	/**
	 * Returns null when the dialog ended before the write step, for example on cancel or a name
	 * clash.
	 */
	public String getSavedFileName() {
		return savedFileName;
	}
}
