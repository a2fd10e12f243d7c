/*
 * Holds every setting of one image-output profile and tells listeners when any of them changes.
 * Each setter stores its value and then calls stateChanged(null), which uses the ChangeEvent
 * support inherited from AbstractButton to notify listeners registered with addChangeListener,
 * unless disableChanges() has been called first. putData and getData copy all 59 settings in and
 * out of a positional list with fixed indices 0 to 58. putData does not notify anyone, so callers
 * that load a profile this way must refresh listeners themselves. The special-output queries
 * rebuild specialOutputFileName from specialKind and the matching path on every call before they
 * read it.
 */
package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Extends AbstractButton only for its change-listener list and fireStateChanged, so the
 * ChangeEvent source is this profile. As a ChangeListener it can also be registered on other
 * sources, and it relays their events under the same disable rule.
 */
public class OutputProfileDatas extends AbstractButton implements ChangeListener
{
    /**
     * Stored as given; getProfileName trims on read, so "  Web " is kept with its spaces but
     * returned as "Web".
     */
    private String profileName = "";
    private String description = "";
    /**
     * Starts as null, unlike the other string fields, which start as empty or default text.
     */
    private String profileFileName = null;
    /**
     * Each new profile gets its own WatermarkProfile instance; putData and setWatermarkProfile
     * replace the reference rather than copying into it.
     */
    private WatermarkProfile watermarkProfile = new WatermarkProfile();
    private String format = "JPEG";
    private int density = 72;
    private String colorDepth = "RGB";
    private String compressType = "Default";
    private int jpegFormatQuality = 85;
    private boolean jpegMaxFileSizeEnabled = false;
    private int jpegMaxFileSize = 100;
    private String pdfBox = "Media";
    private boolean preSamplingEnabled = false;
    private int preSamplingDensity = 300;
    private String rotation = "None";
    private boolean trimImage = false;
    private boolean finalResolutionEnabled = false;
    private String finalResolutionUnit = "Pixel";
    private boolean finalResolutionProportionalEnabled = true;
    private boolean finalResolutionFixedWidth = true;
    private int finalResolutionWidth = 800;
    private int finalResolutionHeight = 0;
    private String outputBaseFolderPath = "";
    private boolean outputBaseFolderShowToUser = true;
    private boolean autoCreateSubfolders = false;
    private boolean createImagePropertiesFile = false;
    private boolean specialOutputEnabled = false;
    private String specialKind = "Layout";
    private String flashPath = "";
    private String flashTitle = "FM PDF To Image Converter Pro - Flash flip book";
    private String flashColor = "250, 250, 255";
    /**
     * Default HTML fragments for the Flash page header and footer; the DHTML pair below uses the
     * same text but is stored and edited separately.
     */
    private String flashHeader = "<!-- Comment line of header section -->\n<div style=\"margin:4px 0px 10px 0px;font:normal 12px Verdana;\">\n\t<b>Header content</b>\n</div>";
    private String flashFooter = "<!-- Comment line of footer section -->\n<div style=\"margin:10px 0px 4px 0px;font:normal 12px Verdana;\">\n\t<b>Footer content</b>\n</div>";
    private boolean flashControls = true;
    private String dhtmlPath = "";
    private String dhtmlTitle = "FM PDF To Image Converter Pro - DHTML Image Slideshow";
    private String dhtmlColor = "250, 250, 255";
    private String dhtmlHeader = "<!-- Comment line of header section -->\n<div style=\"margin:4px 0px 10px 0px;font:normal 12px Verdana;\">\n\t<b>Header content</b>\n</div>";
    private String dhtmlFooter = "<!-- Comment line of footer section -->\n<div style=\"margin:10px 0px 4px 0px;font:normal 12px Verdana;\">\n\t<b>Footer content</b>\n</div>";
    private boolean dhtmlAutoplay = false;
    private int dhtmlFade = 1000;
    private int dhtmlDelay = 2500;
    private int dhtmlBorderWidth = 1;
    private String dhtmlBorderColor = "200, 200, 220";
    private String dhtmlText = "This is a DHTML image slideshow";
    /**
     * Evaluated once per instance when it is constructed, so a profile keeps the value read at
     * that moment.
     */
    private String dhtmlLink = CALSALINToImageView.getMainWebsite();
    private String animatedGIFPath = "";
    private int animatedGIFDelay = 1000;
    private String multiPageTIFFPath = "";
    private String gridLayoutPath = "";
    private String gridLayoutCR = "Column";
    private int gridLayoutColumns = 1;
    private int gridLayoutRows = 1;
    private int gridLayoutGapX = 0;
    private int gridLayoutGapY = 0;
    private String gridLayoutAlign = "Center";
    private boolean gridLayoutReverseOrder = false;
    private String gridLayoutBackgroundColor = "255, 255, 255";
    private int gridLayoutBorderWidth = 0;                      
    /**
     * When true, stateChanged swallows events. Setters still store their values, but nothing is
     * queued or replayed later.
     */
    private boolean disableChanged = false;
    /**
     * Derived value, overwritten by analyzeSpecialOutputFileName on each query, so its stored
     * content is never read without recomputing it first.
     */
    private String specialOutputFileName = "";
    
