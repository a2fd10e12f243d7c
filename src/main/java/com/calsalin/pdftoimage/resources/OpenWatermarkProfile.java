/*
 * Loads a watermark profile from a UTF-8 text file into the WatermarkProfile the caller passes in,
 * reading the whole file in the constructor. Each line is matched by its leading key:
 * profile-level keys fill the profile, and object keys fill the current WatermarkObjectProperties.
 * A header line starts a new object, and an ImageScale line appends the current object to a list.
 * When the file closes, the list is attached to the profile. getWatermarkProfile then returns the
 * filled profile, or null if reading or number parsing threw.
 */
package com.calsalin.pdftoimage.resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * READ a watermark profile from file.
 * <P/>Reading the file from local drive when name of the file is passed.
 */
public class OpenWatermarkProfile {

	// Get-set WatermarkProfile from/to this class
	private WatermarkProfile watermarkProfile = new WatermarkProfile();
	
	// Keys in preference file
	private final String profileName = "ProfileName";
	/**
	 * Keys are tested with startsWith in the order of the checks below, so the first key that
	 * prefixes a line wins. A new key that begins with an existing key must be tested before it.
	 */
	private final String description = "Description";
	private final String useMargins = "UseMargins";
	private final String leftMargin = "LeftMargin";
	private final String topMargin = "TopMargin";
	private final String rightMargin = "RightMargin";
	private final String bottomMargin = "BottomMargin";
	/**
	 * This is the full header text, which starts with "#". It must be tested before the generic
	 * comment skip, or every object header would be discarded as a comment.
	 */
	private final String oHeader = "# Watermark object";
	private final String oName = "Name";
	private final String oType = "Type";
	private final String oAlign = "Align";
	private final String oOpacity = "Opacity";
	private final String oRelativeXPos = "RelativeXPos";
	private final String oRelativeYPos = "RelativeYPos";
	private final String oRotate = "Rotate";
	private final String oVisible = "Visible";
	private final String oLabel = "Label";
	private final String oColor = "Color";
	private final String oBackgroundColor = "BackgroundColor";
	private final String oFontName = "FontName";
	private final String oFontSize = "FontSize";
	private final String oBorderWidth = "BorderWidth";
	private final String oMultiLineAlign = "MultiLineAlign";
	private final String oInterLineSpacing = "InterLineSpacing";
	private final String oInterWordSpacing = "InterWordSpacing";
	private final String oImagePath = "ImagePath";
	private final String oImageScale = "ImageScale";
	
    /**
     * Constructor.
     * <P/>Prepare access to a file.
     * @param workProfile (WatermarkProfile) Watermark profile with only the filename completed.
     */
	public OpenWatermarkProfile(WatermarkProfile workProfile) {
		// Store
		watermarkProfile = workProfile;
		
		// Open file..
    	OpeningProfile(workProfile.getFileName());
	}
    
	/*
	 * Open a watermark profile file.
	 */
    private void OpeningProfile(String targetFile) {
    	// Initialize
    	watermarkProfile.setProfileImageReferenceError(false);
    	
		// Any exception escaping this block, including NumberFormatException from the
		// Integer.valueOf calls, reaches the outer catch and discards the whole profile.
		try {
			File f = new File(targetFile);
			BufferedReader reader = null;
			GetVariableValue line = new GetVariableValue();
			List<WatermarkObjectProperties> wObjectPropertiesList = new ArrayList<WatermarkObjectProperties>();
			// Keys that appear before the first header are written into this initial instance. It
			// reaches the list only if an ImageScale line follows.
			WatermarkObjectProperties objectProperties = new WatermarkObjectProperties();

			try {
				// The file is decoded as UTF-8, whatever the platform default charset is.
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), Charset.forName("UTF-8")));

				String text = null;

				// Store
				watermarkProfile.setFileName(targetFile);
				