    public OutputProfileDatas()
    {
    }
    
    
    /**
     * Loads all settings from a 59-entry list laid out as getData produces it. The field defaults
     * are overwritten and no change event fires.
     */
    public OutputProfileDatas(List vec)
    {
        putData(vec);
    }
    
    
    /**
     * Setters pass null because the event argument is never read. Events from other sources arrive
     * here too and are re-fired with this profile as the source.
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
        if(!disableChanged)
        {
            fireStateChanged();
        }
    }
    
    
    /**
     * Call before a batch of setter calls that listeners should not see one by one.
     */
    public void disableChanges()
    {
        disableChanged = true;
    }
    
    
    /**
     * This is a plain flag, not a counter: two disableChanges calls are undone by one
     * enableChanges. Changes made while disabled are not re-announced.
     */
    public void enableChanges()
    {
        disableChanged = false;
    }
    
    
    /**
     * Precondition: vec holds at least 59 entries, each of the type cast below. A shorter list
     * throws IndexOutOfBoundsException partway through and leaves earlier fields already replaced.
     * A wrong type throws ClassCastException. A null at an Integer or Boolean index throws
     * NullPointerException on unboxing. The order must match getData exactly.
     */
    public void putData(List vec)
    {
        profileName = (String)vec.get(0);
        description = (String)vec.get(1);
        profileFileName = (String)vec.get(2);
        watermarkProfile = (WatermarkProfile)vec.get(3);
        format = (String)vec.get(4);
        // The cast unboxes into the int field; index 5 must hold an Integer.
        density = (Integer)vec.get(5);
        colorDepth = (String)vec.get(6);
        compressType = (String)vec.get(7);
        jpegFormatQuality = (Integer)vec.get(8);
        jpegMaxFileSizeEnabled = (Boolean)vec.get(9);
        jpegMaxFileSize = (Integer)vec.get(10);
        pdfBox = (String)vec.get(11);
        preSamplingEnabled = (Boolean)vec.get(12);
        preSamplingDensity = (Integer)vec.get(13);
        rotation = (String)vec.get(14);
        trimImage = (Boolean)vec.get(15);
        finalResolutionEnabled = (Boolean)vec.get(16);
        finalResolutionUnit = (String)vec.get(17);
        finalResolutionProportionalEnabled = (Boolean)vec.get(18);
        finalResolutionFixedWidth = (Boolean)vec.get(19);
        finalResolutionWidth = (Integer)vec.get(20);
        finalResolutionHeight = (Integer)vec.get(21);
        outputBaseFolderPath = (String)vec.get(22);
        outputBaseFolderShowToUser = (Boolean)vec.get(23);
        autoCreateSubfolders = (Boolean)vec.get(24);
        createImagePropertiesFile = (Boolean)vec.get(25);
        specialOutputEnabled = (Boolean)vec.get(26);
        specialKind = (String)vec.get(27);
        dhtmlPath = (String)vec.get(28);
        dhtmlTitle = (String)vec.get(29);
        dhtmlColor = (String)vec.get(30);
        dhtmlHeader = (String)vec.get(31);
        dhtmlFooter = (String)vec.get(32);
        dhtmlAutoplay = (Boolean)vec.get(33);
        dhtmlFade = (Integer)vec.get(34);
        dhtmlDelay = (Integer)vec.get(35);
        dhtmlBorderWidth = (Integer)vec.get(36);
        dhtmlBorderColor = (String)vec.get(37);
        dhtmlText = (String)vec.get(38);
        dhtmlLink = (String)vec.get(39);
        animatedGIFPath = (String)vec.get(40);
        animatedGIFDelay = (Integer)vec.get(41);
        multiPageTIFFPath = (String)vec.get(42);
        gridLayoutPath = (String)vec.get(43);
        gridLayoutCR = (String)vec.get(44);  
        gridLayoutColumns = (Integer)vec.get(45);
        gridLayoutRows = (Integer)vec.get(46);
        gridLayoutGapX = (Integer)vec.get(47);
        gridLayoutGapY = (Integer)vec.get(48);
        gridLayoutAlign = (String)vec.get(49);
        gridLayoutReverseOrder = (Boolean)vec.get(50);
        gridLayoutBackgroundColor = (String)vec.get(51);
        gridLayoutBorderWidth = (Integer)vec.get(52);
        
        // The Flash settings sit at indices 53 to 58, after the grid-layout block, even though the
        // fields are declared earlier. Keep this order in step with getData.
        flashPath = (String)vec.get(53);
        flashTitle = (String)vec.get(54);
        flashColor = (String)vec.get(55);
        flashHeader = (String)vec.get(56);
        flashFooter = (String)vec.get(57);
        flashControls = (Boolean)vec.get(58);
    }
    
    
    /**
     * Builds a new list on each call in the same index order that putData reads, so
     * putData(getData()) restores every field. The list holds references, so the WatermarkProfile
     * inside is the profile's own instance and not a copy.
     */
    public List getData()
    {
        List vec = new ArrayList();
        
        vec.add(profileName);
        vec.add(description);
        vec.add(profileFileName);
        vec.add(watermarkProfile);
        vec.add(format);
        // Primitives are boxed so that putData's casts to Integer and Boolean succeed on the way
        // back.
        vec.add(Integer.valueOf(density));
        vec.add(colorDepth);
        vec.add(compressType);
        vec.add(Integer.valueOf(jpegFormatQuality));
        vec.add(Boolean.valueOf(jpegMaxFileSizeEnabled));
        vec.add(Integer.valueOf(jpegMaxFileSize));
        vec.add(pdfBox);        
        vec.add(Boolean.valueOf(preSamplingEnabled));
        vec.add(Integer.valueOf(preSamplingDensity));
        vec.add(rotation);
        vec.add(Boolean.valueOf(trimImage));
        vec.add(Boolean.valueOf(finalResolutionEnabled));
        vec.add(finalResolutionUnit);
        vec.add(Boolean.valueOf(finalResolutionProportionalEnabled));
        vec.add(Boolean.valueOf(finalResolutionFixedWidth));
        vec.add(Integer.valueOf(finalResolutionWidth));        
        vec.add(Integer.valueOf(finalResolutionHeight));
        vec.add(outputBaseFolderPath);   
        vec.add(Boolean.valueOf(outputBaseFolderShowToUser));
        vec.add(Boolean.valueOf(autoCreateSubfolders));
        vec.add(Boolean.valueOf(createImagePropertiesFile));
        vec.add(Boolean.valueOf(specialOutputEnabled));
        vec.add(specialKind);
        vec.add(dhtmlPath);
        vec.add(dhtmlTitle);
        vec.add(dhtmlColor);
        vec.add(dhtmlHeader);
        vec.add(dhtmlFooter);
        vec.add(Boolean.valueOf(dhtmlAutoplay));
        vec.add(Integer.valueOf(dhtmlFade));
        vec.add(Integer.valueOf(dhtmlDelay));
        vec.add(Integer.valueOf(dhtmlBorderWidth));
        vec.add(dhtmlBorderColor);
        vec.add(dhtmlText);
        vec.add(dhtmlLink);
        vec.add(animatedGIFPath);
        vec.add(Integer.valueOf(animatedGIFDelay));
        vec.add(multiPageTIFFPath);
        vec.add(gridLayoutPath);
        vec.add(gridLayoutCR);
        vec.add(Integer.valueOf(gridLayoutColumns));
        vec.add(Integer.valueOf(gridLayoutRows));
        vec.add(Integer.valueOf(gridLayoutGapX));
        vec.add(Integer.valueOf(gridLayoutGapY));
        vec.add(gridLayoutAlign);
        vec.add(Boolean.valueOf(gridLayoutReverseOrder));
        vec.add(gridLayoutBackgroundColor);
        vec.add(Integer.valueOf(gridLayoutBorderWidth));                
        
        vec.add(flashPath);
        vec.add(flashTitle);
        vec.add(flashColor);
        vec.add(flashHeader);
        vec.add(flashFooter);
        // Autoboxed to Boolean by the compiler, matching the cast at index 58 in putData.
        vec.add(flashControls);

        return vec;
    }
    
    
    /**
     * Throws NullPointerException if the name was set to null through setProfileName or putData.
     */
    public String getProfileName()
    {
        return profileName.trim();
    }
    
    
    public void setProfileName(String value)
    {
        profileName = value;
        // Every setter ends this way. This is the only path by which listeners learn about a
        // single-field change.
        stateChanged(null);
    }
    
    
    public String getDescription()
    {
        return description;
    }
    
    
    public void setDescription(String value)
    {
        description = value;
        stateChanged(null);
    }
    
    
    public String getProfileFileName()
    {
        return profileFileName;
    }
        
    
    public void setProfileFileName(String value)
    {
        profileFileName = value;
        stateChanged(null);
    }
    
    
    public WatermarkProfile getWatermarkProfile()
    {
        return watermarkProfile;
    }    
    

    public void setWatermarkProfile(WatermarkProfile value)
    {
        watermarkProfile = value;
        stateChanged(null);
    }
    
    
    public String getFormat()
    {
        return format;
    }
    
    
    public void setFormat(String value)
    {
        format = value;
        stateChanged(null);
    }

    
    /**
     * Maps the format label to a file extension through case-sensitive exact matches. For example,
     * "GIF89a" gives "gif", and "Flash", "DHTML" and "JPEG" all give "jpg". Any label not listed,
     * such as "jpeg" in lower case, returns null, so callers must handle null. A null format
     * throws NullPointerException.
     */
    public String getFormatExtension()
    {
        if(format.equals("BMP"))
        {
            return "bmp";
        }
        
        else if(format.equals("GIF"))
        {
            return "gif";
        }
        
        else if(format.equals("GIF89a"))
        {
            return "gif";
        }
        
        else if(format.equals("Flash"))
        {
            return "jpg";
        }
        
        else if(format.equals("DHTML"))
        {
            return "jpg";
        }
        
        else if(format.equals("JPEG"))
        {
            return "jpg";
        }
        
        else if(format.equals("JPEG 2000"))
        {
            return "jp2";
        }
        
        else if(format.equals("PBM"))
        {
            return "pbm";
        }
        
        else if(format.equals("PCX"))
        {
            return "pcx";
        }
        
        else if(format.equals("PNG"))
        {
            return "png";
        }
        
        else if(format.equals("PSD"))
        {
            return "psd";
        }
        
        else if(format.equals("TGA"))
        {
            return "tga";
        }
        
        else if(format.equals("TIFF"))
        {
            return "tiff";
        }
        
        return null;
    }
    
    
    public int getDensity()
    {
        return density;
    }
    
       
    public void setDensity(int value)
    {
        density = value;
        stateChanged(null);
    }
    
    
    public String getColorDepth()
    {
        return colorDepth;
    }
    
    
    public void setColorDepth(String value)
    {
        colorDepth = value;
        stateChanged(null);
    }
    
      
    public String getCompressType()
    {
        return compressType;
    }
    
    
    public void setCompressType(String value)
    {
        compressType = value;
        stateChanged(null);
    }
    
    
    public int getJPEGFormatQuality()
    {
        return jpegFormatQuality;
    }
    
    
    public void setJPEGFormatQuality(int value)
    {
        jpegFormatQuality = value;
        stateChanged(null);
    }
    
    
    public boolean getJPEGMaxFileSizeEnabled()
    {
        return jpegMaxFileSizeEnabled;
    }
    
    
    public void setJPEGMaxFileSizeEnabled(boolean value)
    {
        jpegMaxFileSizeEnabled = value;
        stateChanged(null);
    }
    
    
    public int getJPEGMaxFileSize()
    {
        return jpegMaxFileSize;
    }
    
    
    public void setJPEGMaxFileSize(int value)
    {
        jpegMaxFileSize = value;
        stateChanged(null);
    }
    
    
    public String getPDFBox()
    {
        return pdfBox;
    }
    
    
    public void setPDFBox(String value)
    {
        pdfBox = value;
        stateChanged(null);
    }
    
    
    /**
     * Returns the primitive field autoboxed as Boolean.
     */
    public Boolean getPreSamplingEnabled()
    {
        return preSamplingEnabled;
    }
    
    
    /**
     * Accepts a Boolean and unboxes it into the primitive field, so passing null throws
     * NullPointerException before any event fires. The same holds for the other Boolean-parameter
     * setters.
     */
    public void setPreSamplingEnabled(Boolean value)
    {
        preSamplingEnabled = value;
        stateChanged(null);
    }
    
    
    public int getPreSamplingDensity()
    {
        return preSamplingDensity;
    }
    
    
    public void setPreSamplingDensity(int value)
    {
        preSamplingDensity = value;
        stateChanged(null);
    }

    
    public String getRotation()
    {
        return rotation;
    }
    
    
    public void setRotation(String value)
    {
        rotation = value;
        stateChanged(null);
    }
    
    
    public Boolean getTrimImage()
    {
        return trimImage;
    }
    
    
    public void setTrimImage(Boolean value)
    {
        trimImage = value;
        stateChanged(null);
    }
    
    
    public Boolean getFinalResolutionEnabled()
    {
        return finalResolutionEnabled;
    }
    
    
    public void setFinalResolutionEnabled(Boolean value)
    {
        finalResolutionEnabled = value;
        stateChanged(null);
    }
    
    
    public String getFinalResolutionUnit()
    {
        return finalResolutionUnit;
    }
    
    
    public void setFinalResolutionUnit(String value)
    {
        finalResolutionUnit = value;
        stateChanged(null);
    }
    
    
    public Boolean getFinalResolutionProportionalEnabled()
    {
        return finalResolutionProportionalEnabled;
    }
    
    
    /**
     * Takes a primitive boolean, unlike setFinalResolutionEnabled, although the getter returns
     * Boolean.
     */
    public void setFinalResolutionProportionalEnabled(boolean value)
    {
        finalResolutionProportionalEnabled = value;
        stateChanged(null);
    }
    
    
    public Boolean getFinalResolutionFixedWidth()
    {
        return finalResolutionFixedWidth;
    }
    
    
    public void setFinalResolutionFixedWidth(boolean value)
    {
        finalResolutionFixedWidth = value;
        stateChanged(null);
    }
    
    
    public int getFinalResolutionWidth()
    {
        return finalResolutionWidth;
    }
    
    
    public void setFinalResolutionWidth(int value)
    {
        finalResolutionWidth = value;
        stateChanged(null);
    }
    
    
    public int getFinalResolutionHeight()
    {
        return finalResolutionHeight;
    }
    
    
    public void setFinalResolutionHeight(int value)
    {
        finalResolutionHeight = value;
        stateChanged(null);
    }
    
    
    public String getOutputBaseFolderPath()
    {     
        return outputBaseFolderPath;
    }
    
    
    public void setOutputBaseFolderPath(String value)
    {
        outputBaseFolderPath = value;
        stateChanged(null);
    }
       
    
    public Boolean getOutputBaseFolderShowToUser()
    {     
        return outputBaseFolderShowToUser;
    }
    
    
    public void setOutputBaseFolderShowToUser(boolean value)
    {
        outputBaseFolderShowToUser = value;
        stateChanged(null);
    }
    
    
    public Boolean getAutoCreateSubfolders()
    {
        return autoCreateSubfolders;
    }
    
    
    public void setAutoCreateSubfolders(boolean value)
    {
        autoCreateSubfolders = value;
        stateChanged(null);
    }
    
    
    public Boolean getCreateImagePropertiesFile()
    {
        return createImagePropertiesFile;
    }
    
    
    public void setCreateImagePropertiesFile(Boolean value)
    {
        createImagePropertiesFile = value;
        stateChanged(null);
    }            
    
    
    /**
     * Returns the flag alone; isThereRealSpecialOutput returns the same value.
     */
    public boolean getSpecialOutputEnabled()
    {
        return specialOutputEnabled;
    }
        
    
    public void setSpecialOutputEnabled(boolean value)
    {
        specialOutputEnabled = value;
        stateChanged(null);
    }
    
    
    public String getSpecialKind()
    {
        return specialKind;
    }
    
    
    public void setSpecialKind(String value)
    {
        specialKind = value;
        stateChanged(null);
    }
               
    
    /**
     * Recomputes before returning, so the result always reflects the current specialKind and
     * paths. It returns "" when the selected path is empty.
     */
    public String getSpecialOutputFileName()
    {
        analyzeSpecialOutputFileName();
        return specialOutputFileName;
    }
    
    
    /**
     * Chooses the path by exact, case-sensitive match on specialKind. Any unmatched kind,
     * including the default "Layout", falls to the grid-layout path. A null path throws
     * NullPointerException on equals.
     */
    private void analyzeSpecialOutputFileName()
    {
        if(specialKind.equals("Flash"))
        {
            if(!getFlashPath().equals(""))
            {
                // For a folder path such as "/out/book" on a system whose separator is "/", this
                // gives "/out/book/index.html". No check is made for a trailing separator, so
                // "/out/book/" becomes "/out/book//index.html".
                specialOutputFileName = getFlashPath() + 
                                        System.getProperty("file.separator") + 
                                        "index.html";                                        
            }
            
            else
            {
                specialOutputFileName = "";
            }
        }
        
        else if(specialKind.equals("DHTML"))
        {
            // Same rule as Flash: the DHTML path names a folder, and the page inside it is
            // index.html.
            if(!getDHTMLPath().equals(""))
            {
                specialOutputFileName = getDHTMLPath() + 
                                        System.getProperty("file.separator") + 
                                        "index.html";                                        
            }
            
            else
            {
                specialOutputFileName = "";
            }
        }
        
        else if(specialKind.equals("GIF89a"))
        {
            if(!getAnimatedGIFPath().equals(""))
            {
                // Unlike Flash and DHTML, the animated GIF path is used as the full file name with
                // nothing appended.
                specialOutputFileName = getAnimatedGIFPath();     
            }
            
            else
            {
                specialOutputFileName = "";
            }
        }
        
        else if(specialKind.equals("TIFF"))
        {
            if(!getMultiPageTIFFPath().equals(""))
            {
                specialOutputFileName = getMultiPageTIFFPath();     
            }
            
            else
            {
                specialOutputFileName = "";
            }
        }
        
        else
        {
            // The grid-layout path is likewise taken as the full output file name.
            if(!getGridLayoutPath().equals(""))
            {
                specialOutputFileName = getGridLayoutPath();     
            }
            
            else
            {
                specialOutputFileName = "";
            }
        }
    }            
      
        
    public String getDHTMLPath()
    {
        return dhtmlPath;
    }
    
    
    public void setDHTMLPath(String value)
    {
        dhtmlPath = value;
        stateChanged(null);
    }
    
    
    public String getDHTMLTitle()
    {
        return dhtmlTitle;
    }
    
    
    public void setDHTMLTitle(String value)
    {
        dhtmlTitle = value;
        stateChanged(null);
    }
    
    
    public String getDHTMLColor()
    {
        return dhtmlColor;
    }
    
    
    public void setDHTMLColor(String value)
    {
        dhtmlColor = value;
        stateChanged(null);
    }
    
    
    public String getDHTMLHeader()
    {
        return dhtmlHeader;
    }
    
    
    public void setDHTMLHeader(String value)
    {
        dhtmlHeader = value;
        stateChanged(null);
    }        
        
    
    public String getDHTMLFooter()
    {
        return dhtmlFooter;
    }        
        
        
    public void setDHTMLFooter(String value)
    {
        dhtmlFooter = value;
        stateChanged(null);
    }
        
    
    public boolean getDHTMLAutoplay()
    {
        return dhtmlAutoplay;
    }
    
    
    public void setDHTMLAutoplay(boolean value)
    {
        dhtmlAutoplay = value;
        stateChanged(null);                
    }
    
    
    public int getDHTMLFade()
    {
        return dhtmlFade;
    }
    
    
    public void setDHTMLFade(int value)
    {
        dhtmlFade = value;
        stateChanged(null);
    }
    
    
    public int getDHTMLDelay()
    {
        return dhtmlDelay;
    }
    
    
    public void setDHTMLDelay(int value)
    {
        dhtmlDelay = value;        
        stateChanged(null);
    }
    
    
    public int getDHTMLBorderWidth()
    {
        return dhtmlBorderWidth;
    }
    
    
    public void setDHTMLBorderWidth(int value)
    {
        dhtmlBorderWidth = value;        
        stateChanged(null);
    }
    
    
    public String getDHTMLBorderColor()
    {
        return dhtmlBorderColor;
    }    
    
    
    public void setDHTMLBorderColor(String value)
    {
        dhtmlBorderColor = value;
        stateChanged(null);
    }
    
    
    public String getDHTMLText()
    {
        return dhtmlText;
    }
    
    
    public void setDHTMLText(String value)
    {
        dhtmlText = value;
        stateChanged(null);
    }        
        
    
    public String getDHTMLLink()
    {
        return dhtmlLink;
    }
        
        
    public void setDHTMLLink(String value)
    {
        dhtmlLink = value;
        stateChanged(null);
    }        
        
    
    public String getAnimatedGIFPath()
    {
        return animatedGIFPath;
    }
    
    
    public void setAnimatedGIFPath(String value)
    {
        animatedGIFPath = value;
        stateChanged(null);
    }
    
    
    public int getAnimatedGIFDelay()
    {
        return animatedGIFDelay;
    }
    
    
    public void setAnimatedGIFDelay(int value)
    {
        animatedGIFDelay = value;
        stateChanged(null);
    }
    
    
    public String getMultiPageTIFFPath()
    {
        return multiPageTIFFPath;
    }
    
    
    public void setMultiPageTIFFPath(String value)
    {
        multiPageTIFFPath = value;
        stateChanged(null);
    }
    
    
    public String getGridLayoutPath()
    {     
        return gridLayoutPath;
    }
    
    
    public void setGridLayoutPath(String value)
    {
        gridLayoutPath = value;
        stateChanged(null);
    }    
    
 
    public String getGridLayoutCR()
    {
        return gridLayoutCR;
    }
 
        
    public void setGridLayoutCR(String value)
    {
        gridLayoutCR = value;
        stateChanged(null);
    }        
        
    
    public int getGridLayoutColumns()
    {
        return gridLayoutColumns;
    }
    
        
    public void setGridLayoutColumns(int value)
    {
        gridLayoutColumns = value;
        stateChanged(null);
    }
    
    
    public int getGridLayoutRows()
    {
        return gridLayoutRows;
    }
            