				// Loop
				while ((text = reader.readLine()) != null) {
					// Watermark object
					if (text.startsWith(oHeader)) {
						// The previous object is dropped here unless an ImageScale line has
						// already added it to the list.
						objectProperties = new WatermarkObjectProperties();
						// Skip to next Line
						continue;
					}
					
					// Empty Line or Comment
					if (text.startsWith("#") || text.trim().equals("")) continue;
					
					// Profile name
					if (text.startsWith(profileName)) {
						watermarkProfile.setProfileName(line.getVariableValue(profileName, text));
						continue;
					}
					
					// Profile description
					if (text.startsWith(description)) {
						// Process line
						String value = line.getVariableValue(description, text);
						// Correct characters
						if (!value.equals("")) {
							String[] stringArray = null;
							// The regex matches a literal backslash followed by n as written in
							// the file. Rejoining the parts with a real newline turns "A\nB" into
							// "A\nB\n", which trim reduces to "A" newline "B". That trim also
							// strips leading and trailing whitespace, including escapes at either
							// end.
							stringArray = value.split("\\\\n");
							value = "";
							for (int i=0; i<stringArray.length; i++) {
								value = value + stringArray[i] + "\n";
							}
							value = value.trim();
							
							// Same step for the literal backslash-t escape, which becomes a real
							// tab. This runs after the newline pass, so the trim here can also
							// remove a newline decoded at either end.
							stringArray = value.split("\\\\t");
							value = "";
							for (int i=0; i<stringArray.length; i++) {
								value = value + stringArray[i] + "\t";
							}
							value = value.trim();
						}
						// Store
						watermarkProfile.setDescription(value);
						continue;
					}
					
					// Use margins
					if (text.startsWith(useMargins)) {
						// Only "true", in any letter case, enables margins. Any other value,
						// including an empty one, disables them.
						if (line.getVariableValue(useMargins, text).toLowerCase().equals("true")) {
							watermarkProfile.setUseMargins(true);
						} else {
							watermarkProfile.setUseMargins(false);
						}
						continue;
					}
					// Left Margin
					if (text.startsWith(leftMargin)) {
						// The value must be a plain integer. "10px", or an empty value, makes
						// Integer.valueOf throw, and the whole profile becomes null.
						watermarkProfile.setLeftMargin(Integer.valueOf(line.getVariableValue(leftMargin, text)));
						continue;
					}
					// Top Margin
					if (text.startsWith(topMargin)) {
						watermarkProfile.setTopMargin(Integer.valueOf(line.getVariableValue(topMargin, text)));
						continue;
					}
					// Right Margin
					if (text.startsWith(rightMargin)) {
						watermarkProfile.setRightMargin(Integer.valueOf(line.getVariableValue(rightMargin, text)));
						continue;
					}
					// Bottom Margin
					if (text.startsWith(bottomMargin)) {
						watermarkProfile.setBottomMargin(Integer.valueOf(line.getVariableValue(bottomMargin, text)));
						continue;
					}

					// Name
					if (text.startsWith(oName)) {
						objectProperties.setObjectName(line.getVariableValue(oName, text));
						continue;
					}
					
					// Type
					if (text.startsWith(oType)) {
						// Only "text" selects a text object. Any other value, even a misspelled
						// "txt", makes the object an image.
						if (line.getVariableValue(oType, text).toLowerCase().equals("text")) {
							objectProperties.setObjectType("text");
						} else {
							objectProperties.setObjectType("image");
						}
						continue;
					}
					
					// Align
					if (text.startsWith(oAlign)) {
						String align = line.getVariableValue(oAlign, text);
						// The eight compass directions are stored in lower case. Any other value,
						// including "center" or an empty value, falls through to "center".
						if (align.toLowerCase().equals("northwest")) {
							objectProperties.setObjectAlign(align.toLowerCase());
							continue;
						}
						if (align.toLowerCase().equals("north")) {
							objectProperties.setObjectAlign(align.toLowerCase());
							continue;
						}
						if (align.toLowerCase().equals("northeast")) {
							objectProperties.setObjectAlign(align.toLowerCase());
							continue;
						}
						if (align.toLowerCase().equals("west")) {
							objectProperties.setObjectAlign(align.toLowerCase());
							continue;
						}
						if (align.toLowerCase().equals("east")) {
							objectProperties.setObjectAlign(align.toLowerCase());
							continue;
						}
						if (align.toLowerCase().equals("southwest")) {
							objectProperties.setObjectAlign(align.toLowerCase());
							continue;
						}
						if (align.toLowerCase().equals("south")) {
							objectProperties.setObjectAlign(align.toLowerCase());
							continue;
						}
						if (align.toLowerCase().equals("southeast")) {
							objectProperties.setObjectAlign(align.toLowerCase());
							continue;
						}

						objectProperties.setObjectAlign("center");
						continue;
					}
					
					// Opacity
					if (text.startsWith(oOpacity)) {
						objectProperties.setObjectOpacity(Integer.valueOf(line.getVariableValue(oOpacity, text)));
						continue;
					}
					
					// Relative X position
					if (text.startsWith(oRelativeXPos)) {
						objectProperties.setObjectRelativeXPos(Integer.valueOf(line.getVariableValue(oRelativeXPos, text)));
						continue;
					}
					
					// Relative Y position
					if (text.startsWith(oRelativeYPos)) {
						objectProperties.setObjectRelativeYPos(Integer.valueOf(line.getVariableValue(oRelativeYPos, text)));
						continue;
					}
					
					// Rotation
					if (text.startsWith(oRotate)) {
						objectProperties.setObjectRotate(Integer.valueOf(line.getVariableValue(oRotate, text)));
						continue;
					}
					
					// Visible
					if (text.startsWith(oVisible)) {
						// Visibility follows the same rule as UseMargins: only case-insensitive
						// "true" gives true.
						if (line.getVariableValue(oVisible, text).toLowerCase().equals("true")) {
							objectProperties.setObjectVisible(true);
						} else {
							objectProperties.setObjectVisible(false);
						}
						continue;
					}

					// Label
					if (text.startsWith(oLabel)) {
						// Process line
						String value = line.getVariableValue(oLabel.trim(), text);
						// Correct characters
						if (!value.equals("")) {
							String[] stringArray = null;
							// Label text uses the same escape decoding as Description. For
							// example, "Top\tSecret" yields "Top", a real tab, then "Secret".
							stringArray = value.split("\\\\n");
							value = "";
							for (int i=0; i<stringArray.length; i++) {
								value = value + stringArray[i] + "\n";
							}
							value = value.trim();
							
							stringArray = value.split("\\\\t");
							value = "";
							for (int i=0; i<stringArray.length; i++) {
								value = value + stringArray[i] + "\t";
							}
							value = value.trim();
						}
						// Store
						objectProperties.setObjectLabel(value);
						continue;
					}

					// Color
					if (text.startsWith(oColor)) {
						objectProperties.setObjectColor(line.getVariableValue(oColor, text));
						continue;
					}
					
					// Background-color
					if (text.startsWith(oBackgroundColor)) {
						objectProperties.setObjectBackgroundColor(line.getVariableValue(oBackgroundColor, text));
						continue;
					}
					
					// FontName
					if (text.startsWith(oFontName)) {
						objectProperties.setObjectFontName(line.getVariableValue(oFontName, text));
						continue;
					}
					
					// FontSize
					if (text.startsWith(oFontSize)) {
						objectProperties.setObjectFontSize(Integer.valueOf(line.getVariableValue(oFontSize, text)));
						continue;
					}
					
					// Border width
					if (text.startsWith(oBorderWidth)) {
						objectProperties.setObjectBorderWidth(Integer.valueOf(line.getVariableValue(oBorderWidth, text)));
						continue;
					}

					// Multi-line align
					if (text.startsWith(oMultiLineAlign)) {
						String mAlign = line.getVariableValue(oMultiLineAlign, text);
						// Only "left" and "right" are kept. Every other value becomes "center".
						if (mAlign.toLowerCase().equals("left")) {
							objectProperties.setObjectMultiLineAlign("left");
							continue;
						}
						if (mAlign.toLowerCase().equals("right")) {
							objectProperties.setObjectMultiLineAlign("right");
							continue;
						}
						objectProperties.setObjectMultiLineAlign("center");
						continue;
					}
					
					// Interline spacing
					if (text.startsWith(oInterLineSpacing)) {
						objectProperties.setObjectInterLineSpacing(Integer.valueOf(line.getVariableValue(oInterLineSpacing, text)));
						continue;
					}
					
					// Interword spacing
					if (text.startsWith(oInterWordSpacing)) {
						objectProperties.setObjectInterWordSpacing(Integer.valueOf(line.getVariableValue(oInterWordSpacing, text)));
						continue;
					}
					
					// Image path
					if (text.startsWith(oImagePath)) {
						String wImagePath = line.getVariableValue(oImagePath, text);
						objectProperties.setObjectImagePath(wImagePath);
						
						// Check image file-existence on reading file
						if (objectProperties.getObjectType().equals("image") && ! wImagePath.equals("")) {
							File test = new File(wImagePath);
							if (test.exists() && test.canRead()) {
								continue;
							}
							// A missing or unreadable image does not stop loading. The path is
							// still stored, and only the profile-wide flag records the problem.
							watermarkProfile.setProfileImageReferenceError(true);
						}
						continue;
					}
					
					// Image scale
					if (text.startsWith(oImageScale)) {
						// ImageScale closes an object: the current instance is added to the list
						// here. This makes ImageScale the last key of each object, and an object
						// without it never reaches the profile.
						objectProperties.setObjectImageScale(Integer.valueOf(line.getVariableValue(oImageScale, text)));
						// Store in list
						wObjectPropertiesList.add(objectProperties);
						continue;
					}

				}
			} catch (FileNotFoundException fnfe) {
		    	// will store nothing; the outer catch returns null for a file that can't be read
				throw fnfe;
			} catch (IOException ioe) {
				throw ioe;
			} finally {
			    // This finally block runs even after an exception, so the list may be attached to
			    // a profile that the outer catch then throws away.
			    try {
			        if (reader != null) {
			            reader.close();
			    		// Store properties list in class for returning later
			            if (wObjectPropertiesList.size() > 0) {
			            	watermarkProfile.setObjectList(wObjectPropertiesList);
			            }
			        }
			    } catch (IOException ioe2) {
			        // nothing to do
			    }
			}
		} catch (Exception ex) {
			// Dropping the reference makes getWatermarkProfile return null. The caller's own
			// WatermarkProfile instance may still have been partly filled and had its
			// reference-error flag reset.
			watermarkProfile = null;
		}
    }
    
    /**
     * Return the watermarkProfile instance.
     * @return WatermarkProfile Watermark properties stored in local class.
     */
    public WatermarkProfile getWatermarkProfile() {
    	// Return
    	return watermarkProfile;
    }
}