    public void setGridLayoutRows(int value)
    {
        gridLayoutRows = value;
        stateChanged(null);
    }
    
        
    public int getGridLayoutGapX()
    {
        return gridLayoutGapX;
    }
    
        
    public void setGridLayoutGapX(int value)
    {
        gridLayoutGapX = value;
        stateChanged(null);
    }
    
    
    public int getGridLayoutGapY()
    {
        return gridLayoutGapY;
    }
    
    
    public void setGridLayoutGapY(int value)
    {
        gridLayoutGapY = value;
        stateChanged(null);
    }
        
    
    public String getGridLayoutAlign()
    {
        return gridLayoutAlign;
    }
    
 
    public void setGridLayoutAlign(String value)
    {
        gridLayoutAlign = value;
        stateChanged(null);
    }        
     
        
    public boolean getGridLayoutReverseOrder()
    {
        return gridLayoutReverseOrder;
    }
        
            
    public void setGridLayoutReverseOrder(boolean value)
    {
        gridLayoutReverseOrder = value;
        stateChanged(null);
    }
        
    
    public String getGridLayoutBackgroundColor()
    {
        return gridLayoutBackgroundColor;
    }
    
            
    public void setGridLayoutBackgroundColor(String value)
    {
        gridLayoutBackgroundColor = value;
        stateChanged(null);
    }   
    
    
    public int getGridLayoutBorderWidth()
    {
        return gridLayoutBorderWidth;
    }
    
    
    public void setGridLayoutBorderWidth(int value)
    {
        gridLayoutBorderWidth = value;
        stateChanged(null);
    }
           
        
    public String getFlashPath()
    {
        return flashPath;
    }
    
        
    public void setFlashPath(String value)
    {
        flashPath = value;
        stateChanged(null);
    }
    
    
    public String getFlashTitle()
    {
        return flashTitle;
    }
    
    
    public void setFlashTitle(String value)
    {
        flashTitle = value;
        stateChanged(null);
    }    
    
    
    public String getFlashColor()
    {
        return flashColor;
    }
        
    
    public void setFlashColor(String value)
    {
        flashColor = value;
        stateChanged(null);
    }        
    
            
    public String getFlashHeader()
    {
        return flashHeader;
    }
        
    
    public void setFlashHeader(String value)
    {
        flashHeader = value;
        stateChanged(null);
    }        
     
    
    public String getFlashFooter()
    {
        return flashFooter;
    }
    
        
    public void setFlashFooter(String value)
    {
        flashFooter = value;
        stateChanged(null);
    }

        
    public boolean getFlashControls()
    {
        return flashControls;
    }
        
    
    public void setFlashControls(boolean value)
    {
        flashControls = value;
        stateChanged(null);
    }           
        
        

    /**
     * Reports only the enabled flag. It does not check that a path is set or writable; use
     * isWritableSpecialOutput for that.
     */
    public boolean isThereRealSpecialOutput()
    {                   
        return specialOutputEnabled;
    }    
    
    
    /**
     * Returns false when the resolved name is empty. Otherwise it returns the verdict of
     * IsRealCanWriteFolder on the folder that would contain the file.
     */
    public boolean isWritableSpecialOutput()
    {
        boolean retValue = true;
        
        // Must run first so the check below sees the name for the current specialKind and path
        // rather than a stale one.
        analyzeSpecialOutputFileName();
        
        if(specialOutputFileName.equals("") || 
           specialOutputFileName == null)
        {                       
            retValue = false; 
        }
                
        else
        {                                     
            // The name is made absolute before its parent is taken, so a relative
            // "book/index.html" is checked against the current directory's "book" folder. For
            // "/out/anim.gif", the folder checked is "/out".
            File f = new File(specialOutputFileName);
            
            IsRealCanWriteFolder check = new 
                    IsRealCanWriteFolder(f.getAbsoluteFile().getParentFile());
            
            if(!check.IsRealCanWriteFolder())
            {                
                retValue = false;                                            
            }            
        }              
        
        return retValue;
    }
    
    
    /**
     * Returns true only when the resolved name is non-empty and something exists at that path. For
     * Flash and DHTML this tests index.html inside the folder, not the folder itself.
     */
    public boolean specialOutputExist()
    {
        boolean retValue;
        
        // Recomputes first, for the same reason as in isWritableSpecialOutput.
        analyzeSpecialOutputFileName();
                
        if(specialOutputFileName.equals("") || 
           specialOutputFileName == null)
        {                        
            retValue = false;            
        }
        
        else
        {
            File f = new File(specialOutputFileName);
        
            // File.exists reports any existing entry, so a directory at a GIF, TIFF or grid path
            // also counts as existing.
            retValue = f.exists();            
        }
        
        return retValue;        
    }
}
