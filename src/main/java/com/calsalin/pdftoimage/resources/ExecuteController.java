package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.DHTMLSettingsDialog;
import com.calsalin.pdftoimage.CALSALINToImageView;
import com.calsalin.pdftoimage.FlashSettingsDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

/**
 * Instance fields carry state from one call to the next: ExecuteCommand reads infoFileName and
 * singleOutputSizes when it builds the stdout handler, the two dimension and identify methods set
 * and reset them around their command, gapXImage and gapYImage carry the strip paths from the gap
 * builders into the grid join, and mainFrame is stored by the grid finalizer for progress text.
 * Because of this shared state, the order of calls inside one conversion matters.
 */
public class ExecuteController
{

    /**
     * The temporary output file name with image properties.
     */
    private String infoFileName = null;

    /**
     * Flag telling the process handler that only the image dimensions are read.
     */
    private boolean singleOutputSizes = false;
    
    /**
     * The temporary gap X image name (absolute path).
     */
    private String gapXImage = null;
    
    /**
     * The temporary gap Y image name (absolute path).
     */
    private String gapYImage = null;
    
    /**
     * The CALSALINToImageView Swing main frame object.
     */
    private CALSALINToImageView mainFrame = null;
    
    /**
     * The primary rendering text.
     */
    private String renderingText;
    
    /**
     * This is the method to execute GhostScript provided executable file.
     *
     * @param gsDensity Ghostscript output file density
     * @param gsUseCIEColor Use CIE Color option
     * @param page page number
     * @param gsInputFile Ghostscript input PDF file name
     * @param gsOutputFile Ghostscript output raw file name
     * @param gsPassword Ghostscript PDF password
     * @param PDFBox PDFBox to use (original, trim, crop)
     * @return the exit value of the process
     */
    public int executeGhostScriptCommand( int gsDensity, Boolean gsUseCIEColor,
            int page, String gsInputFile, String gsOutputFile,
            String gsPassword, String PDFBox )
    {
        // Arguments are collected in the order Ghostscript should see them and handed to
        // ExecuteCommand. The double quotes wrapped around the executable and file paths are
        // removed again by windowsCommandLine; they only keep a path that contains spaces together
        // as one argument, e.g. "C:\Program Files\gs\gswin32c.exe" becomes one item without the
        // quotes.
        ArrayList<String> arguments = new ArrayList<String>();

        arguments.add( "\"" + CALSALINToImageView.getGhostscriptPath() + "\"" );

        // -dSAFER restricts file operations from inside the interpreter, while -dBATCH and
        // -dNOPAUSE make Ghostscript exit after the last requested page without waiting for input,
        // which the blocking process.waitFor() in ExecuteCommand depends on.
        arguments.add( "-dQUIET" );
        arguments.add( "-dSAFER" );
        arguments.add( "-dBATCH" );
        arguments.add( "-dNOPAUSE" );

        // GhostScript Device Profile & CIE Color Profile

        if( gsUseCIEColor ) {
            // gsUseCIEColor is unboxed here, so it must not be null. With CIE colour the page is
            // written as a 24-bit BMP; otherwise as a raw PNM file. In both cases the result is a
            // temporary raster that the ImageMagick methods read back from gsOutputFile.
            arguments.add( "-sDEVICE=bmp16m" );
            arguments.add( "-dUseCIEColor" );
        } else {
            arguments.add( "-sDEVICE=pnmraw" );
        }

        // GhostScript Basic Profile

        arguments.add( "-r" + gsDensity );
        // The render resolution in dpi was appended just before from gsDensity, e.g. 150 gives
        // -r150. The switches that follow set buffer limits, turn off pixel alignment and TrueType
        // grid fitting, and give text and graphics 4-bit anti-aliasing.
        arguments.add( "-dMaxStripSize=8192" );
        arguments.add( "-dAlignToPixels=0" );
        arguments.add( "-dGridFitTT=0" );
        arguments.add( "-dEPSCrop" );
        arguments.add( "-dMaxBitmap=500000000" );
        arguments.add( "-dTextAlphaBits=4" );
        arguments.add( "-dGraphicsAlphaBits=4" );
        
        // GhostScript PDFBox

        if( PDFBox.equals( "Trim" ) ) { // Trim BOX
            // PDFBox must not be null. "Trim" and "Crop" select the trim or crop box; any other
            // value, such as "Original", adds neither switch, so Ghostscript keeps its default
            // media box.
            arguments.add( "-dUseTrimBox" );
        } else if( PDFBox.equals( "Crop" ) ) { // Crop BOX
            arguments.add( "-dUseCropBox" );
        }

        // GhostScript Basic Profile - begin

        if( gsPassword != null ) { // add PDF password
            // The password switch is added only when gsPassword is non-null; its value is wrapped
            // in double quotes that windowsCommandLine later removes.
            arguments.add( "-sPDFPassword=\"" + gsPassword + "\"" );
        }

        // First and last page are the same number, so each call renders exactly one page.
        // Ghostscript counts pages from 1, so page 3 renders the third page of the input.
        arguments.add( "-dFirstPage=" + page );
        arguments.add( "-dLastPage=" + page );
        arguments.add( "-sOutputFile=\"" + gsOutputFile + "\"" );
        // The input PDF is the last argument, after every switch, as Ghostscript expects; output
        // and input paths are quoted so spaces survive the re-split.
        arguments.add( "\"" + gsInputFile + "\"" );

        // end

        String[] commandArgs = new String[ arguments.size() ];
        arguments.toArray( commandArgs );

        // Returns Ghostscript's exit value, 0 on success, or -1 when ExecuteCommand could not
        // start the process or was interrupted while waiting.
        return ExecuteCommand( commandArgs );
    }

    /**
     * Converts one Ghostscript page image to the final format. With a null tempImageVector it
     * writes the numbered output file. Otherwise it writes a random temp file, adds its path to
     * the list and, for the Layout kind, records the image's dimensions (a failed page is taken
     * off the list again). Non-static watermark temps and the trial banner are deleted after the
     * run in every case. Returns ImageMagick's exit value.
     */
    public int executeImageMagickCommandStandard( OutputProfileDatas outputProfileDatas,
            String screenName, String temporaryGsFilePath, int pagesNum, int currentPage,
            List tempImageVector )
    {
        // look at output file name and path
        
        String outputName = getOutputImageName( outputProfileDatas, screenName,
                                                pagesNum, currentPage );

        // create the command array

        ArrayList<String> arguments = new ArrayList<String>();

        arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );

        // registry:temporary-path sends ImageMagick's own scratch files to the application temp
        // folder, and the pixels-per-inch unit makes every -density value below mean dots per
        // inch.
        arguments.add( "-define" );
        arguments.add( "registry:temporary-path=\"" + CALSALINToImageView.getTempPath() + "\"" );
        arguments.add( "-units" );
        arguments.add( "PixelsPerInch" );

        arguments.add( "-density" );

        // A -density placed before the input file sets the resolution at which ImageMagick reads
        // it. With pre-sampling enabled and a pre-sampling density above the target, the page is
        // read at the higher value and resampled down later; e.g. target 150 and pre-sampling 300
        // read at 300 and add -resample 150. A pre-sampling density at or below the target is
        // ignored and the target is used.
        if( outputProfileDatas.getPreSamplingEnabled() ) {
            if( outputProfileDatas.getPreSamplingDensity() > outputProfileDatas.getDensity() ) {
                arguments.add( Integer.toString( outputProfileDatas.getPreSamplingDensity() ) );
            } else {
                arguments.add( Integer.toString( outputProfileDatas.getDensity() ) );
            }
        } else {
            arguments.add( Integer.toString( outputProfileDatas.getDensity() ) );
        }

        // ImageMagick applies the operators that follow the input in the order they appear, so
        // trimming, resampling, rotation, watermarks, the trial banner, the final resize and the
        // colour space run in exactly this sequence; moving an item changes the result.
        arguments.add( "\"" + temporaryGsFilePath + "\"" );
        
        if( outputProfileDatas.getTrimImage() ) {
            // +repage drops the page offset that -trim leaves behind, so later gravity-based
            // drawing measures from the trimmed image's own corner.
            arguments.add( "-trim" );
            arguments.add( "+repage" );
        }

        if( outputProfileDatas.getPreSamplingEnabled() && 
                ( outputProfileDatas.getPreSamplingDensity() > outputProfileDatas.getDensity() ) ) {
            // Resampling follows the trim, so the trim works on the high-resolution pixels and
            // only the result is scaled down to the target density.
            arguments.add( "-resample" );
            arguments.add( Integer.toString( outputProfileDatas.getDensity() ) );
        }

        // if image is compressed TIFF, then we will add the -compress attribute

        arguments.add( "-density" );
        // The second -density after processing sets the resolution stored in the output file,
        // which matters when the input was read at a pre-sampling density.
        arguments.add( Integer.toString( outputProfileDatas.getDensity() ) );

        if( outputProfileDatas.getFormat().equals( "TIFF" ) &&
                ( !outputProfileDatas.getCompressType().equals( "Default" ) ) ) {
            // Only a TIFF output whose compression is not "Default" gets -compress; the labels
            // from the profile are mapped to ImageMagick's names, e.g. "Fax - Group 4" becomes
            // group4.
            arguments.add( "-compress" );

            if( outputProfileDatas.getCompressType().equals( "Fax - Group 3" ) ) {
                arguments.add( "fax" );
            } else if( outputProfileDatas.getCompressType().equals( "Fax - Group 4" ) ) {
                arguments.add( "group4" );
            } else if( outputProfileDatas.getCompressType().equals( "JPEG" ) ) {
                arguments.add( "jpeg" );
            } else if( outputProfileDatas.getCompressType().equals( "LZW" ) ) {
                arguments.add( "lzw" );
            } else if( outputProfileDatas.getCompressType().equals( "RLE" ) ) {
                arguments.add( "rle" );
            } else if( outputProfileDatas.getCompressType().equals( "Zip" ) ) {
                arguments.add( "zip" );
            }

        }

        // if image is JPEG then we will add the quality or max file size attribute
        // or if image format is TIFF compressed as JPEG
        
        if( outputProfileDatas.getFormat().equals( "JPEG" ) || 
                outputProfileDatas.getFormat().equals( "JPEG 2000" ) ||
                (
                    ( outputProfileDatas.getFormat().equals( "TIFF" ) ) &&
                    ( outputProfileDatas.getCompressType().equals( "JPEG" ) )
                ) ) {
            // Covers JPEG, JPEG 2000 and JPEG-compressed TIFF. With the maximum file size switched
            // off, the quality number is passed. With it on, only plain JPEG gets jpeg:extent,
            // e.g. 200 gives "jpeg:extent=200kb", which makes ImageMagick search for a quality
            // that fits that size; JPEG 2000 and TIFF then get neither option.
            if( !outputProfileDatas.getJPEGMaxFileSizeEnabled() ) { // classic quality
                arguments.add( "-quality" );
                arguments.add( Integer.toString( outputProfileDatas.getJPEGFormatQuality() ) );
            } else { // max file size
                if( outputProfileDatas.getFormat().equals( "JPEG" ) ) {
                    arguments.add( "-define" );
                    arguments.add( "jpeg:extent=" + outputProfileDatas.getJPEGMaxFileSize() + "kb" );
                }
            }
        }

        // rotate the image if rotation is 90 or 180 degrees CW/CCW

        if( !outputProfileDatas.getRotation().equals( "None" ) ) {
            // Any rotation label other than "None", "90 CW" and "90 CCW" falls through to 180.
            // ImageMagick rotates clockwise for positive angles, so counter-clockwise is sent as
            // -90.
            arguments.add( "-rotate" );
            if( outputProfileDatas.getRotation().equals( "90 CW" ) ) {
                arguments.add( "90" );
            } else if( outputProfileDatas.getRotation().equals( "90 CCW" ) ) {
                arguments.add( "-90" );
            } else {
                arguments.add( "180" );
            }
        }

        // Watermarks are added after rotation, so their gravity refers to the rotated page.
        // addWatermark may create temporary watermark images; the loop after the run deletes the
        // non-static ones again.
        arguments = addWatermark( outputProfileDatas, screenName, pagesNum, currentPage, arguments );

        // add the trial version banner into image
        // there will be the random image path

        String trialBannerPath = getTrialBannerRandomPath( outputProfileDatas.getDensity() );
        
        // getTrialBannerRandomPath returns null outside the trial version. The banner is
        // composited at the centre with size 0,0, which makes ImageMagick use the image's own
        // size. The double quote opening "gravity and the one closing the path item make
        // windowsCommandLine join these seven items into one -draw argument.
        if( trialBannerPath != null ) {
            arguments.add( "-draw" );
            arguments.add( "\"gravity" );
            arguments.add( "center" );
            arguments.add( "image" );
            arguments.add( "srcover" );
            arguments.add( "0,0" );
            arguments.add( "0,0" );
            arguments.add( "'" + trialBannerPath + "'\"" );
        }

        if( outputProfileDatas.getFinalResolutionEnabled() ) {
            // The final resize comes after the watermarks and the banner, so they are scaled with
            // the page. In pixels, proportional with fixed width gives "800" and fixed height
            // "x600", both keeping the ratio; non-proportional gives "800x600!", where ! forces
            // the exact size. In percent, a single value such as "50%" scales both sides, and
            // non-proportional gives "50%x75%".
            arguments.add( "-resize" );
            if( outputProfileDatas.getFinalResolutionUnit().equals( "Pixel" ) ) {
                if( outputProfileDatas.getFinalResolutionProportionalEnabled() ) {
                    if( outputProfileDatas.getFinalResolutionFixedWidth() ) {
                        arguments.add( Integer.toString( outputProfileDatas.getFinalResolutionWidth() ) );
                    } else {
                        arguments.add( "x" + Integer.toString( outputProfileDatas.getFinalResolutionHeight() ) );
                    }
                } else {
                    arguments.add( Integer.toString( outputProfileDatas.getFinalResolutionWidth() ) + "x" +
                                   Integer.toString( outputProfileDatas.getFinalResolutionHeight() ) + "!" );
                }
            } else {
                if( outputProfileDatas.getFinalResolutionProportionalEnabled() ) {
                    if( outputProfileDatas.getFinalResolutionFixedWidth() ) {
                        arguments.add( Integer.toString( outputProfileDatas.getFinalResolutionWidth() ) + "%" );
                    } else {
                        arguments.add( Integer.toString( outputProfileDatas.getFinalResolutionHeight() ) + "%" );
                    }
                } else {
                    arguments.add( Integer.toString( outputProfileDatas.getFinalResolutionWidth() ) + "%x" +
                                   Integer.toString( outputProfileDatas.getFinalResolutionHeight() ) + "%" );
                }
            }
        }

        // set output file color-depth

        String colorDepth = outputProfileDatas.getColorDepth();

        // Colour depth is set last, just before the output name; any value other than Monochrome,
        // Grayscale or RGB is treated as CMYK.
        if( colorDepth.equals( "Monochrome" ) ) {
            arguments.add( "-monochrome" );
        } else if( colorDepth.equals( "Grayscale" ) ) {
            arguments.add( "-colorspace" );
            arguments.add( "gray" );
        } else if( colorDepth.equals( "RGB" ) ) {
            arguments.add( "-colorspace" );
            arguments.add( "rgb" );
        } else { // CMYK
            arguments.add( "-colorspace" );
            arguments.add( "cmyk" );
        }

        String temporaryImage = null;

        // With a null list the result goes straight to the numbered file from getOutputImageName.
        // Otherwise it goes to a temp file named by a generated key plus the format extension, and
        // that path is appended to the caller's list for the later Finalize step.
        if( tempImageVector == null ) {
            arguments.add( "\"" + outputName + "\"" );
        } else {
            TextGenerator cryptText = new TextGenerator();
            temporaryImage = CALSALINToImageView.getTempPath() + System.getProperty( "file.separator" );
            temporaryImage += cryptText.generateKey() + "." + outputProfileDatas.getFormatExtension();
            tempImageVector.add( temporaryImage );
            arguments.add( "\"" + temporaryImage + "\"" );
        }
                
        // The numbered output file is deleted before the run in both modes, so an image from an
        // earlier conversion does not remain if ImageMagick fails to write a new one.
        File file = new File( outputName );
        file.delete();

        String[] commandArgs = new String[ arguments.size() ];
        arguments.toArray( commandArgs );

        int retValue = ExecuteCommand( commandArgs );
        
        if( retValue == 0 ) {
            if( tempImageVector != null ) {
                // For the Layout kind, a successful temp image has its width and height appended
                // to the special output sizes vector. Together with the removal of failed pages in
                // the else branch, this keeps that vector index-aligned with the temp list, which
                // the grid finalizer reads side by side.
                if( outputProfileDatas.getSpecialKind().equals( "Layout" ) ) {
                    executeImageMagickGetImageDimensionsCommand( temporaryImage );
                }
            }
        } else if( ( tempImageVector != null ) && outputProfileDatas.getSpecialKind().equals( "Layout" ) ) {
            // A failed page has no size, so it leaves the grid's image list as well.
            tempImageVector.remove( temporaryImage );
            new File( temporaryImage ).delete();
        }
        
        // remove temporary watermark images
        
        int watermarkNum = outputProfileDatas.getWatermarkProfile().getObjectList().size();

        // Watermark images that change per page are deleted after each page, so addWatermark
        // builds them again for the next one; static ones stay in the temp folder and are reused,
        // because addWatermark only creates a temp image that does not exist yet.
        if( watermarkNum > 0 ) {

            for( int i = 0; i < watermarkNum; i++ ) {
                WatermarkObjectProperties watermarkObjectProperties =
                    ( WatermarkObjectProperties ) outputProfileDatas.getWatermarkProfile().getObjectList().get( i );

                File watermark = new File( CALSALINToImageView.getTempPath() + System.getProperty( "file.separator" ) +
                                            watermarkObjectProperties.getObjectTempImagePath() );

                if( !watermarkObjectProperties.isStaticWatermark() ) {
                    watermark.delete();
                }

            }
            
        }
        
        // remove trial version banner as well
        
        if( trialBannerPath != null ) {
            // The trial banner is a new temp file on every call, so it is removed after each page.
            File f = new File( trialBannerPath );
            f.delete();
        }

        // Returns ImageMagick's exit value unchanged; -1 means the process could not be run or the
        // wait was interrupted.
        return retValue;
    }
    
    /**
     * Renders one page for Flash or DHTML output at 72 dpi in RGB, into a new temp file appended
     * to tempImageVector, which must not be null. Dimensions are read for every page whatever the
     * exit code; a temp image that identify can't read gets no entry in the special sizes vector.
     */
    public int executeImageMagickCommandFlashAndDHTMLPre( OutputProfileDatas outputProfileDatas,
            String screenName, String temporaryGsFilePath, int pagesNum, int currentPage, 
            List tempImageVector )
    {
        // create the command array

        ArrayList<String> arguments = new ArrayList<String>();

        arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );

        arguments.add( "-define" );
        arguments.add( "registry:temporary-path=\"" + CALSALINToImageView.getTempPath() + "\"" );
        arguments.add( "-units" );
        arguments.add( "PixelsPerInch" );

        // Unlike the standard conversion, no read density is set; the input is resampled to 72 dpi
        // and tagged with 72 dpi, so every page of this method comes out at 72 dpi whatever the
        // profile density.
        arguments.add( "\"" + temporaryGsFilePath + "\"" );
        
        arguments.add( "-resample" );
        arguments.add( "72" );
        arguments.add( "-density" );
        arguments.add( "72" );
        
        if( outputProfileDatas.getTrimImage() ) {
            arguments.add( "-trim" );
            arguments.add( "+repage" );
        }

        // if image is JPEG then we will add the quality or max file size attribute

        if( !outputProfileDatas.getJPEGMaxFileSizeEnabled() ) { // classic quality
            // The quality switch is added whatever the output format; jpeg:extent is used only for
            // plain JPEG with the maximum size enabled, and in that case other formats get neither
            // option.
            arguments.add( "-quality" );
            arguments.add( Integer.toString( outputProfileDatas.getJPEGFormatQuality() ) );
        } else { // max file size
            if( outputProfileDatas.getFormat().equals( "JPEG" ) ) {
                arguments.add( "-define" );
                arguments.add( "jpeg:extent=" + outputProfileDatas.getJPEGMaxFileSize() + "kb" );
            }
        }

        // rotate the image if rotation is 90 or 180 degrees CW/CCW

        if( !outputProfileDatas.getRotation().equals( "None" ) ) {
            arguments.add( "-rotate" );
            if( outputProfileDatas.getRotation().equals( "90 CW" ) ) {
                arguments.add( "90" );
            } else if( outputProfileDatas.getRotation().equals( "90 CCW" ) ) {
                arguments.add( "-90" );
            } else {
                arguments.add( "180" );
            }
        }

        // Watermarks are drawn after the 72-dpi resample, trim and rotation; addWatermark scales
        // their offsets for 72 dpi for the Flash, DHTML and GIF89a kinds.
        arguments = addWatermark( outputProfileDatas, screenName, pagesNum, currentPage, arguments );

        // add the trial version banner into image
        // there will be the random image path

        int realOutputDensity = outputProfileDatas.getDensity();

        // Flash, DHTML and GIF89a pages are produced at 72 dpi, so the trial banner is made for 72
        // instead of the profile density, and getTrialBannerRandomPath then skips its resize step.
        // For any other special kind the profile density is used.
        if( ( outputProfileDatas.getSpecialKind().equals( "Flash" ) ) ||
            ( outputProfileDatas.getSpecialKind().equals( "DHTML" ) ) ||
            ( outputProfileDatas.getSpecialKind().equals( "GIF89a" ) ) ) {
            realOutputDensity = 72;
        }

        String trialBannerPath = getTrialBannerRandomPath( realOutputDensity );
        
        if( trialBannerPath != null ) {
            arguments.add( "-draw" );
            arguments.add( "\"gravity" );
            arguments.add( "center" );
            arguments.add( "image" );
            arguments.add( "srcover" );
            arguments.add( "0,0" );
            arguments.add( "0,0" );
            arguments.add( "'" + trialBannerPath + "'\"" );
        }

        if( outputProfileDatas.getFinalResolutionEnabled() ) {
            arguments.add( "-resize" );
            if( outputProfileDatas.getFinalResolutionUnit().equals( "Pixel" ) ) {
                if( outputProfileDatas.getFinalResolutionProportionalEnabled() ) {
                    if( outputProfileDatas.getFinalResolutionFixedWidth() ) {
                        arguments.add( Integer.toString( outputProfileDatas.getFinalResolutionWidth() ) );
                    } else {
                        arguments.add( "x" + Integer.toString( outputProfileDatas.getFinalResolutionHeight() ) );
                    }
                } else {
                    arguments.add( Integer.toString( outputProfileDatas.getFinalResolutionWidth() ) + "x" +
                                   Integer.toString( outputProfileDatas.getFinalResolutionHeight() ) + "!" );
                }
            } else {
                if( outputProfileDatas.getFinalResolutionProportionalEnabled() ) {
                    if( outputProfileDatas.getFinalResolutionFixedWidth() ) {
                        arguments.add( Integer.toString( outputProfileDatas.getFinalResolutionWidth() ) + "%" );
                    } else {
                        arguments.add( Integer.toString( outputProfileDatas.getFinalResolutionHeight() ) + "%" );
                    }
                } else {
                    arguments.add( Integer.toString( outputProfileDatas.getFinalResolutionWidth() ) + "%x" +
                                   Integer.toString( outputProfileDatas.getFinalResolutionHeight() ) + "%" );
                }
            }
        }

        // Output of this method is RGB whatever colour depth the profile names.
        arguments.add( "-colorspace" );
        arguments.add( "rgb" );

        String temporaryImage = null;
        
        // The temp name is a generated key plus the format extension. The Flash and DHTML
        // finalizers later copy these files, in list order, into the pages folder as numbered .jpg
        // files.
        TextGenerator cryptText = new TextGenerator();
        temporaryImage = CALSALINToImageView.getTempPath() + System.getProperty( "file.separator" );
        temporaryImage += cryptText.generateKey() + "." + outputProfileDatas.getFormatExtension();
        tempImageVector.add( temporaryImage );
        arguments.add( "\"" + temporaryImage + "\"" );
                
        String[] commandArgs = new String[ arguments.size() ];
        arguments.toArray( commandArgs );

        // The exit value is kept for the return; the size read below runs regardless of it.
        int retValue = ExecuteCommand( commandArgs );

        // Sizes are recorded in call order, so the special output sizes vector follows the page
        // order; the finalizers take the largest width and height from it to size the book or the
        // gallery.
        executeImageMagickGetImageDimensionsCommand( temporaryImage );
        
        // remove temporary watermark images
        
        int watermarkNum = outputProfileDatas.getWatermarkProfile().getObjectList().size();

        // Non-static watermark temps and the banner are removed exactly as in the standard
        // conversion, so static watermarks can be reused on the next page.
        if( watermarkNum > 0 ) {
            
            for( int i = 0; i < watermarkNum; i++ ) {
                WatermarkObjectProperties watermarkObjectProperties =
                    ( WatermarkObjectProperties ) outputProfileDatas.getWatermarkProfile().getObjectList().get( i );

                File watermark = new File( CALSALINToImageView.getTempPath() + System.getProperty( "file.separator" ) +
                                            watermarkObjectProperties.getObjectTempImagePath() );

                if( !watermarkObjectProperties.isStaticWatermark() ) {
                    watermark.delete();
                }

            }
            
        }
        
        // remove trial version banner as well
        
        if( trialBannerPath != null ) {
            File f = new File( trialBannerPath );
            f.delete();
        }
        
        // Returns ImageMagick's exit value; the size of the temp image has already been recorded
        // at this point when identify could read it.
        return retValue;
    }
    
    /**
     * Builds the Flash flip book in the profile's Flash path once all pages are rendered. On
     * success it empties and refills a pages folder with the temp images as numbered .jpg files,
     * places the bundled SWF and script next to it, and writes pages.xml and index.html sized from
     * the largest recorded page. The temp images named in tempImageVector are deleted whether or
     * not success is true, and the method returns 0.
     */
    public int executeImageMagickCommandFlashFinalize( OutputProfileDatas outputProfileDatas,
            boolean success, List tempImageVector )
    {
        int retValue = 0;
        
        if( success ) {
            String fileSep = System.getProperty( "file.separator" );
            // The Flash path gets a trailing separator here, so the names below are appended
            // directly, e.g. flashOutputDir + "pages".
            String flashOutputDir = outputProfileDatas.getFlashPath() + fileSep;
            File f = new File( flashOutputDir );

            // create required paths

            f = new File( flashOutputDir + "pages" );

            // pages is created together with any missing parent folders; its earlier contents are
            // deleted next so pages from a previous, longer document do not remain in the book.
            if( !f.exists() ) {
                f.mkdirs();
            }
            
            // delete archive old pages
            
            String[] fList = f.list();
            
            // Only files directly inside pages are removed; f.list() returns bare names, which are
            // joined to the folder's absolute path.
            for( int i = 0; i < fList.length; i++ ) {
                File old = new File( f.getAbsolutePath() + fileSep + fList[i] );
                old.delete();
            }

            // copy factory SWF file

            f = new File( flashOutputDir + "book.swf" );
            
            // Each CopyStreamFromResourceToFile is constructed with a class-path resource name and
            // the target file; book.swf and swfobject.js belong in the output folder root, beside
            // pages.xml and index.html.
            CopyStreamFromResourceToFile copyFromStream =
                    new CopyStreamFromResourceToFile( "flash/book.swf", f );
            
            // copy SWFObject js file

            f = new File( flashOutputDir + "swfobject.js" );

            copyFromStream =
                    new CopyStreamFromResourceToFile( "flash/swfobject.js", f );
            
            // copy jpeg images to pages archive
            
            int pagesNum = tempImageVector.size();
            
            // imageNames keeps the page names in list order for pages.xml.
            List imageNames = new ArrayList();

            for( int i = 0; i < pagesNum; i++ ) {
                String name = "image";

                // Page names are padded to the digit count of pagesNum: with 25 pages, i = 0 gives
                // image01.jpg and i = 24 gives image25.jpg; with 150 pages the names run
                // image001.jpg to image150.jpg. From 10000 pages on no padding is added. The .jpg
                // suffix is used whatever extension the temp file has.
                if( pagesNum < 10 ) {
                    name += Integer.toString( i + 1 );
                } else
                    if( pagesNum < 100 ) {
                    if( i < 9 ) {
                        name += "0" + Integer.toString( i + 1 );
                    } else {
                        name += Integer.toString( i + 1 );
                    }
                } else
                    if( pagesNum < 1000 ) {
                    if( i < 9 ) {
                        name += "00" + Integer.toString( i + 1 );
                    } else
                        if( i < 99 ) {
                        name += "0" + Integer.toString( i + 1 );
                    } else {
                        name += Integer.toString( i + 1 );
                    }
                } else
                    if( pagesNum < 10000 ) {
                    if( i < 9 ) {
                        name += "000" + Integer.toString( i + 1 );
                    } else
                        if( i < 99 ) {
                        name += "00" + Integer.toString( i + 1 );
                    } else
                        if( i < 999 ) {
                        name += "0" + Integer.toString( i + 1 );
                    } else {
                        name += Integer.toString( i + 1 );
                    }
                } else {
                    name += Integer.toString( i + 1 );
                }

                name += ".jpg";

                // The name is listed before the copy, so a page whose copy fails is still
                // referenced in pages.xml.
                imageNames.add( name );
                
                try {
                    // Plain byte copy in 1 KB blocks from the temp image to pages/<name>; any
                    // exception skips to the next page without a message.
                    InputStream in = new FileInputStream( new File( ( String ) tempImageVector.get( i ) ) );
                    OutputStream out = new FileOutputStream( new File( outputProfileDatas.getFlashPath() +
                                                                       fileSep + "pages" + fileSep + name ) );

                    byte[] buf = new byte[1024];
                    int len;

                    while ( ( len = in.read( buf ) ) > 0 ) {
                        out.write( buf, 0, len );
                    }

                    in.close();
                    out.flush();
                    out.close();

                } catch ( Exception ex ) {
                    // nothing
                }

            }
            
            // create temporary size variables
            
            int maxWidth = 0;
            int maxHeight = 0;
            
            // look-up all resolutions
        
            for( int i = 0; i < CALSALINToImageView.getSpecialOutputSizesVector().size(); i++ ) {
                // The book's page size is the largest width and the largest height over all
                // recorded sizes, taken separately; each ImageDimension is read as width at index
                // 0 and height at index 1, the order in which
                // executeImageMagickGetImageDimensionsCommand stores them. With no recorded sizes
                // both stay 0.
                ImageDimension imageDim = ( ImageDimension ) CALSALINToImageView.getSpecialOutputSizesVector().get( i );
            
                int dimValue = ( Integer ) imageDim.getVector().get( 0 );
            
                if( maxWidth < dimValue ) {
                    maxWidth = dimValue;
                }
            
                dimValue = ( Integer ) imageDim.getVector().get( 1 );
            
                if( maxHeight < dimValue ) {
                    maxHeight = dimValue;
                }
            }
        
            // create XML file
            
            String newline = "\n";
            
            // delete pages.xml if file is existing
            
            f = new File( flashOutputDir + "pages.xml" );
            // pages.xml is deleted and rewritten in UTF-8: one content element carrying the
            // maximum size, then one page element per listed name, e.g. page
            // src="pages/image01.jpg" with preLoad="true".
            f.delete();
            
            try {
                Writer writer = new BufferedWriter(
                                    new OutputStreamWriter(
                                        new FileOutputStream( f ),
                                                              Charset.forName( "UTF-8" ) ) );

                // hcover and transparency are written as fixed values; only width and height come
                // from the recorded page sizes.
                writer.write( "<content width=\"" + maxWidth + "\" " +
                        "height=\"" + maxHeight + "\" hcover=\"false\" " + 
                        "transparency=\"true\">" + newline );

                for( int i = 0; i < imageNames.size(); i++ ) {
                    writer.write( "<page src=\"pages/" + ( String ) imageNames.get( i ) +
                                    "\" preLoad=\"true\" />" + newline );
                }

                writer.write( "</content>" + newline );

                writer.flush();
                writer.close();
                
                
            } catch ( IOException ex ) {
                // ignore
            }
            
            // create HTML file
            
            // delete index.html if file is existing
            
            f = new File( flashOutputDir + "index.html" );
            // index.html is rebuilt from scratch in UTF-8. Title, header and footer come from the
            // profile and are inserted as given, so they may carry HTML markup.
            f.delete();
            
            try {
                Writer writer = new BufferedWriter(
                                    new OutputStreamWriter(
                                        new FileOutputStream( f ),
                                                              Charset.forName( "UTF-8" ) ) );
                
                writer.write( "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" " +
                        "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" + newline );
                writer.write( "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" " +
                                "lang=\"en\">" + newline + newline );
                writer.write( "<head>" + newline );
                writer.write( "<title>" + outputProfileDatas.getFlashTitle() +
                        "</title>" + newline );
                writer.write( "<meta http-equiv=\"Content-Type\" content=\"text/html; " +
                        "charset=UTF-8\" />" + newline );
                writer.write( "<meta http-equiv=\"content-language\" content=\"en\" />" + newline );
                writer.write( "<meta name=\"keywords\" content=\"" +
                        "FM PDF To Image Converter Pro, pdf to jpg, convert pdf to jpg, " +
                        "pdf to jpg converter, pdf to image converter\" />" + newline );
                writer.write( "<meta name=\"description\" content=\"" +
                        "FM PDF To Image Converter Pro - Flash flip book demo\" />" + newline );
                writer.write( "<meta name=\"robots\" content=\"index, follow, all\" />" + newline );
                writer.write( "<meta name=\"revisit-after\" content=\"3 days\" />" + newline );
                writer.write( FlashSettingsDialog.flashIndexLine10 + newline );

                // base style
                
                writer.write( "<style type=\"text/css\">" + newline );

                writer.write( "\t* {margin:0;padding:0;border:none;}\n" +
                        "\t#FlashPDFBook {text-align:center;}" + newline );
                writer.write( "\t#altmsg {" + "position:absolute;" +
                    "background-color:#000000;padding:20px;opacity:0.6;filter:alpha(opacity=60);" +
                    "text-align:center;" +
                    "}\n\t#altmsg:hover {opacity:0.8;filter:alpha(opacity=80);}\n\t" +
                    "a.altlink:link {color:#FFFFFF;}\n\t" +
                    "a.altlink:visited {color:#DDDDDD;}\n\t" +
                    "a.altlink:hover{color:#FFFFFF;}" + newline );

                writer.write( "</style>" + newline );
                
                // script links and settings
                
                writer.write( "<script type=\"text/javascript\" " +
                                "src=\"swfobject.js\"></script>" + newline );
                writer.write( "<script type=\"text/javascript\">" + newline );
                
                // colors
                
                String red = Integer.toHexString( 
                                0x100 | getRedColorValue( getColorValueAsColor(
                                            outputProfileDatas.getFlashColor() ) ) ).substring( 1 ).toUpperCase();
                
                // Each colour channel becomes two upper-case hex digits: OR-ing with 0x100 forces
                // a three-digit hex string whose leading 1 is cut off, e.g. red 10 gives 0x10A,
                // "10a", "0a", "0A". The profile colour goes through getColorValueAsColor, so a
                // malformed value ends up as white, FFFFFF.
                String green = Integer.toHexString( 
                                0x100 | getGreenColorValue( getColorValueAsColor(
                                            outputProfileDatas.getFlashColor() ) ) ).substring( 1 ).toUpperCase();
                
                String blue = Integer.toHexString( 
                                0x100 | getBlueColorValue( getColorValueAsColor(
                                            outputProfileDatas.getFlashColor() ) ) ).substring( 1 ).toUpperCase();
                
                // last line
                
                String line17 = "var flashvars={};var params={xmlFile:\"pages.xml\"};" +
                        "var attributes={bgcolor:\"#AAAAAA\"};swfobject.embedSWF(\"book.swf\",\"PDFFlashFlipBook\"," +
                        "\"1200\",\"460\",\"8.0.0\",flashvars,params,attributes);";
                
                // replace color
                
                line17 = line17.replaceAll( "AAAAAA", red + green + blue );
                
                // compute final size
                
                int finalWidth = maxWidth * 2;
                // The embed size is two pages wide and the tallest page plus 30 pixels high, plus
                // 48 more when controls are on; e.g. a largest page of 595 x 842 gives 1190 x 872,
                // or 1190 x 920 with controls. replaceAll takes a regular expression, and neither
                // the colour placeholder nor the "1200","460" size placeholder contains regex
                // metacharacters.
                int finalHeight = maxHeight + 30;
                
                if( outputProfileDatas.getFlashControls() ) {
                    finalHeight += 48;
                }
                
                // replace size
                
                line17 = line17.replaceAll( "\"1200\",\"460\"", "\"" + finalWidth + "\",\"" +
                                                                      finalHeight + "\"" );

                // The single script line loads pages.xml through the SWF and embeds it into the
                // element with id PDFFlashFlipBook written in the body below.
                writer.write( line17 + newline );
                
                writer.write( "</script>" + newline );
                writer.write( "</head>" + newline + newline );
                // The body background uses the same hex colour as the SWF's bgcolor, so the page
                // and the book share one colour.
                writer.write( "<body style=\"background:#" + red + green + blue + ";\">" + newline );
                writer.write( "<center>" + newline );
                writer.write( "\t" + outputProfileDatas.getFlashHeader() + newline );
                writer.write( "<div id=\"PDFFlashFlipBook\"><a class=\"altlink\" " +
                        "href=\"http://www.adobe.com/shockwave/download/download.cgi?" +
                        "P1_Prod_Version=ShockwaveFlash\"><div id=\"altmsg\">Download " +
                        "Adobe Flash Player.</div></a></div>" +
                        newline );
                writer.write( "\t" + outputProfileDatas.getFlashFooter() + newline );
                
                // trial version footer
                
                if( CALSALINToImageView.getTrialVersion() ) {
                    // In the trial version a footer is written whose text colour is the inverse of
                    // the background, each channel being 255 minus the original; e.g. background
                    // red 10 gives 245, written F5.
                    red = Integer.toHexString( 
                                0x100 | ( 255 - getRedColorValue( getColorValueAsColor(
                                            outputProfileDatas.getFlashColor() ) ) ) ).substring( 1 ).toUpperCase();

                    green = Integer.toHexString( 
                                0x100 | ( 255 - getGreenColorValue( getColorValueAsColor(
                                            outputProfileDatas.getFlashColor() ) ) ) ).substring( 1 ).toUpperCase();

                    blue = Integer.toHexString( 
                                0x100 | ( 255 - getBlueColorValue( getColorValueAsColor(
                                            outputProfileDatas.getFlashColor() ) ) ) ).substring( 1 ).toUpperCase();

                    writer.write( "\t<div style=\"padding:20px 0px 0px 0px;" +
                            "font:normal 10px Verdana;" +
                            "color:#" + red + green + blue + "\">" + newline );
                    writer.write( "\t\t<div>" + newline );
                    writer.write( FlashSettingsDialog.flashIndexLine21 + newline );
                    writer.write( "\t\t</div>" + newline );
                    writer.write( "\t\t<div style=\"margin-top:4px;" +
                            "font:normal 10px Verdana;" + "\">" + newline );
                    writer.write( FlashSettingsDialog.flashIndexLine24 + newline );
                    writer.write( "\t\t</div>" + newline );
                    writer.write( "\t</div>" + newline );
                }
                
                // html doc finish
                
                writer.write( "</center>" + newline );
                writer.write( "</body>" + newline );
                writer.write( "</html>" + newline );

                writer.flush();
                writer.close();
                
                
            } catch ( IOException ex ) {
                // ignore
            }
            
        }
        
        // delete temporary images
        
        for( int i = 0; i < tempImageVector.size(); i++ ) {
            // Temp page images are deleted whether or not the book was built; the list object
            // keeps its entries.
            File temp = new File( ( String ) tempImageVector.get( i ) );
            temp.delete();
        }
        
        // retValue is never changed in this method, so the return value is 0 for both success and
        // failure.
        return retValue;
    }
    
    /**
     * Builds the DHTML slideshow in the profile's DHTML path once all pages are rendered. On
     * success it creates images, js and pages folders, copies the bundled navigation images and
     * scripts, copies the temp pages as numbered .jpg files and writes an index.html whose inline
     * script configures the gallery with the largest page size and one entry per page. Temp images
     * are deleted in either case and 0 is returned.
     */
    public int executeImageMagickCommandDHTMLFinalize( OutputProfileDatas outputProfileDatas,
            boolean success, List tempImageVector )
    {
        int retValue = 0;
        
        if( success ) {
            String fileSep = System.getProperty( "file.separator" );
            // Unlike the Flash path, dhtmlOutputDir has no trailing separator, so fileSep is
            // inserted before each sub-path below.
            String dhtmlOutputDir = outputProfileDatas.getDHTMLPath();
            File f = new File( dhtmlOutputDir );

            // create required paths

            f = new File( dhtmlOutputDir + fileSep + "images" );

            // images, js and pages are each created only when missing. Only pages is emptied
            // afterwards, because f still points at the pages folder when list() runs; the
            // creation order therefore decides which folder is cleared.
            if( !f.exists() ) {
                f.mkdirs();
            }
            
            f = new File( dhtmlOutputDir + fileSep + "js" );

            if( !f.exists() ) {
                f.mkdirs();
            }
            
            f = new File( dhtmlOutputDir + fileSep + "pages" );

            if( !f.exists() ) {
                f.mkdirs();
            }
            
            // delete archive old pages
            
            String[] fList = f.list();
            
            for( int i = 0; i < fList.length; i++ ) {
                File old = new File( f.getAbsolutePath() + fileSep + fList[i] );
                old.delete();
            }

            // copy factory DIR files
            
            f = new File( dhtmlOutputDir + fileSep + "images" + fileSep +
                            "left.png" );
            
            // Four navigation images go to images and two scripts to js; the generated HTML refers
            // to them by these relative paths, so the names here and in index.html must match.
            CopyStreamFromResourceToFile copyFromStream =
                    new CopyStreamFromResourceToFile( "dhtml/images/left.png", f );
            
            f = new File( dhtmlOutputDir + fileSep + "images" + fileSep +
                            "pause.png" );
            
            copyFromStream =
                    new CopyStreamFromResourceToFile( "dhtml/images/pause.png", f );
            
            f = new File( dhtmlOutputDir + fileSep + "images" + fileSep +
                            "play.png" );
            
            copyFromStream =
                    new CopyStreamFromResourceToFile( "dhtml/images/play.png", f );
            
            f = new File( dhtmlOutputDir + fileSep + "images" + fileSep +
                            "right.png" );
            
            copyFromStream =
                    new CopyStreamFromResourceToFile( "dhtml/images/right.png", f );
            
            f = new File( dhtmlOutputDir + fileSep + "js" + fileSep +
                            "jquery.js" );
            
            copyFromStream =
                    new CopyStreamFromResourceToFile( "dhtml/js/jquery.js", f );
            
            f = new File( dhtmlOutputDir + fileSep + "js" + fileSep +
                            "simplegallery.js" );
            
            copyFromStream =
                    new CopyStreamFromResourceToFile( "dhtml/js/simplegallery.js", f );
            
            // copy jpeg images to pages archive
            
            int pagesNum = tempImageVector.size();
            
            List imageNames = new ArrayList();

            for( int i = 0; i < pagesNum; i++ ) {
                String name = "image";

                // Same zero-padding as the Flash book: with 9 pages image1.jpg to image9.jpg, with
                // 12 pages image01.jpg to image12.jpg, with 150 pages image001.jpg onward.
                if( pagesNum < 10 ) {
                    name += Integer.toString( i + 1 );
                } else
                    if( pagesNum < 100 ) {
                    if( i < 9 ) {
                        name += "0" + Integer.toString( i + 1 );
                    } else {
                        name += Integer.toString( i + 1 );
                    }
                } else
                    if( pagesNum < 1000 ) {
                    if( i < 9 ) {
                        name += "00" + Integer.toString( i + 1 );
                    } else
                        if( i < 99 ) {
                        name += "0" + Integer.toString( i + 1 );
                    } else {
                        name += Integer.toString( i + 1 );
                    }
                } else
                    if( pagesNum < 10000 ) {
                    if( i < 9 ) {
                        name += "000" + Integer.toString( i + 1 );
                    } else
                        if( i < 99 ) {
                        name += "00" + Integer.toString( i + 1 );
                    } else
                        if( i < 999 ) {
                        name += "0" + Integer.toString( i + 1 );
                    } else {
                        name += Integer.toString( i + 1 );
                    }
                } else {
                    name += Integer.toString( i + 1 );
                }

                name += ".jpg";

                imageNames.add( name );
                
                // Byte copy in 1 KB blocks; an exception skips this page silently while its name
                // stays in imageNames and thus in the gallery list.
                try {
                    InputStream in = new FileInputStream( new File( ( String ) tempImageVector.get( i ) ) );
                    OutputStream out = new FileOutputStream( new File( outputProfileDatas.getDHTMLPath() +
                                                                       fileSep + "pages" + fileSep + name ) );

                    byte[] buf = new byte[1024];
                    int len;

                    while ( ( len = in.read( buf ) ) > 0 ) {
                        out.write( buf, 0, len );
                    }

                    in.close();
                    out.flush();
                    out.close();

                } catch ( Exception ex ) {
                    // nothing
                }

            }
            
            // create HTML file
            
            // delete index.html if file is existing
            
            String newline = "\n";
            
            // index.html is deleted and rewritten in UTF-8; here the page list and the gallery
            // settings go straight into an inline script instead of a separate XML file.
            f = new File( dhtmlOutputDir + fileSep + "index.html" );
            f.delete();
            
            try {
                Writer writer = new BufferedWriter(
                                    new OutputStreamWriter(
                                        new FileOutputStream( f ),
                                                              Charset.forName( "UTF-8" ) ) );
                
                writer.write( "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" " +
                        "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" + newline );
                writer.write( "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" " +
                                "lang=\"en\">" + newline + newline );
                writer.write( "<head>" + newline );
                writer.write( "<title>" + outputProfileDatas.getDHTMLTitle() +
                        "</title>" + newline );
                writer.write( "<meta http-equiv=\"Content-Type\" content=\"text/html; " +
                        "charset=UTF-8\" />" + newline );
                writer.write( "<meta http-equiv=\"content-language\" content=\"en\" />" + newline );
                writer.write( "<meta name=\"keywords\" content=\"" +
                        "FM PDF To Image Converter Pro, pdf to jpg, convert pdf to jpg, " +
                        "pdf to jpg converter, pdf to image converter\" />" + newline );
                writer.write( "<meta name=\"description\" content=\"" +
                        "FM PDF To Image Converter Pro DHTML Image Slideshow\" />" + newline );
                writer.write( "<meta name=\"robots\" content=\"index, follow, all\" />" + newline );
                writer.write( "<meta name=\"revisit-after\" content=\"3 days\" />" + newline );
                // A prepared line from DHTMLSettingsDialog is written into the head between the
                // meta tags and the style block.
                writer.write( DHTMLSettingsDialog.dhtmlIndexLine10 + newline + newline );

                // base style
                
                writer.write( "<style type=\"text/css\">" + newline );

                writer.write( "\t#simplegallery2 {" + newline );
                writer.write( "\t\tposition:relative;" + newline );
                writer.write( "\t\tvisibility:hidden;" + newline );
                writer.write( "\t\tborder: 5px solid black;" + newline );
                writer.write( "\t}" + newline );
                
                writer.write( "\t.gallerydesctext {" + newline );
                writer.write( "\t\tfont: bold 11px Verdana;" + newline );
                writer.write( "\t\ttext-align:left;" + newline );
                writer.write( "\t\tpadding:2px 5px;" + newline );
                writer.write( "\t}" + newline );
                writer.write( "</style>" + newline + newline );
                
                // script links and settings
                
                writer.write( "<script type=\"text/javascript\" " +
                                "src=\"js/jquery.js\">" + newline );
                // The notice is written as content of the script element that loads js/jquery.js;
                // browsers ignore inline content of a script that has a src attribute, so it does
                // not run.
                writer.write( "/***********************************************" + newline );
                writer.write( "* Simple Controls Gallery- (c) Dynamic Drive DHTML code library " +
                        "(www.dynamicdrive.com)" + newline );
                writer.write( "* This notice MUST stay intact for legal use" + newline );
                writer.write( "* Visit Dynamic Drive at http://www.dynamicdrive.com/ " +
                        "for this script and 100s more" + newline );
                writer.write( "***********************************************/" + newline );
                writer.write( "</script>" + newline );
                writer.write( "<script type=\"text/javascript\" " +
                                "src=\"js/simplegallery.js\"></script>" + newline );
                writer.write( "<script type=\"text/javascript\">" + newline );
                
                // image section
                
                writer.write( "\tvar mygallery1=new simpleGallery ({" + newline );
                // wrapperid names the div written further down with id simplegallery1, which holds
                // the gallery layers.
                writer.write( "\t\twrapperid:\"simplegallery1\"," + newline );
                
                // look-up resolution
                
                int maxWidth = 0;
                int maxHeight = 0;
                
                // look-up all resolutions
        
                for( int i = 0; i < CALSALINToImageView.getSpecialOutputSizesVector().size(); i++ ) {
                    // dimensions uses the largest width and height over all recorded page sizes,
                    // found exactly as in the Flash book; with no recorded sizes it is written as
                    // [0,0].
                    ImageDimension imageDim = ( ImageDimension ) CALSALINToImageView.getSpecialOutputSizesVector().get( i );
                
                    int dimValue = ( Integer ) imageDim.getVector().get( 0 );
                
                    if( maxWidth < dimValue ) {
                        maxWidth = dimValue;
                    }
                
                    dimValue = ( Integer ) imageDim.getVector().get( 1 );
                
                    if( maxHeight < dimValue ) {
                        maxHeight = dimValue;
                    }
                }
                
                // The values are plain integers, so they need no escaping inside the script.
                writer.write( "\t\tdimensions:[" + maxWidth + "," + maxHeight + "]," + newline );
                
                // make images matrix
                
                writer.write( "\t\timagearray:[" + newline );
                
                // The link and the description go into JavaScript strings.
                String link = javaScriptString( outputProfileDatas.getDHTMLLink() );
                String text = javaScriptString( outputProfileDatas.getDHTMLText() );
                
                // Every entry gets the same escaped link and description, with an empty third
                // item; e.g. link x.html gives ["pages/image01.jpg","x.html","","..."]. A comma
                // follows each entry except the last, which keeps the array literal valid for the
                // script.
                for( int i = 0; i < imageNames.size(); i++ ) {
                    writer.write( "\t\t\t[\"pages/" + ( String ) imageNames.get( i ) + "\",\"" +
                            link + "\",\"\",\"" +
                            text + "\"]" );
                    
                    if( i < imageNames.size() - 1 ) {
                        writer.write( "," );
                    }
                    
                    writer.write( newline ); 
                }
                
                writer.write( "\t\t]," + newline );
                
                // other settings
                
                writer.write( "\t\tautoplay:[" + outputProfileDatas.getDHTMLAutoplay() + "," +
                    outputProfileDatas.getDHTMLDelay() + ",1]," + newline );
                // autoplay, written just before, is [autoplay flag, delay, 1] taken straight from
                // the profile; persist is off and fadeduration is the profile's fade value as
                // given.
                writer.write( "\t\tpersist:false," + newline );
                writer.write( "\t\tfadeduration:" + 
                        outputProfileDatas.getDHTMLFade() + "," + newline );
                // oninit shows the navigation panel as soon as the gallery is ready; onslide is an
                // empty handler.
                writer.write( "\t\toninit:function() {" + newline );
                writer.write( "\t\t\tthis.showhidenavpanel('show');" + newline );
                writer.write( "\t\t}," + newline );
                writer.write( "\t\tonslide:function(curslide,i){}" + newline );
                writer.write( "\t})" + newline );
                
                writer.write( "</script>" + newline );
                writer.write( "</head>" + newline + newline );
                
                // colors
                
                String red = Integer.toHexString( 
                                0x100 | getRedColorValue( getColorValueAsColor(
                                                        outputProfileDatas.getDHTMLColor() ) ) ).substring( 1 ).toUpperCase();
                
                // The background colour is converted to hex as in the Flash book and used for the
                // body and for the gallery box behind the images.
                String green = Integer.toHexString( 
                                0x100 | getGreenColorValue( getColorValueAsColor(
                                                        outputProfileDatas.getDHTMLColor() ) ) ).substring( 1 ).toUpperCase();
                
                String blue = Integer.toHexString( 
                                0x100 | getBlueColorValue( getColorValueAsColor(
                                                        outputProfileDatas.getDHTMLColor() ) ) ).substring( 1 ).toUpperCase(); 
               
                // body start
                
                writer.write( "<body style=\"background:#" + red + green + blue + ";\">" + newline );
                writer.write( "<center>" + newline );
                writer.write( "\t" + outputProfileDatas.getDHTMLHeader() + newline );
                // The style attribute of the gallery div is written in pieces: background first,
                // then the size and border after the border colour is computed.
                writer.write( "\t<div style=\"position:relative;visibility:visible;" +
                        "background:none repeat scroll 0% 0% #" + red + green + blue );
                
                // border color
                
                red = Integer.toHexString( 
                                0x100 | getRedColorValue( getColorValueAsColor(
                                                        outputProfileDatas.getDHTMLBorderColor() ) ) ).substring( 1 ).toUpperCase();
                
                // red, green and blue are reused for the border colour; it colours the gallery
                // border and the navigation panel background written below.
                green = Integer.toHexString( 
                                0x100 | getGreenColorValue( getColorValueAsColor(
                                                        outputProfileDatas.getDHTMLBorderColor() ) ) ).substring( 1 ).toUpperCase();
                
                blue = Integer.toHexString( 
                                0x100 | getBlueColorValue( getColorValueAsColor(
                                                        outputProfileDatas.getDHTMLBorderColor() ) ) ).substring( 1 ).toUpperCase(); 
                                                      
                // The gallery box has a fixed 400 x 265 size with the profile border width in
                // pixels; the navigation panel below is placed at top:265px, directly under that
                // box.
                writer.write( ";overflow:hidden;width:400px;height:265px;border:solid " +
                        outputProfileDatas.getDHTMLBorderWidth() +
                        "px #" + red + green + blue );
                writer.write( ";\" id=\"simplegallery1\">" + newline );
                // Two stacked gallerylayer divs, the navpanellayer with its background and
                // foreground, and the gallerydesc bar above the box make up the markup that the
                // gallery script fills.
                writer.write( "\t\t<div style=\"position:absolute;left:0pt;top:0pt;" +
                        "z-index:999;\" class=\"gallerylayer\"></div>" + newline );
                writer.write( "\t\t<div style=\"position:absolute;left:0pt;top:0pt;" +
                        "z-index:999;\" class=\"gallerylayer\"></div>" + newline );
                // The navigation panel is 45 pixels high; its half-transparent background uses the
                // border colour and its foreground holds Prev, Play and Next plus a status line.
                writer.write( "\t\t<div style=\"position:absolute;width:100%;height:45px;" + 
                    "left:0pt;top:265px;font:bold 11px Verdana;" +
                    "z-index:1001;\" class=\"navpanellayer\">" + newline );
                writer.write( "\t\t\t<div style=\"position:absolute;left:0pt;top:0pt;width:100%;" +
                    "height:100%;background:none repeat scroll 0% 0% #" + 
                    red + green + blue + ";opacity:0.6;\" class=\"navpanelbg\"></div>" + newline );
                writer.write( "\t\t\t<div style=\"position:absolute;left:0pt;top:0pt;width:100%;" +
                    "height:100%;padding-top:5px;text-align:center;" +
                    "color:white;\" class=\"navpanelfg\">" + newline );
                // The navigation images point into the images folder created and filled at the
                // start of this method.
                writer.write( "\t\t\t\t<img class=\"navimages\" title=\"Prev\" " +
                        "alt=\"Prev\" src=\"images/left.png\" style=\"" +
                        "position:relative;border:0pt none;cursor:pointer;top:0px;" + 
                        "margin-right:20px;opacity:0.8;" + "\" />" + newline );
                writer.write( "\t\t\t\t<img class=\"navimages\" title=\"Play\" " +
                        "alt=\"Play\" src=\"images/play.png\" style=\"" +
                        "position:relative;border:0pt none;cursor:pointer;top:0px;" + 
                        "margin-right:20px;opacity:0.8;" + "\" />" + newline );
                writer.write( "\t\t\t\t<img class=\"navimages\" title=\"Next\" " +
                        "alt=\"Next\" src=\"images/right.png\" style=\"" +
                        "position:relative;border:0pt none;cursor:pointer;top:0px;" + 
                        "margin-right:0px;opacity:0.8;" + "\" />" + newline );
                writer.write( "\t\t\t\t<div class=\"gallerystatus\" " + 
                        "style=\"margin-top:1px;\"></div>" + newline );
                writer.write( "\t\t\t</div>" + newline );
                writer.write( "\t\t</div>" + newline );
                // The description bar sits 20 pixels above the box, with a half-transparent red
                // background and white text.
                writer.write( "\t\t<div style=\"" +
                    "position:absolute;width:100%;left:0pt;top:-20px;" + 
                        "z-index:1001;height:20px;visibility:visible;" + 
                        "\" class=\"gallerydesc\">" + newline );
                writer.write( "\t\t\t<div style=\"" +
                    "position:absolute;left:0pt;top:0pt;width:100%;" + 
                        "background:none repeat scroll 0% 0% red;opacity:0.5;" + 
                        "height:100%;\" class=\"gallerydescbg\"></div>" + newline );
                writer.write( "\t\t\t<div style=\"" +
                    "position:absolute;left:0pt;top:0pt;width:100%;" + 
                        "color:white;height:100%;" + 
                        "\" class=\"gallerydescfg\">" + newline );
                writer.write( "\t\t\t\t<div style=\"" +
                    "position:absolute;left:0pt;top:0pt;width:100%;" + 
                        "height:100%;" + 
                        "\" class=\"gallerydesctext\"></div>" + newline );
                writer.write( "\t\t\t</div>" + newline );
                writer.write( "\t\t</div>" + newline );
                writer.write( "\t</div>" + newline );
                // The profile footer is inserted as given, after the gallery box.
                writer.write( "\t" + outputProfileDatas.getDHTMLFooter() + newline );
                
                // trial version footer
                
                if( CALSALINToImageView.getTrialVersion() ) {
                    // In the trial version the footer text uses the inverse of the background
                    // colour, each channel 255 minus the original, as in the Flash book.
                    red = Integer.toHexString( 
                                0x100 | ( 255 - getRedColorValue( getColorValueAsColor(
                                                        outputProfileDatas.getDHTMLColor() ) ) ) ).substring( 1 ).toUpperCase();
                    
                    green = Integer.toHexString( 
                                0x100 | ( 255 - getGreenColorValue( getColorValueAsColor(
                                                        outputProfileDatas.getDHTMLColor() ) ) ) ).substring( 1 ).toUpperCase();
                    
                    blue = Integer.toHexString( 
                                0x100 | ( 255 - getBlueColorValue( getColorValueAsColor(
                                                        outputProfileDatas.getDHTMLColor() ) ) ) ).substring( 1 ).toUpperCase(); 
                    
                    writer.write( "\t<div style=\"padding:20px 0px 0px 0px;" +
                            "font:normal 10px Verdana;" +
                            "color:#" + red + green + blue + "\">" + newline );
                    writer.write( "\t\t<div>" + newline );
                    writer.write( DHTMLSettingsDialog.dhtmlIndexLine61 + newline );
                    writer.write( "\t\t</div>" + newline );
                    writer.write( "\t\t<div style=\"margin-top:4px;" +
                            "font:normal 10px Verdana;" + "\">" + newline );
                    writer.write( DHTMLSettingsDialog.dhtmlIndexLine64 + newline );
                    writer.write( "\t\t</div>" + newline );
                    writer.write( "\t</div>" + newline );
                }
                
                // html doc finish
                
                writer.write( "</center>" + newline );
                writer.write( "</body>" + newline );
                writer.write( "</html>" + newline );

                writer.flush();
                writer.close();
                
                
            } catch ( IOException ex ) {
                // ignore
            }
            
        }
        
        // delete temporary images
        
        for( int i = 0; i < tempImageVector.size(); i++ ) {
            // Temp page images are deleted whether or not the slideshow was built.
            File temp = new File( ( String ) tempImageVector.get( i ) );
            temp.delete();
        }
        
        return retValue;
    }
    
    /**
     * Renders one page into a 72-dpi RGB temp image for the animated GIF and appends its path to
     * tempImageVector, which must not be null. Unlike the Flash and DHTML variant it adds no
     * quality option and records no dimensions. Watermark temps and the banner are cleaned up as
     * in the other per-page methods, and the ImageMagick exit value is returned.
     */
    public int executeImageMagickCommandAnimatedGIFPre( OutputProfileDatas outputProfileDatas,
            String screenName, String temporaryGsFilePath, int pagesNum, int currentPage,
            List tempImageVector )
    {
        // create the command array

        ArrayList<String> arguments = new ArrayList<String>();

        arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );

        arguments.add( "-define" );
        arguments.add( "registry:temporary-path=\"" + CALSALINToImageView.getTempPath() + "\"" );
        arguments.add( "-units" );
        arguments.add( "PixelsPerInch" );

        arguments.add( "\"" + temporaryGsFilePath + "\"" );
        
        // The frame is resampled to 72 dpi with no read density set first, so its pixel size
        // follows the page at 72 dpi whatever the profile density.
        arguments.add( "-resample" );
        arguments.add( "72" );
        arguments.add( "-density" );
        arguments.add( "72" );
        
        if( outputProfileDatas.getTrimImage() ) {
            arguments.add( "-trim" );
            arguments.add( "+repage" );
        }

        // rotate the image if rotation is 90 or 180 degrees CW/CCW

        if( !outputProfileDatas.getRotation().equals( "None" ) ) {
            arguments.add( "-rotate" );
            if( outputProfileDatas.getRotation().equals( "90 CW" ) ) {
                arguments.add( "90" );
            } else if( outputProfileDatas.getRotation().equals( "90 CCW" ) ) {
                arguments.add( "-90" );
            } else {
                arguments.add( "180" );
            }
        }

        // Watermarks come after rotation; addWatermark scales their offsets for 72 dpi when the
        // special kind is GIF89a.
        arguments = addWatermark( outputProfileDatas, screenName, pagesNum, currentPage, arguments );

        // add the trial version banner into image
        // there will be the random image path

        String trialBannerPath = getTrialBannerRandomPath( 72 );
        
        // The banner is requested for 72 dpi directly, so getTrialBannerRandomPath skips its
        // resize step.
        if( trialBannerPath != null ) {
            arguments.add( "-draw" );
            arguments.add( "\"gravity" );
            arguments.add( "center" );
            arguments.add( "image" );
            arguments.add( "srcover" );
            arguments.add( "0,0" );
            arguments.add( "0,0" );
            arguments.add( "'" + trialBannerPath + "'\"" );
        }

        if( outputProfileDatas.getFinalResolutionEnabled() ) {
            arguments.add( "-resize" );
            if( outputProfileDatas.getFinalResolutionUnit().equals( "Pixel" ) ) {
                if( outputProfileDatas.getFinalResolutionProportionalEnabled() ) {
                    if( outputProfileDatas.getFinalResolutionFixedWidth() ) {
                        arguments.add( Integer.toString( outputProfileDatas.getFinalResolutionWidth() ) );
                    } else {
                        arguments.add( "x" + Integer.toString( outputProfileDatas.getFinalResolutionHeight() ) );
                    }
                } else {
                    arguments.add( Integer.toString( outputProfileDatas.getFinalResolutionWidth() ) + "x" +
                                   Integer.toString( outputProfileDatas.getFinalResolutionHeight() ) + "!" );
                }
            } else {
                if( outputProfileDatas.getFinalResolutionProportionalEnabled() ) {
                    if( outputProfileDatas.getFinalResolutionFixedWidth() ) {
                        arguments.add( Integer.toString( outputProfileDatas.getFinalResolutionWidth() ) + "%" );
                    } else {
                        arguments.add( Integer.toString( outputProfileDatas.getFinalResolutionHeight() ) + "%" );
                    }
                } else {
                    arguments.add( Integer.toString( outputProfileDatas.getFinalResolutionWidth() ) + "%x" +
                                   Integer.toString( outputProfileDatas.getFinalResolutionHeight() ) + "%" );
                }
            }
        }

        // Frames are written in RGB whatever colour depth the profile names.
        arguments.add( "-colorspace" );
        arguments.add( "rgb" );

        String temporaryImage = null;
        
        TextGenerator cryptText = new TextGenerator();
        temporaryImage = CALSALINToImageView.getTempPath() + System.getProperty( "file.separator" );
        temporaryImage += cryptText.generateKey() + "." + outputProfileDatas.getFormatExtension();
        // The path is appended before the run, so a page whose conversion fails still appears in
        // the list that the finalizer hands to ImageMagick.
        tempImageVector.add( temporaryImage );
        arguments.add( "\"" + temporaryImage + "\"" );
                
        String[] commandArgs = new String[ arguments.size() ];
        arguments.toArray( commandArgs );

        // Only the exit value is returned; no page size is recorded in this method.
        int retValue = ExecuteCommand( commandArgs );
        
        // remove temporary watermark images
        
        int watermarkNum = outputProfileDatas.getWatermarkProfile().getObjectList().size();

        if( watermarkNum > 0 ) {
            
            for( int i = 0; i < watermarkNum; i++ ) {
                WatermarkObjectProperties watermarkObjectProperties =
                    ( WatermarkObjectProperties ) outputProfileDatas.getWatermarkProfile().getObjectList().get( i );

                File watermark = new File( CALSALINToImageView.getTempPath() + System.getProperty( "file.separator" ) +
                                            watermarkObjectProperties.getObjectTempImagePath() );

                if( !watermarkObjectProperties.isStaticWatermark() ) {
                    watermark.delete();
                }

            }
            
        }
        
        // remove trial version banner as well
        
        if( trialBannerPath != null ) {
            File f = new File( trialBannerPath );
            f.delete();
        }
        
        return retValue;
    }
    
    /**
     * On success joins the temp frames, in list order, into one animated GIF at the profile's
     * special output name, appending .gif when the name lacks it. The temp frames are deleted in
     * both cases. Returns ImageMagick's exit value, or 0 when success is false.
     */
    public int executeImageMagickCommandAnimatedGIFFinalize( OutputProfileDatas outputProfileDatas,
            boolean success, List tempImageVector )
    {
        int retValue = 0;
        // finalFileName may get .gif appended below; the delete further down uses the special
        // output name as configured.
        String finalFileName = outputProfileDatas.getSpecialOutputFileName();

        if( success ) {
            // create multi-page file name list

            TextGenerator cryptText = new TextGenerator();
            // The list file name is a generated key plus .txt with no folder, so it is created in
            // the process's working directory; it is deleted after the join.
            String animatedGIFFileList = cryptText.generateKey() + ".txt";
            File fileList = new File( animatedGIFFileList );

            String newline = "\n";
            
            try {
                // One frame path per line; ImageMagick reads the files named in it through the @
                // argument below. Write failures are ignored.
                FileWriter fwr = new FileWriter( fileList, false );

                for( int i = 0; i < tempImageVector.size(); i++ ) {
                    fwr.write( ( String ) tempImageVector.get( i ) + newline );
                }

                fwr.flush();
                fwr.close();
            } catch ( IOException ex ) {
                // ignore
            }
            
            // finish...

            if( !(
                    ( outputProfileDatas.getSpecialOutputFileName().toLowerCase().endsWith( ".gif" ) )
                ) ) {
                // The check is case-insensitive: "Book.GIF" is kept, while "book" becomes
                // "book.gif".
                finalFileName += ".gif";
            }

            ArrayList<String> arguments = new ArrayList<String>();

            arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );
            
            arguments.add( "-define" );
            arguments.add( "registry:temporary-path=\"" + CALSALINToImageView.getTempPath() + "\"" );
            // -adjoin keeps all frames together in one output file.
            arguments.add( "-adjoin" );
            arguments.add( "-delay" );
            // The profile delay is divided by 10 with integer division before it goes to -delay,
            // which ImageMagick counts in hundredths of a second: 500 gives 50, and values below
            // 10 give 0.
            arguments.add( Integer.toString( outputProfileDatas.getAnimatedGIFDelay() / 10 ) );
            // The @ prefix makes ImageMagick take its input file names from the list file, one per
            // line, which keeps the command short however many frames there are.
            arguments.add( "\"@" + animatedGIFFileList + "\"" );
            arguments.add( "\"" + finalFileName + "\"" );

            // Any existing file at the configured special output name is removed before the join.
            File outputImage = new File( outputProfileDatas.getSpecialOutputFileName() );
            outputImage.delete();

            String[] commandArgs = new String[ arguments.size() ];
            arguments.toArray( commandArgs );

            // retValue is the exit value of this single join; frame conversion results do not
            // enter it.
            retValue = ExecuteCommand( commandArgs );
            
            // delete temporary images

            for( int i = 0; i < tempImageVector.size(); i++ ) {
                File temp = new File( ( String ) tempImageVector.get( i ) );
                temp.delete();
            }
            
            // The list file is deleted together with the frames once the join has run.
            fileList.delete();
            
        } else {
            // Without success only the temp frames are deleted; no list file was created in this
            // branch.
            for( int i = 0; i < tempImageVector.size(); i++ ) {
                File temp = new File( ( String ) tempImageVector.get( i ) );
                temp.delete();
            }
        }

        return retValue;
    }
    
    /**
     * On success joins the temp images, in list order, into one multi-page TIFF at the profile's
     * special output name, appending .tiff when the name ends in neither .tif nor .tiff. The
     * profile's colour depth is applied to the pages. Temp images are deleted in both cases;
     * returns ImageMagick's exit value, or 0 when success is false.
     */
    public int executeImageMagickCommandMultiPageTIFFFinalize( OutputProfileDatas outputProfileDatas,
            boolean success, List tempImageVector )
    {
        int retValue = 0;
        String finalFileName = outputProfileDatas.getSpecialOutputFileName();

        if( success ) {
            // create multi-page file name list

            TextGenerator cryptText = new TextGenerator();
            // The list file is a generated key plus .txt in the working directory, one temp image
            // path per line, read through the @ argument below.
            String multiPageTIFFFileList = cryptText.generateKey() + ".txt";
            File fileList = new File( multiPageTIFFFileList );

            String newline = "\n";
            
            try {
                FileWriter fwr = new FileWriter( fileList, false );
                
                for( int i = 0; i < tempImageVector.size(); i++ ) {
                    fwr.write( ( String ) tempImageVector.get( i ) + newline );
                }

                fwr.flush();
                fwr.close();
            } catch ( IOException ex ) {
                // ignore
            }
            
            // finish...

            if( !(
                    ( outputProfileDatas.getSpecialOutputFileName().toLowerCase().endsWith( ".tif" ) ) ||
                    ( outputProfileDatas.getSpecialOutputFileName().toLowerCase().endsWith( ".tiff" ) )
                ) ) {
                // Names ending in .tif or .tiff in any case are kept; any other name gets .tiff
                // appended, e.g. "scan" becomes "scan.tiff".
                finalFileName += ".tiff";
            }

            ArrayList<String> arguments = new ArrayList<String>();

            arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );
            
            arguments.add( "-define" );
            arguments.add( "registry:temporary-path=\"" + CALSALINToImageView.getTempPath() + "\"" );

            String colorDepth = outputProfileDatas.getColorDepth();
            
            // Colour depth follows the profile with CMYK as the fallback; this join adds no
            // compression option.
            if( colorDepth.equals( "Monochrome" ) ) {
                arguments.add( "-monochrome" );
            } else if( colorDepth.equals( "Grayscale" ) ) {
                arguments.add( "-colorspace" );
                arguments.add( "gray" );
            } else if( colorDepth.equals( "RGB" ) ) {
                arguments.add( "-colorspace" );
                arguments.add( "rgb" );
            } else { // CMYK
                arguments.add( "-colorspace" );
                arguments.add( "cmyk" );
            }

            // Without -adjoin given explicitly, the TIFF writer still stores all listed pages in
            // one file, in list order.
            arguments.add( "\"@" + multiPageTIFFFileList + "\"" );
            arguments.add( "\"" + finalFileName + "\"" );

            File outputImage = new File( outputProfileDatas.getSpecialOutputFileName() );
            outputImage.delete();

            String[] commandArgs = new String[ arguments.size() ];
            arguments.toArray( commandArgs );

            // retValue is the exit value of the join; the temp images and the list file are
            // removed after it whatever it returned.
            retValue = ExecuteCommand( commandArgs );
            
            // delete temporary images

            for( int i = 0; i < tempImageVector.size(); i++ ) {
                File temp = new File( ( String ) tempImageVector.get( i ) );
                temp.delete();
            }
            
            fileList.delete();
            
        } else {
            for( int i = 0; i < tempImageVector.size(); i++ ) {
                File temp = new File( ( String ) tempImageVector.get( i ) );
                temp.delete();
            }
        }

        return retValue;
    }
    
    /**
     * Joins the temp page images into one grid image at the special output file name, then
     * optionally adds a border and applies TIFF compression, posting progress to mainFrame along
     * the way. A single row, column or image is joined by one append command; otherwise each page
     * is padded to its cell, empty cells get blank spacers, each column is stacked vertically and
     * the columns are placed side by side. Page sizes come from the special output sizes vector,
     * index-aligned with tempImageVector. Temporary lists and images are deleted before returning
     * the exit value of the last join, border or compression command.
     */
    public int executeImageMagickCommandGridLayoutOutputFinalize( OutputProfileDatas outputProfileDatas,
            boolean success, List tempImageVector, CALSALINToImageView mainFrame )
    {        
        // Stored in the field so setRenderingText can post progress; with a null frame no progress
        // text is shown.
        this.mainFrame = mainFrame;
        
        int retValue = 0;
        int actPercent = 0;

        TextGenerator cryptText = new TextGenerator();
        String baseTemporaryPath = CALSALINToImageView.getTempPath() + System.getProperty( "file.separator" );
        List verticalLists = new ArrayList();
        List verticalImagesVector = new ArrayList();
        List blankImagesVector = new ArrayList();
        String horizontalImageFileList = null;
        int currentColumn = 0;
        int currentRow = 0;
        boolean specTIFF = false;
        
        // imagesNumber decides between the single-line and the grid arrangement and sets the
        // grid's missing dimension.
        int imagesNumber = tempImageVector.size();

        // set column/row arrangement
        
        int columns = 0;
        int rows = 0;

        String baseOrder;

        // In Column mode the setting is the column count, except that when it is above 1 and all
        // images fit in one row, they become a single row instead (baseOrder "Row", rows = 1);
        // e.g. 4 columns with 3 images give one row of 3.
        if( outputProfileDatas.getGridLayoutCR().equals( "Column" ) ) {
            baseOrder = "Col";
            
            int order = outputProfileDatas.getGridLayoutColumns();
            
            // When this branch turns the layout into one row, columns stays 0; the single-line
            // path below does not use it.
            if( ( order > 1 ) && ( imagesNumber <= order ) ) {
                baseOrder = "Row";
                rows = 1;
            } else {
                columns = order;
            }
        } else {
            baseOrder = "Row";
            
            int order = outputProfileDatas.getGridLayoutRows();
            
            // Row mode mirrors Column mode: with more than one row and no more images than rows,
            // the images become one column (baseOrder "Col", columns = 1); e.g. 4 rows with 3
            // images give one column of 3.
            if( ( order > 1 ) && ( imagesNumber <= order ) ) {
                baseOrder = "Col";
                columns = 1;
            } else {
                rows = order;
            }
        }

        // Single-line case: baseOrder decides the join, where "Col" stacks vertically with -append
        // and gap Y and "Row" places side by side with +append and gap X. A lone image also lands
        // here, and then baseOrder follows the chosen mode.
        if( ( columns == 1 ) || ( rows == 1 ) || ( imagesNumber == 1 ) ) {
            // one-column/row/image arrangement

            // create gap image strip if is further needed
            
            if( ( baseOrder.equals( "Col" ) ) && ( outputProfileDatas.getGridLayoutGapY() > 0 ) && 
                        imagesNumber > 1 ) {
                // A gap strip is built only for more than one image and a positive gap size;
                // otherwise the gap field is left as it is and no gap lines are written when it is
                // null.
                createGapY( outputProfileDatas );
            } else if( ( baseOrder.equals( "Row" ) ) && ( outputProfileDatas.getGridLayoutGapX() > 0 ) && 
                        imagesNumber > 1 ) {
                createGapX( outputProfileDatas );
            }
            
            // create multi-page file name list

            cryptText = new TextGenerator();
            // The list file is a generated key plus .txt in the working directory, read through
            // the @ argument of the join below and deleted afterwards.
            String gridImageFileList = cryptText.generateKey() + ".txt";
            File fileList = new File( gridImageFileList );

            String newline = "\n";

            try {
                FileWriter fwr = new FileWriter( fileList, false );
                
                int n;
                
                for( int i = 0; i < tempImageVector.size(); i++ ) {
                    
                    // set percent and render text
                    
                    actPercent = ( int ) ( ( ( ( double ) ( i + 1 ) ) / tempImageVector.size() ) * 70 );
                    // Progress runs up to 70% while the list is written; with 4 images it shows
                    // 17, 35, 52 and 70, the fractions being truncated.
                    setRenderingText( actPercent );
                    
                    // write the image name into file
                    
                    if( !outputProfileDatas.getGridLayoutReverseOrder() ) {
                        n = i;
                    } else {
                        // With reverse order the list starts from the last image: for 4 images, i
                        // = 0 writes entry 3 and i = 3 writes entry 0.
                        n = tempImageVector.size() - ( i + 1 );
                    }

                    fwr.write( ( String ) tempImageVector.get( n ) + newline );
                    
                    // A gap strip line goes between images but not after the last one, e.g. A,
                    // gap, B, gap, C for three images.
                    if( i < tempImageVector.size() - 1 ) {
                        if( baseOrder.equals( "Col" ) ) {
                            if( gapYImage != null ) {
                                fwr.write( gapYImage + newline );
                            }
                        } else {
                            if( gapXImage != null ) {
                                fwr.write( gapXImage + newline );
                            }
                        }
                    }
                    
                }

                fwr.flush();
                fwr.close();
            } catch ( IOException ex ) {
                // ignore
            }

            // use ImageMagick output

            ArrayList<String> arguments = new ArrayList<String>();

            arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );

            arguments.add( "-define" );
            arguments.add( "registry:temporary-path=\"" + CALSALINToImageView.getTempPath() + "\"" );

            String colorDepth = outputProfileDatas.getColorDepth();
            
            if( colorDepth.equals( "Monochrome" ) ) {
                arguments.add( "-monochrome" );
            } else if( colorDepth.equals( "Grayscale" ) ) {
                arguments.add( "-colorspace" );
                arguments.add( "gray" );
            } else if( colorDepth.equals( "RGB" ) ) {
                arguments.add( "-colorspace" );
                arguments.add( "rgb" );
            } else { // CMYK
                arguments.add( "-colorspace" );
                arguments.add( "cmyk" );
            }

            arguments.add( "-units" );
            arguments.add( "PixelsPerInch" );
            arguments.add( "-density" );
            arguments.add( Integer.toString( outputProfileDatas.getDensity() ) );
            arguments.add( "-background" );

            // A missing background colour means transparent ("none"); otherwise the "r,g,b" string
            // is trimmed into rgb(r,g,b). The background also fills the space that appending
            // leaves beside smaller images, and -gravity places the images within that space.
            if( outputProfileDatas.getGridLayoutBackgroundColor() == null ) {
                arguments.add( "none" );
            } else {
                arguments.add( "\"rgb(" + getTrimmedColorString( 
                                outputProfileDatas.getGridLayoutBackgroundColor() ) + 
                                ")\"" );
            }

            arguments.add( "-gravity" );
            // The profile's align value goes to -gravity as it is, so it must be an ImageMagick
            // gravity name such as Center or North.
            arguments.add( outputProfileDatas.getGridLayoutAlign() );
            
            // +append joins images left to right, -append top to bottom.
            if( baseOrder.equals( "Row" ) ) {
                arguments.add( "+append" );
            } else {
                arguments.add( "-append" );
            }

            arguments.add( "\"@" + gridImageFileList + "\"" );
            arguments.add( "\"" + outputProfileDatas.getSpecialOutputFileName() + "\"" );

            // The old output is deleted before the join so a failed run does not leave a previous
            // grid in its place.
            File outputImage = new File( outputProfileDatas.getSpecialOutputFileName() );
            outputImage.delete();

            String[] commandArgs = new String[ arguments.size() ];
            arguments.toArray( commandArgs );

            // This exit value becomes the return value unless the border or compression step runs
            // afterwards.
            retValue = ExecuteCommand( commandArgs );

            // Joining adds 10%, so the single-line path reaches 80% here and 100% after the two
            // steps of 10% that follow.
            actPercent += 10;
            setRenderingText( actPercent );
            
            fileList.delete();
        } else {
            // classic column-row arrangement
            
            // create vectors for maximum width and height
            
            List maxWidths = new ArrayList();
            // maxWidths holds the widest page of each column and maxHeights the tallest page of
            // each row; together they give every cell's size.
            List maxHeights = new ArrayList();
            
            // get image dimensions vector
            
            for( int i = 0; i < CALSALINToImageView.getSpecialOutputSizesVector().size(); i++ ) {
                int n;
                
                if( !outputProfileDatas.getGridLayoutReverseOrder() ) {
                    n = i;
                } else {
                    n = CALSALINToImageView.getSpecialOutputSizesVector().size() - ( i + 1 );
                }
                
                ImageDimension imageDim = 
                        ( ImageDimension ) CALSALINToImageView.getSpecialOutputSizesVector().get( n );
            }
            
            // set final columns and rows

            if( rows == 0 ) {
                // The missing dimension is the image count divided by the given one, rounded up;
                // e.g. 7 images in 3 columns give 7 / 3 = 2 with remainder 1, so 3 rows. The given
                // count must be positive here, as it is the divisor.
                rows = imagesNumber / columns;

                if( imagesNumber % columns != 0 ) {
                    rows = rows + 1;
                }
            } else {
                columns = imagesNumber / rows;

                if( imagesNumber % rows != 0 ) {
                    columns = columns + 1;
                }
            }
            
            // create gap X strip
            
            if( outputProfileDatas.getGridLayoutGapX() > 0 ) {
                // Both gap strips are built when their sizes are positive; their paths stay in
                // gapXImage and gapYImage for the list writing below and for deletion at the end.
                createGapX( outputProfileDatas );
            }
            
            // create gap Y strip
            
            if( outputProfileDatas.getGridLayoutGapY() > 0 ) {
                createGapY( outputProfileDatas );
            }
            
            // prepare columns/rows temporary files
            // and prepare images width/height for further use
            
            String newline = "\n";

            int n;
            
            // First pass over the pages: place each in its cell, raise the column and row maxima,
            // and append its path to the list file of its column.
            for( int i = 0; i < CALSALINToImageView.getSpecialOutputSizesVector().size(); i++ ) {
                // go forward/backward (reverse order possibility)
                
                if( !outputProfileDatas.getGridLayoutReverseOrder() ) {
                    n = i;
                } else {
                    n = CALSALINToImageView.getSpecialOutputSizesVector().size() - ( i + 1 );
                }
                
                ImageDimension imageDim = 
                        ( ImageDimension ) CALSALINToImageView.getSpecialOutputSizesVector().get( n );
                
                // with base order, get columns and rows
                
                if( baseOrder.equals( "Col" ) ) {
                    // Cell position follows the fill order: "Col" fills rows left to right, so
                    // with 3 columns i = 4 gives column 1, row 1; "Row" fills columns top to
                    // bottom, so with 3 rows i = 4 gives column 1, row 1 and i = 5 column 1, row
                    // 2.
                    currentColumn = i % columns;
                    currentRow = i / columns;
                } else {
                    currentColumn = i / rows;
                    currentRow = i % rows;
                }
                
                // with current column/row, check an maximum width and height
                
                int currentWidth = ( Integer ) imageDim.getVector().get( 0 );
                // Sizes come from index n of the sizes vector and the image path from index n of
                // tempImageVector, so both must hold the same pages in the same order.
                int currentHeight = ( Integer ) imageDim.getVector().get( 1 );
                
                // add limit
                
                if( maxWidths.size() < ( currentColumn + 1 ) ) {
                    // The maxima lists grow by add() when an index first appears. That matches the
                    // index because both fill orders meet column and row indices for the first
                    // time in increasing order, e.g. columns 0, 1, 2 and then rows 0, 1, 2 with 3
                    // columns.
                    maxWidths.add( currentWidth );
                } else {
                    if( ( ( Integer ) maxWidths.get( currentColumn ) ).intValue() < currentWidth ) {
                        maxWidths.set( currentColumn, currentWidth );
                    }
                }
                
                // Row heights work the same way: a new row index adds its first page's height,
                // later pages in that row can only raise it.
                if( maxHeights.size() < ( currentRow + 1 ) ) {
                    maxHeights.add( currentHeight );
                } else {
                    if( ( ( Integer ) maxHeights.get( currentRow ) ).intValue() < currentHeight ) {
                        maxHeights.set( currentRow, currentHeight );
                    }
                }

                // load file by column
                
                File fileList;
                String verticalImageFileList;
                
                // One list file per column, created on first use and named by a generated key plus
                // .tmp in the working directory; later pages of that column are appended in row
                // order.
                if( verticalLists.size() < ( currentColumn + 1 ) ) {
                    cryptText = new TextGenerator();
                    verticalImageFileList = cryptText.generateKey() + ".tmp";
                    fileList = new File( verticalImageFileList );
                    verticalLists.add( verticalImageFileList );
                } else {
                    fileList = new File( ( String ) verticalLists.get( currentColumn ) );
                }

                try {
                    // The writer opens in append mode, so each page adds to what earlier pages of
                    // the same column wrote.
                    FileWriter fwr = new FileWriter( fileList, true );
                    
                    fwr.write( ( String ) tempImageVector.get( n ) + newline );
                    
                    // A gap Y line follows every cell except those in the last row, so a column
                    // reads image, gap, image, ..., image.
                    if( ( currentRow + 1 < rows ) && ( gapYImage != null ) ) {
                        fwr.write( gapYImage + newline );
                    }
                    
                    fwr.flush();
                    fwr.close();
                    
                } catch ( IOException ex ) {
                    // ignore
                }
            }

            // create vertical joined images
            
            for( int i = 0; i < ( columns * rows ); i++ ) {

                // set percent and render text
                
                actPercent = ( int ) ( ( ( ( double ) ( i + 1 ) ) / ( columns * rows ) ) * 40 );
                // Second pass over every cell, including empty ones past the last page; its
                // progress runs up to 40%.
                setRenderingText( actPercent );

                // with base order, get columns and rows

                if( baseOrder.equals( "Col" ) ) {
                    currentColumn = i % columns;
                    currentRow = i / columns;
                } else {
                    currentColumn = i / rows;
                    currentRow = i % rows;
                }
                
                // Cells with a page are padded only when the page is narrower than its column or
                // shorter than its row. The page is drawn at the profile alignment onto a canvas
                // of the cell size in the background colour, so every image in a column ends with
                // the column's width and every image in a row with the row's height.
                if( i < CALSALINToImageView.getSpecialOutputSizesVector().size() ) {
                    // continue without creating a empty image
                    
                    if( !outputProfileDatas.getGridLayoutReverseOrder() ) {
                        n = i;
                    } else {
                        n = CALSALINToImageView.getSpecialOutputSizesVector().size() - ( i + 1 );
                    }

                    ImageDimension imageDim = 
                            ( ImageDimension ) CALSALINToImageView.getSpecialOutputSizesVector().get( n );

                    // with current column/row, check an maximum width and height

                    int currentWidth = ( Integer ) imageDim.getVector().get( 0 );
                    int currentHeight = ( Integer ) imageDim.getVector().get( 1 );

                    // e.g. a 600 x 800 page in a column 620 wide and a row 800 high is placed on a
                    // 620 x 800 canvas.
                    if( ( currentWidth < ( ( Integer ) maxWidths.get( currentColumn ) ).intValue() ) || 
                            ( currentHeight < ( ( Integer ) maxHeights.get( currentRow ) ).intValue() ) ) {
                        
                        // pad the image to the cell size when it is smaller

                        ArrayList<String> arguments = new ArrayList<String>();

                        arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );

                        arguments.add( "-define" );
                        arguments.add( "registry:temporary-path=\"" + CALSALINToImageView.getTempPath() + "\"" );

                        String colorDepth = outputProfileDatas.getColorDepth();

                        if( colorDepth.equals( "Monochrome" ) ) {
                            arguments.add( "-monochrome" );
                        } else if( colorDepth.equals( "Grayscale" ) ) {
                            arguments.add( "-colorspace" );
                            arguments.add( "gray" );
                        } else if( colorDepth.equals( "RGB" ) ) {
                            arguments.add( "-colorspace" );
                            arguments.add( "rgb" );
                        } else { // CMYK
                            arguments.add( "-colorspace" );
                            arguments.add( "cmyk" );
                        }

                        arguments.add( "-units" );
                        arguments.add( "PixelsPerInch" );
                        arguments.add( "-density" );
                        arguments.add( Integer.toString( outputProfileDatas.getDensity() ) );

                        // The canvas size is the cell size, column maximum by row maximum, e.g.
                        // "620x800".
                        arguments.add( "-size" );
                        arguments.add( Integer.toString( ( ( Integer ) maxWidths.get( currentColumn ) ).intValue() ) + "x" +
                                       Integer.toString( ( ( Integer ) maxHeights.get( currentRow ) ).intValue() ) );

                        String param = "xc:";

                        if( outputProfileDatas.getGridLayoutBackgroundColor() == null ) {
                            param += "none";
                        } else {
                            param += "\"rgb(" + getTrimmedColorString( 
                                    outputProfileDatas.getGridLayoutBackgroundColor() ) + 
                                    ")\"";
                        }

                        arguments.add( param );

                        // The draw items are joined into one -draw argument by the quote before
                        // gravity and the quote after the path, as in the watermark commands.
                        arguments.add( "-draw" );
                        arguments.add( "\"gravity" );
                        arguments.add( outputProfileDatas.getGridLayoutAlign() );
                        arguments.add( "image" );
                        arguments.add( "over" );
                        arguments.add( "0,0" );
                        arguments.add( "0,0" );
                        arguments.add( "'" + ( String ) tempImageVector.get( n ) + "'\"" );

                        // The output path is the page's own temp path, so the padded image
                        // replaces the page in place and the column list written in the first pass
                        // stays valid.
                        arguments.add( "\"" + ( String ) tempImageVector.get( n ) + "\"" );

                        String[] commandArgs = new String[ arguments.size() ];
                        arguments.toArray( commandArgs );

                        // The exit value of the padding step does not affect the returned value.
                        ExecuteCommand( commandArgs );
                    } 
                    
                } else {
                    // create a empty image
                    
                    cryptText = new TextGenerator();

                    // Cells past the last page get a blank spacer of the cell size, e.g. with 7
                    // pages in 3 columns the last two cells of row 2 (counting from 0). Spacer
                    // paths are kept in blankImagesVector for deletion at the end.
                    String spacerImage = baseTemporaryPath + cryptText.generateKey() + "-spacer.tiff";

                    ArrayList<String> arguments = new ArrayList<String>();

                    arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );

                    arguments.add( "-define" );
                    arguments.add( "registry:temporary-path=\"" + CALSALINToImageView.getTempPath() + "\"" );

                    String colorDepth = outputProfileDatas.getColorDepth();

                    if( colorDepth.equals( "Monochrome" ) ) {
                        arguments.add( "-monochrome" );
                    } else if( colorDepth.equals( "Grayscale" ) ) {
                        arguments.add( "-colorspace" );
                        arguments.add( "gray" );
                    } else if( colorDepth.equals( "RGB" ) ) {
                        arguments.add( "-colorspace" );
                        arguments.add( "rgb" );
                    } else { // CMYK
                        arguments.add( "-colorspace" );
                        arguments.add( "cmyk" );
                    }

                    arguments.add( "-units" );
                    arguments.add( "PixelsPerInch" );
                    arguments.add( "-density" );
                    arguments.add( Integer.toString( outputProfileDatas.getDensity() ) );

                    arguments.add( "-size" );
                    arguments.add( Integer.toString( ( ( Integer ) maxWidths.get( currentColumn ) ).intValue() ) + "x" +
                                   Integer.toString( ( ( Integer ) maxHeights.get( currentRow ) ).intValue() ) );

                    if( outputProfileDatas.getGridLayoutBackgroundColor() == null ) {
                        arguments.add( "xc:none" );
                    } else {
                        arguments.add( "xc:\"rgb(" + getTrimmedColorString( 
                                        outputProfileDatas.getGridLayoutBackgroundColor() ) + 
                                        ")\"" );
                    }

                    arguments.add( "\"" + spacerImage + "\"" );
                    // The spacer path is recorded before the command runs, so it is deleted at the
                    // end even if the command failed.
                    blankImagesVector.add( spacerImage );

                    String[] commandArgs = new String[ arguments.size() ];
                    arguments.toArray( commandArgs );

                    ExecuteCommand( commandArgs );

                    // add image to the vector list

                    File fileList = new File( ( String ) verticalLists.get( currentColumn ) );

                    try {
                        // The spacer is appended to its column's list after that column's pages,
                        // which is its correct place since empty cells come last in both fill
                        // orders.
                        FileWriter fwr = new FileWriter( fileList, true );

                        fwr.write( spacerImage + newline );

                        if( ( currentRow + 1 < rows ) && ( gapYImage != null ) ) {
                            fwr.write( gapYImage + newline );
                        }

                        fwr.flush();
                        fwr.close();
                        
                    } catch ( IOException ex ) {
                        // ignore
                    }
                }
            }

            // prevPercent keeps the 40% reached so far; joining the columns adds up to 20 more.
            int prevPercent = actPercent;
            
            // join all columns
            
            for( int i = 0; i < verticalLists.size(); i++ ) {
                
                // set percent and render text
                
                actPercent = ( int ) ( ( ( ( double ) ( i + 1 ) ) / verticalLists.size() ) * 20 );
                // With 3 columns the display shows 46, 53 and 60 percent, the fractions of 20
                // being truncated.
                setRenderingText( prevPercent + actPercent );

                // join column
                
                cryptText = new TextGenerator();

                // Each column list is stacked top to bottom into a temp named by a generated key
                // plus -vertical.tiff; the name is kept for the horizontal list and for deletion.
                String verticalImageName = baseTemporaryPath + cryptText.generateKey() + "-vertical.tiff";

                verticalImagesVector.add( verticalImageName );
                
                ArrayList<String> arguments = new ArrayList<String>();

                arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );

                arguments.add( "-define" );
                arguments.add( "registry:temporary-path=\"" + CALSALINToImageView.getTempPath() + "\"" );

                String colorDepth = outputProfileDatas.getColorDepth();

                if( colorDepth.equals( "Monochrome" ) ) {
                    arguments.add( "-monochrome" );
                } else if( colorDepth.equals( "Grayscale" ) ) {
                    arguments.add( "-colorspace" );
                    arguments.add( "gray" );
                } else if( colorDepth.equals( "RGB" ) ) {
                    arguments.add( "-colorspace" );
                    arguments.add( "rgb" );
                } else { // CMYK
                    arguments.add( "-colorspace" );
                    arguments.add( "cmyk" );
                }

                arguments.add( "-units" );
                arguments.add( "PixelsPerInch" );
                arguments.add( "-density" );
                arguments.add( Integer.toString( outputProfileDatas.getDensity() ) );
                arguments.add( "-background" );
                
                String param;

                if( outputProfileDatas.getGridLayoutBackgroundColor() == null ) {
                    param = "none";
                } else {
                    param = "\"rgb(" + getTrimmedColorString( 
                                outputProfileDatas.getGridLayoutBackgroundColor() ) + 
                                ")\"";
                }

                arguments.add( param );
                // The background colour fills the gap strips' empty width when they are stacked
                // with the wider pages.
                arguments.add( "-append" );
                arguments.add( "@" + ( String ) verticalLists.get( i ) );
                
                arguments.add( "\"" + verticalImageName + "\"" );

                String[] commandArgs = new String[ arguments.size() ];
                arguments.toArray( commandArgs );

                // The exit value of a column join does not enter the returned value.
                ExecuteCommand( commandArgs );
                
                // remove temporary files
                
                BufferedReader reader = null;
                
                try {
                    // After the column is joined, the files named in its list are deleted except
                    // the gap Y strip, which the other columns still use; this removes that
                    // column's page temps and spacers.
                    reader = new BufferedReader( new FileReader( ( String ) verticalLists.get( i ) ) );
                    
                    String bufferText = null;
                    
                    while( ( bufferText = reader.readLine() ) != null ) {
                        // The line is trimmed before the comparison with gapYImage; the file
                        // itself is opened with the line as read.
                        if( !bufferText.trim().equals( gapYImage ) ) {
                            File f = new File( bufferText );
                            f.delete();
                        }
                    }
                } catch ( Exception ex ) {
                    // ignore
                } finally {
                    try {
                        if( reader != null ) {
                            reader.close();
                        }
                    } catch ( IOException ioe ) {
                        // ignore
                    }
                }
            }
            
            // create a horizontal images string list
            
            cryptText = new TextGenerator();
            // The horizontal list is a generated key plus -horizontal.lst in the working
            // directory, deleted in the cleanup below.
            horizontalImageFileList = cryptText.generateKey() + "-horizontal.lst";
            File fileList = new File( horizontalImageFileList );
            
            for( int i = 0; i < verticalImagesVector.size(); i++ ) {
                try {
                    // The writer is reopened in append mode for each column image, so the lines
                    // accumulate in column order.
                    FileWriter fwr = new FileWriter( fileList, true );
                    fwr.write( ( String ) verticalImagesVector.get( i ) + newline );
                    
                    // add horizontal gap image
                    
                    if( ( i + 1 < columns ) && ( gapXImage != null ) ) {
                        // A gap X line goes between columns but not after the last one (i + 1 <
                        // columns), e.g. col0, gap, col1, gap, col2.
                        fwr.write( gapXImage + newline );
                    }

                    fwr.flush();
                    fwr.close();
                } catch ( IOException ex ) {
                    // ignore
                }
            }
            
            // join horizontal
            
            actPercent += prevPercent;

            // Every column image has the same height here, since each holds one padded or blank
            // cell per row plus the same gap strips, so +append needs no alignment.
            ArrayList<String> arguments = new ArrayList<String>();

            arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );

            arguments.add( "-define" );
            arguments.add( "registry:temporary-path=\"" + CALSALINToImageView.getTempPath() + "\"" );

            String colorDepth = outputProfileDatas.getColorDepth();

            if( colorDepth.equals( "Monochrome" ) ) {
                arguments.add( "-monochrome" );
            } else if( colorDepth.equals( "Grayscale" ) ) {
                arguments.add( "-colorspace" );
                arguments.add( "gray" );
            } else if( colorDepth.equals( "RGB" ) ) {
                arguments.add( "-colorspace" );
                arguments.add( "rgb" );
            } else { // CMYK
                arguments.add( "-colorspace" );
                arguments.add( "cmyk" );
            }

            arguments.add( "-units" );
            arguments.add( "PixelsPerInch" );
            arguments.add( "-density" );
            arguments.add( Integer.toString( outputProfileDatas.getDensity() ) );
            arguments.add( "-background" );
            
            String param;

            if( outputProfileDatas.getGridLayoutBackgroundColor() == null ) {
                param = "none";
            } else {
                param = "\"rgb(" + getTrimmedColorString( 
                            outputProfileDatas.getGridLayoutBackgroundColor() ) + 
                            ")\"";
            }

            arguments.add( param );
            arguments.add( "+append" );
            arguments.add( "@" + horizontalImageFileList );
            arguments.add( "\"" + outputProfileDatas.getSpecialOutputFileName() + "\"" );

            String[] commandArgs = new String[ arguments.size() ];
            arguments.toArray( commandArgs );

            // This is the main join result; border and compression may replace it as the return
            // value.
            retValue = ExecuteCommand( commandArgs );
            
            // actPercent was 20 after the last column and prevPercent 40, so 60 becomes 80 here;
            // the border and compression steps add 10 each to reach 100.
            actPercent += 20;
            setRenderingText( actPercent );
        }
        
        // add border
        
        if( outputProfileDatas.getGridLayoutBorderWidth() > 0 ) {
            // The border step reads the finished output and writes it back to the same path; it
            // runs for both arrangements when the profile border width is positive.
            ArrayList<String> arguments = new ArrayList<String>();
            
            arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );
            
            arguments.add( "-define" );
            arguments.add( "registry:temporary-path=\"" + CALSALINToImageView.getTempPath() + "\"" );
            
            String colorDepth = outputProfileDatas.getColorDepth();
            
            if( colorDepth.equals( "Monochrome" ) ) {
                arguments.add( "-monochrome" );
            } else if( colorDepth.equals( "Grayscale" ) ) {
                arguments.add( "-colorspace" );
                arguments.add( "gray" );
            } else if( colorDepth.equals( "RGB" ) ) {
                arguments.add( "-colorspace" );
                arguments.add( "rgb" );
            } else { // CMYK
                arguments.add( "-colorspace" );
                arguments.add( "cmyk" );
            }
                
            arguments.add( "-units" );
            arguments.add( "PixelsPerInch" );
            arguments.add( "-density" );
            arguments.add( Integer.toString( outputProfileDatas.getDensity() ) );

            // The output file is both the input here and the target below, so the border is added
            // in place.
            arguments.add( "\"" + outputProfileDatas.getSpecialOutputFileName() + "\"" );
                    
            arguments.add( "-bordercolor" );
            
            if( outputProfileDatas.getGridLayoutBackgroundColor() == null ) {
                arguments.add( "none" );
            } else {
                arguments.add( "\"rgb(" + getTrimmedColorString( 
                                outputProfileDatas.getGridLayoutBackgroundColor() ) + 
                                ")\"" );
            }

            // -border adds the width in pixels on all four sides, e.g. 10 turns a 1200 x 900 grid
            // into 1220 x 920, in the background colour or transparent.
            arguments.add( "-border" );
            arguments.add( Integer.toString( outputProfileDatas.getGridLayoutBorderWidth() ) );

            arguments.add( "\"" + outputProfileDatas.getSpecialOutputFileName() + "\"" );

            String[] commandArgs = new String[ arguments.size() ];
            arguments.toArray( commandArgs );
                
            retValue = ExecuteCommand( commandArgs );
        }
        
        // The border's 10% is counted even when no border was added.
        actPercent += 10;
        setRenderingText( actPercent );
        
        // set the TIFF compression
        
        specTIFF = false;
        
        // Compression is decided by the output name, not by the profile format: names ending in
        // .tif or .tiff in any case count as TIFF.
        if( ( outputProfileDatas.getSpecialOutputFileName().toLowerCase().endsWith( ".tif" ) ) ||
                ( outputProfileDatas.getSpecialOutputFileName().toLowerCase().endsWith( ".tiff" ) ) ) {
            specTIFF = true;
        }
        
        // A TIFF with a compression other than "Default" is rewritten in place with -compress; the
        // labels map to ImageMagick names as in the standard conversion.
        if( ( specTIFF ) && ( !outputProfileDatas.getCompressType().equals( "Default" ) ) ) {
            ArrayList<String> arguments = new ArrayList<String>();
            
            arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );
            
            arguments.add( "-define" );
            arguments.add( "registry:temporary-path=\"" + CALSALINToImageView.getTempPath() + "\"" );
            
            arguments.add( "-units" );
            arguments.add( "PixelsPerInch" );
                
            arguments.add( "-density" );
            arguments.add( Integer.toString( outputProfileDatas.getDensity() ) );

            // Input and output are the same file, so the compressed TIFF replaces the uncompressed
            // one.
            arguments.add( "\"" + outputProfileDatas.getSpecialOutputFileName() + "\"" );

            arguments.add( "-compress" );
            
            if( outputProfileDatas.getCompressType().equals( "Fax - Group 3" ) ) {
                arguments.add( "fax" );
            } else if( outputProfileDatas.getCompressType().equals( "Fax - Group 4" ) ) {
                arguments.add( "group4" );
            } else if( outputProfileDatas.getCompressType().equals( "JPEG" ) ) {
                arguments.add( "jpeg" );
            } else if( outputProfileDatas.getCompressType().equals( "LZW" ) ) {
                arguments.add( "lzw" );
            } else if( outputProfileDatas.getCompressType().equals( "RLE" ) ) {
                arguments.add( "rle" );
            } else if( outputProfileDatas.getCompressType().equals( "Zip" ) ) {
                arguments.add( "zip" );
            }

            arguments.add( "\"" + outputProfileDatas.getSpecialOutputFileName() + "\"" );

            String[] commandArgs = new String[ arguments.size() ];
            arguments.toArray( commandArgs );
             
            retValue = ExecuteCommand( commandArgs );
        }
        
        actPercent += 10;
        setRenderingText( actPercent );

        // delete temporary files list
        
        if( horizontalImageFileList != null ) {
            // Lists and intermediate images are removed whatever happened above; each list is null
            // or empty when its step did not run.
            File tempFile = new File( horizontalImageFileList );
            tempFile.delete();
        }
        
        for( int i = 0; i < verticalLists.size(); i++ ) {
            File tempFile = new File( ( String ) verticalLists.get( i ) );
            tempFile.delete();
        }
        
        for( int i = 0; i < verticalImagesVector.size(); i++ ) {
            File tempFile = new File( ( String ) verticalImagesVector.get( i ) );
            tempFile.delete();
        }
        
        for( int i = 0; i < blankImagesVector.size(); i++ ) {
            File tempFile = new File( ( String ) blankImagesVector.get( i ) );
            tempFile.delete();
        }
        
        // Gap strips are deleted only on success; the page temps in tempImageVector are deleted in
        // both branches.
        if( success ) {
            // delete temporary images

            for( int i = 0; i < tempImageVector.size(); i++ ) {
                File temp = new File( ( String ) tempImageVector.get( i ) );
                temp.delete();
            }
            
            // delete gaps temporary files
            
            if( gapXImage != null ) {
                // gapXImage keeps its path after deletion; the next grid run assigns it again only
                // when it builds a new strip.
                File f = new File( gapXImage );
                f.delete();
            }
            
            if( gapYImage != null ) {
                File f = new File( gapYImage );
                f.delete();
            }
            
        } else {
            // orphaned files
            
            for( int i = 0; i < tempImageVector.size(); i++ ) {
                File temp = new File( ( String ) tempImageVector.get( i ) );
                temp.delete();
            }
        }

        // retValue is the last of the join, border and compression exit values that ran.
        return retValue;
    }
    
    /**
     * Creates a strip gapX pixels wide and 1 pixel high in the background colour, transparent when
     * none is set, as a generated -gapX.tiff temp, and stores its path in gapXImage. Only its
     * width matters: when +append joins it with taller images, the missing height is filled with
     * the -background colour of that command.
     */
    private void createGapX( OutputProfileDatas outputProfileDatas )
    {
        TextGenerator cryptText = new TextGenerator();
        String baseTemporaryPath = CALSALINToImageView.getTempPath() + System.getProperty( "file.separator" );
        
        ArrayList<String> arguments = new ArrayList<String>();

        // The path is stored in the field before the command runs, so the grid join lists it even
        // when the command failed.
        gapXImage = baseTemporaryPath + cryptText.generateKey() + "-gapX.tiff";

        arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );

        String colorDepth = outputProfileDatas.getColorDepth();
        
        if( colorDepth.equals( "Monochrome" ) ) {
            arguments.add( "-monochrome" );
        } else if( colorDepth.equals( "Grayscale" ) ) {
            arguments.add( "-colorspace" );
            arguments.add( "gray" );
        } else if( colorDepth.equals( "RGB" ) ) {
            arguments.add( "-colorspace" );
            arguments.add( "rgb" );
        } else { // CMYK
            arguments.add( "-colorspace" );
            arguments.add( "cmyk" );
        }

        arguments.add( "-units" );
        arguments.add( "PixelsPerInch" );
        arguments.add( "-density" );
        arguments.add( Integer.toString( outputProfileDatas.getDensity() ) );

        arguments.add( "-size" );
        // Size is width by 1, e.g. a gap of 12 gives "12x1".
        arguments.add( Integer.toString( outputProfileDatas.getGridLayoutGapX() )
                        + "x1" );

        if( outputProfileDatas.getGridLayoutBackgroundColor() == null ) {
            arguments.add( "xc:none" );
        } else {
            arguments.add( "xc:\"rgb(" + getTrimmedColorString( 
                            outputProfileDatas.getGridLayoutBackgroundColor() ) + 
                            ")\"" );
        }

        arguments.add( "\"" + gapXImage + "\"" );

        String[] commandArgs = new String[ arguments.size() ];
        arguments.toArray( commandArgs );

        ExecuteCommand( commandArgs );
    }
    
    /**
     * Creates a strip 1 pixel wide and gapY pixels high in the background colour, transparent when
     * none is set, as a generated -gapY.tiff temp, and stores its path in gapYImage. Only its
     * height matters: when -append stacks it with wider images, the missing width is filled with
     * the -background colour of that command.
     */
    private void createGapY( OutputProfileDatas outputProfileDatas )
    {
        TextGenerator cryptText = new TextGenerator();
        String baseTemporaryPath = CALSALINToImageView.getTempPath() + System.getProperty( "file.separator" );
        
        ArrayList<String> arguments = new ArrayList<String>();

        gapYImage = baseTemporaryPath + cryptText.generateKey() + "-gapY.tiff";

        arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );

        String colorDepth = outputProfileDatas.getColorDepth();
        
        if( colorDepth.equals( "Monochrome" ) ) {
            arguments.add( "-monochrome" );
        } else if( colorDepth.equals( "Grayscale" ) ) {
            arguments.add( "-colorspace" );
            arguments.add( "gray" );
        } else if( colorDepth.equals( "RGB" ) ) {
            arguments.add( "-colorspace" );
            arguments.add( "rgb" );
        } else { // CMYK
            arguments.add( "-colorspace" );
            arguments.add( "cmyk" );
        }

        arguments.add( "-units" );
        arguments.add( "PixelsPerInch" );
        arguments.add( "-density" );
        arguments.add( Integer.toString( outputProfileDatas.getDensity() ) );

        arguments.add( "-size" );
        // Size is 1 by height, e.g. a gap of 8 gives "1x8".
        arguments.add( "1x" +
                        Integer.toString( outputProfileDatas.getGridLayoutGapY() ) );

        if( outputProfileDatas.getGridLayoutBackgroundColor() == null ) {
            arguments.add( "xc:none" );
        } else {
            arguments.add( "xc:\"rgb(" + getTrimmedColorString( 
                            outputProfileDatas.getGridLayoutBackgroundColor() ) + 
                            ")\"" );
        }

        arguments.add( "\"" + gapYImage + "\"" );

        String[] commandArgs = new String[ arguments.size() ];
        arguments.toArray( commandArgs );

        ExecuteCommand( commandArgs );
    }
    
    /**
     * Turns an "r, g, b" string into "r,g,b" for rgb(...) arguments, e.g. " 10, 20 ,30" gives
     * "10,20,30". The value must split into at least three comma-separated parts, or the indexing
     * throws; parts beyond the third are dropped.
     */
    private String getTrimmedColorString( String value )
    {
        String[] rgbValues = value.split( "," );
        return rgbValues[0].trim() + "," + rgbValues[1].trim() + "," +
                    rgbValues[2].trim();
    }
    
    /**
     * Makes a small preview: reads the Ghostscript raster at 72 dpi, scales it to 200 pixels wide
     * with the height following the aspect ratio, and writes it to IMFilePath. Returns the
     * ImageMagick exit value.
     */
    public int executeImageMagickCommandForFastPreview( String temporaryGsFilePath,
            String IMFilePath )
    {
        // create the command array

        ArrayList<String> arguments = new ArrayList<String>();

        arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );

        arguments.add( "-define" );
        arguments.add( "registry:temporary-path=\"" + CALSALINToImageView.getTempPath() + "\"" );
        arguments.add( "-units" );
        arguments.add( "PixelsPerInch" );

        arguments.add( "-density" );
        arguments.add( Integer.toString( 72 ) );

        arguments.add( "\"" + temporaryGsFilePath + "\"" );
        
        arguments.add( "-resize" );
        // A bare number to -resize sets the width only, so a 612 x 792 raster becomes 200 x 259.
        arguments.add( Integer.toString( 200 ) );
        
        arguments.add( "\"" + IMFilePath + "\"" );
        
        String[] commandArgs = new String[ arguments.size() ];
        arguments.toArray( commandArgs );

        return ExecuteCommand( commandArgs );
    }
    
    /**
     * Runs identify -verbose on a page's output image, or on the special output file when
     * singleImage is true, and passes the name "<image>.ImageProperties.txt" to ExecuteCommand's
     * stdout handler through infoFileName. Any old properties file is deleted first, and both
     * capture fields are reset afterwards so later commands get no capture file. Returns
     * identify's exit value.
     */
    public int executeImageMagickCommand( OutputProfileDatas outputProfileDatas,
            String screenName, int pagesNum, int currentPage, boolean singleImage )
    {
        singleOutputSizes = false;
        
        ArrayList<String> arguments = new ArrayList<String>();

        String outputImageName;
        
        // a single output image uses the special output file name
        
        if( !singleImage ) {
            // The page's name is rebuilt with the same rule getOutputImageName used when the image
            // was written, so pagesNum and currentPage must match those of that run.
            outputImageName = getOutputImageName( outputProfileDatas, screenName,
                                                pagesNum, currentPage );
        } else {
            outputImageName = outputProfileDatas.getSpecialOutputFileName();
        }

        // set temp file and remove an old one
        
        String outputInfoFileName = outputImageName + ".ImageProperties.txt";
        // Set before ExecuteCommand, which reads the field when it builds the stdout handler.
        infoFileName = outputInfoFileName;
        
        arguments.add( "\"" + CALSALINToImageView.getImageMagickIdentifyPath() + "\"" );
        arguments.add( "-verbose" );
        arguments.add( "\"" + outputImageName + "\"" );
        
        // The old properties file is removed before the run so its contents cannot be mistaken for
        // the new output.
        File file = new File( outputInfoFileName );
        file.delete();

        String[] commandArgs = new String[ arguments.size() ];
        arguments.toArray( commandArgs );

        int retValue = ExecuteCommand( commandArgs );
        
        // Both fields are cleared once the command has returned, so the next ExecuteCommand does
        // not receive this file name.
        singleOutputSizes = false;
        infoFileName = null;
        
        return retValue;
    }
    
    /**
     * Reads an image's width and height with identify and appends them as an ImageDimension to the
     * special output sizes vector. singleOutputSizes and a generated .size temp name in
     * infoFileName are set before ExecuteCommand, so its stdout handler receives that file; the
     * name is also registered with CALSALINToImageView's temp list. The file is polled until both
     * numbers are read, then deleted and both fields reset.
     */
    public void executeImageMagickGetImageDimensionsCommand( String imagePath )
    {
        singleOutputSizes = true;
        
        TextGenerator cryptText = new TextGenerator();
        
        infoFileName = CALSALINToImageView.getTempPath() + System.getProperty( "file.separator" );
        infoFileName += cryptText.generateKey() + ".size";
        // The size file is registered before the command runs.
        CALSALINToImageView.addToTempVector( infoFileName );
        
        ArrayList<String> arguments = new ArrayList<String>();

        arguments.add( "\"" + CALSALINToImageView.getImageMagickIdentifyPath() + "\"" );
        arguments.add( "-format" );
        // The format string holds a real newline between %w and %h, so the captured output has the
        // width on the first line and the height on the second, e.g. 1240 and then 1754. The
        // newline stays inside the quoted argument because windowsCommandLine splits only on
        // spaces and tabs outside quotes.
        arguments.add( "\"%w\n%h\"" );
        arguments.add( "\"" + imagePath + "\"" );

        String[] commandArgs = new String[ arguments.size() ];
        arguments.toArray( commandArgs );

        int retValue = ExecuteCommand( commandArgs );
        
        BufferedReader reader = null;
        
        int w = 0;
        int h = 0;
        
        String bufferText = null;
        
        // A failed identify writes no size to wait for.
        boolean nextStep = ( retValue != 0 );
        
        // finish loop - wait chance for file reading
        
        while( !nextStep ) {
            try {
                // The file is read until both lines parse as integers. A missing file, a short
                // file or a non-number throws, and the loop sleeps 100 ms and tries again, so it
                // ends only when a size is recorded or identify reported failure.
                reader = new BufferedReader( new FileReader( new File( infoFileName ) ) );

                // first line is the width, second line the height

                bufferText = reader.readLine();
                // Integer.valueOf fails on null and on text with spaces, both of which send the
                // loop back to the retry.
                w = Integer.valueOf( bufferText ).intValue();

                bufferText = reader.readLine();
                h = Integer.valueOf( bufferText ).intValue();

                // return final object

                CALSALINToImageView.addToSpecialOutputSizesVector( 
                        new ImageDimension( w, h ) );
            
                // Only reached after the size has been added, so each successful call adds exactly
                // one entry.
                nextStep = true;
                
            } catch ( Exception ex ) {
                // try it again after delay
                
                try { 
                    // The 100 ms pause keeps the retry loop from spinning while the file is not
                    // yet complete.
                    Thread.sleep( 100 );
                } catch ( InterruptedException ie ) {
                    // ignore
                }
            } finally {
                try {
                    if( reader != null ) {
                        reader.close();
                    }
                } catch ( IOException ioe ) {
                    // ignore
                }
            }
        }
        
        // finish
        
        File f = new File( infoFileName );
        // The size file is deleted and both fields reset, so the next ExecuteCommand gets no
        // capture file.
        f.delete();
        
        singleOutputSizes = false;
        infoFileName = null;
    }
    
    /**
     * Runs one external command and waits for it to finish. Each output stream is drained by its
     * own handler thread. The stdout handler is built from infoFileName and singleOutputSizes as
     * they are at this moment, so a caller that wants the output captured must set both fields
     * before calling. An IOException or InterruptedException leaves the returned value at -1.
     */
    private int ExecuteCommand( String[] args )
    {
        // Stays -1 when the process cannot be started or the wait is interrupted; callers compare
        // with 0.
        int retValue = -1;

        try {
            // The argument list is re-split by windowsCommandLine before ProcessBuilder gets it,
            // so the quotes embedded in the items group words instead of reaching the called
            // program.
            Process process = new ProcessBuilder( windowsCommandLine( args ) ).start();
            // Both output streams are drained on their own threads so a full pipe does not stall
            // the process; only the stdout handler gets the capture file and size flag, the stderr
            // handler gets neither.
            ProcessHandler inputStream = new ProcessHandler( 
                    process.getInputStream(), "INPUT", false,
                    infoFileName, singleOutputSizes );
            ProcessHandler errorStream = new ProcessHandler( 
                    process.getErrorStream(), "ERROR", true,
                    null, false );

            inputStream.start();
            errorStream.start();

            // waitFor waits for the process itself; the handler threads run on their own, so they
            // may still be working when this method returns.
            process.waitFor();
            // exitValue is read only after waitFor, when the process has ended.
            retValue = process.exitValue();

        } catch ( IOException ex ) {
            // nothing
        } catch ( InterruptedException ex ) {
            // nothing
        }

        return retValue;
    }
    
    /**
     * The text as it stands inside a double-quoted JavaScript string: backslashes, double quotes
     * and line breaks are escaped.
     */
    public static String javaScriptString( String text )
    {
        // Backslashes are doubled first; doing it after the quote step would double the
        // backslashes that step adds. E.g. the text a"b, a newline, then c\d becomes a\"b\nc\\d.
        // Carriage returns and other characters are left as they are, and text must not be null.
        return text.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ).replace( "\n", "\\n" );
    }
    
    /**
     * The argument lists are written for Windows, where they become one command line that the
     * called program splits again: "\"gravity", "center", ..., "'x.png'\"" is one -draw argument
     * there, and "-sOutputFile=\"a b.bmp\"" loses its quotes. This joins the list with spaces
     * and splits it as Windows programs do: whitespace outside double quotes separates arguments,
     * a double quote starts or ends a quoted part, 2n backslashes before a double quote give n
     * backslashes and 2n+1 give n and a literal double quote, other backslashes stay as they are.
     */
    static List<String> windowsCommandLine( String[] args )
    {
        // Joining with single spaces means an item with spaces but no quotes splits into several
        // arguments, while a quote opened in one item and closed in a later one merges those items
        // into one argument.
        StringBuilder line = new StringBuilder();

        for( int i = 0; i < args.length; i++ ) {
            if( i > 0 ) {
                line.append( ' ' );
            }
            line.append( args[i] );
        }

        List<String> result = new ArrayList<String>();
        StringBuilder arg = new StringBuilder();
        // inArg records that an argument has started, so an empty quoted pair still yields an
        // argument; inQuotes makes spaces and tabs ordinary characters.
        boolean inArg = false;
        boolean inQuotes = false;
        int i = 0;

        while( i < line.length() ) {
            char c = line.charAt( i );

            // An unquoted space or tab ends the current argument; runs of them yield no empty
            // arguments, e.g. "-r150  -dQUIET" gives two items.
            if( ( c == ' ' || c == '\t' ) && !inQuotes ) {
                if( inArg ) {
                    result.add( arg.toString() );
                    arg.setLength( 0 );
                    inArg = false;
                }
                i++;
            } else if( c == '\\' ) {
                // A run of backslashes is counted first, because its meaning depends on whether a
                // double quote follows it.
                int backslashes = 0;
                while( i < line.length() && line.charAt( i ) == '\\' ) {
                    backslashes++;
                    i++;
                }
                // Before a quote, 2n backslashes give n and leave the quote to the next pass,
                // which toggles quoting; 2n+1 give n plus a literal quote, e.g. a\\"b gives a\ and
                // starts a quoted part, while a\"b gives a"b.
                if( i < line.length() && line.charAt( i ) == '"' ) {
                    for( int n = 0; n < backslashes / 2; n++ ) {
                        arg.append( '\\' );
                    }
                    if( backslashes % 2 == 1 ) {
                        arg.append( '"' );
                        i++;
                    }
                } else {
                    // Backslashes not followed by a quote are copied as they are, so C:\gs\bin
                    // keeps every separator.
                    for( int n = 0; n < backslashes; n++ ) {
                        arg.append( '\\' );
                    }
                }
                inArg = true;
            } else if( c == '"' ) {
                // A quote is dropped and toggles quoting, e.g. -sOutputFile="a b.bmp" gives
                // -sOutputFile=a b.bmp as one argument.
                inQuotes = !inQuotes;
                inArg = true;
                i++;
            } else {
                arg.append( c );
                inArg = true;
                i++;
            }
        }

        // The last argument is added even when its quote was never closed, in which case it runs
        // to the end of the line.
        if( inArg ) {
            result.add( arg.toString() );
        }

        return result;
    }

    /**
     * Set the rendering text for the user.
     * 
     * @param percent The done percents
     */
    private void setRenderingText( int percent )
    {
        // mainFrame is set only by the grid finalizer; while it is null nothing is shown.
        if( mainFrame != null ) {
            final String text = "<b>&nbsp;Please wait, while rendering grid-layout image...</b> " +
                                percent + "% done.";
            
            try {
                // invokeAndWait runs the label update on the Swing event thread and blocks until
                // it has run; it throws an Error when called on the event thread itself, so these
                // calls must come from another thread.
                SwingUtilities.invokeAndWait( new Runnable() {
                    public void run()
                    {
                        mainFrame.setProcessingFileName( "<html>" + text + "</html>" );
                    }
                } );
            } catch ( InterruptedException ex ) {
                // ignore
            } catch ( InvocationTargetException ex ) {
                // ignore
            }
        }
    }

    /**
     * Builds the output path for one page. Without subfolders the name is the PDF file name minus
     * its last four characters plus "-Page-" and the padded index, e.g. report.pdf, page 7 of 150
     * with extension png gives report-Page-007.png, in the base folder or next to the PDF when the
     * base folder is empty. With subfolders a folder report.pdf.pages is created and the page
     * becomes 007.png inside it.
     */
    private String getOutputImageName( OutputProfileDatas outputProfileDatas, String screenName,
            int pagesNum, int page )
    {
        String name = "";
        String fileSep = System.getProperty( "file.separator" );
        
        File f = new File( screenName );
        
        String fileExtension = outputProfileDatas.getFormatExtension();

        // The extension comes from the profile, not from the PDF name, so both branches end with
        // the format's extension.
        if( !outputProfileDatas.getAutoCreateSubfolders() ) {
            // add the image name to the common path

            if( !outputProfileDatas.getOutputBaseFolderPath().equals( "" ) ) {
                name = outputProfileDatas.getOutputBaseFolderPath();
                name += fileSep;
                // Cutting four characters expects a three-letter extension with its dot, as in
                // ".pdf"; a shorter name would throw here.
                name += f.getName().substring( 0, f.getName().length() - 4 );
                name += "-Page-";
                name += getPageIndex( pagesNum, page );
                name += "." + fileExtension;
            } else {
                // With no base folder the full path of screenName is kept, so the image is written
                // beside the source PDF.
                name += f.getPath().substring( 0, f.getPath().length() - 4 ) + "-Page-" +
                        getPageIndex( pagesNum, page ) + "." +
                        fileExtension;
            }
        } else {
            // add the auto-created subfolder
            
            if( !outputProfileDatas.getOutputBaseFolderPath().equals( "" ) ) {
                // The subfolder is named after the full PDF file name, extension included, e.g.
                // report.pdf.pages.
                name = outputProfileDatas.getOutputBaseFolderPath();
                name += fileSep;
                name += f.getName();
                name += ".pages";

                File folder = new File( name );
                // mkdirs creates the folder and any missing parents, and has no effect when they
                // already exist.
                folder.mkdirs();

                name += fileSep;
                name += getPageIndex( pagesNum, page );
                name += "." + fileExtension;
            } else {
                // Without a base folder the subfolder is created beside the source PDF.
                name += f.getPath();
                name += ".pages";

                File folder = new File( name );
                folder.mkdirs();

                name += fileSep;
                name += getPageIndex( pagesNum, page );
                name += "." + fileExtension;
            }
        }
        
        return name;
    }

    /**
     * Zero-pads page to the digit count of pagesNum for counts up to 9999: with 9 pages page 7
     * gives "7", with 45 pages "07", with 150 pages "007", with 2000 pages "0007"; from 10000
     * pages on no padding is added. page is used as given, with no shift.
     */
    private String getPageIndex( int pagesNum, int page )
    {
        String name = "";

        // The thresholds compare pagesNum, while the padding checks compare page, so the widest
        // page number decides the width for all pages.
        if( pagesNum < 10 ) {
            name += page;
        } else if( pagesNum < 100 ) {
            if( page < 10 ) {
                name += "0" + page;
            } else {
                name += page;
            }
        } else if( pagesNum < 1000 ) {
            if( page < 10 ) {
                name += "00" + page;
            } else if( page < 100 ) {
                name += "0" + page;
            } else {
                name += page;
            }
        } else if( pagesNum < 10000 ) {
            if( page < 10 ) {
                name += "000" + page;
            } else if( page < 100 ) {
                name += "00" + page;
            } else if( page < 1000 ) {
                name += "0" + page;
            } else {
                name += page;
            }
        } else {
            name += page;
        }

        return name;
    }
    
    /**
     * Returns null outside the trial version. Otherwise writes the watermark image held by
     * CALSALINToImageView as a PNG under a generated temp name and, for any density other than 72,
     * resizes it by density/72 into a second temp PNG and deletes the first. A failed PNG write
     * returns null; the caller deletes the file it gets back.
     */
    private String getTrialBannerRandomPath( int finalDensity )
    {
        String retValue = null;
        
        if( CALSALINToImageView.getTrialVersion() ) {
            // The AWT image is copied into an ARGB buffer because ImageIO writes RenderedImage
            // objects and the alpha channel has to survive.
            BufferedImage trialImage = toBufferedImage( CALSALINToImageView.getCryptedWatermarkImage() );

            TextGenerator cryptText = new TextGenerator();
            String temporaryTrialBannerFilePath = CALSALINToImageView.getTempPath() + System.getProperty( "file.separator" );
            temporaryTrialBannerFilePath += cryptText.generateKey() + ".png";
            File f = new File( temporaryTrialBannerFilePath );

            try {
                // retValue is set only after the write succeeds, so an IOException leaves it null
                // and the caller adds no banner.
                ImageIO.write( trialImage, "PNG", f );
                retValue = temporaryTrialBannerFilePath;
                
                // resize for different density if is needed
                
                if( finalDensity != 72 ) {
                    // The banner is drawn at 72 dpi, so its scale factor is density/72.
                    cryptText = new TextGenerator();
                    String upDownScaleTrialBannerFilePath = CALSALINToImageView.getTempPath() + System.getProperty( "file.separator" );
                    upDownScaleTrialBannerFilePath += cryptText.generateKey() + ".png";
                    
                    ArrayList<String> arguments = new ArrayList<String>();

                    arguments.add( "\"" + CALSALINToImageView.getImageMagickPath() + "\"" );

                    arguments.add( "-define" );
                    arguments.add( "registry:temporary-path=\"" + CALSALINToImageView.getTempPath() + "\"" );
                    arguments.add( "-units" );
                    arguments.add( "PixelsPerInch" );

                    arguments.add( "-colorspace" );
                    arguments.add( "rgb" );
                    
                    arguments.add( "-resize" );
                    // Float.toString gives the percentage with a decimal point, e.g. 144 dpi gives
                    // "200.0%" and 36 dpi "50.0%".
                    arguments.add( Float.toString( ( ( ( float ) finalDensity ) / 72 ) * 100 ) + "%" );
                    
                    arguments.add( "\"" + temporaryTrialBannerFilePath + "\"" );
                    arguments.add( "\"" + upDownScaleTrialBannerFilePath + "\"" );
                    
                    String[] commandArgs = new String[ arguments.size() ];
                    arguments.toArray( commandArgs );

                    // The resized path is returned whatever this command's exit value is; the
                    // 72-dpi original is deleted right after.
                    ExecuteCommand( commandArgs );
                    
                    // delete old file
                    
                    f.delete();
                    
                    // return the new one
                    
                    retValue = upDownScaleTrialBannerFilePath;
                }
                
            } catch ( IOException ex ) {
                // ignore
            }
        }
        
        // Returns the path of the banner to draw, or null.
        return retValue;
    }
    
    /**
     * Draws the AWT image into a new ARGB buffer of the same size. getWidth(null) returns -1 for
     * an image that is not fully loaded, and BufferedImage then throws IllegalArgumentException,
     * so the image must be loaded first.
     */
    private BufferedImage toBufferedImage( Image image )
    {    
        BufferedImage bufferedImage =
            new BufferedImage( image.getWidth( null ),
                               image.getHeight( null ),
                               BufferedImage.TYPE_INT_ARGB );
        
        Graphics2D g = bufferedImage.createGraphics();
        // A null transform and a null observer draw the image at the origin unscaled.
        g.drawImage( image, null, null );

        return bufferedImage;
    }
    
    /**
     * Parses an "r,g,b" string with optional spaces into a Color. A null value returns null; a
     * value without exactly three parts, with a non-number or with a channel outside 0 to 255
     * gives white, e.g. "10, 20, 300" and "10,20" both become 255,255,255, while " 10, 20 , 30"
     * becomes 10,20,30.
     */
    private Color getColorValueAsColor( String value )
    {
        int rColor = 255;
        int gColor = 255;
        int bColor = 255;

        // Starting from 255 and resetting on error means any failure gives white, not a partly
        // parsed colour.
        if( value != null ) {
            String[] rgbValues = value.split( "," );

            Boolean error = false;

            // split drops trailing empty parts, so "1,2," has two parts and counts as an error.
            if( rgbValues.length != 3 ) {
                error = true;
            } else {
                try {
                    rColor = Integer.valueOf( rgbValues[0].trim() ).intValue();
                    gColor = Integer.valueOf( rgbValues[1].trim() ).intValue();
                    bColor = Integer.valueOf( rgbValues[2].trim() ).intValue();
                } catch ( NumberFormatException numEx ) {
                    error = true;
                }

                if( !error ) {
                    if( ( rColor < 0 ) || ( rColor > 255 ) ) {
                        error = true;
                    }

                    if( ( gColor < 0 ) || ( gColor > 255 ) ) {
                        error = true;
                    }

                    if( ( bColor < 0 ) || ( bColor > 255 ) ) {
                        error = true;
                    }
                }
            }

            // One failing channel resets all three, so the result is either the full parsed colour
            // or white.
            if( error ) {
                rColor = 255;
                gColor = 255;
                bColor = 255;
            }

            return new Color( rColor, gColor, bColor );
        }
        
        // Only reached for a null value; callers that pass the result to the channel getters need
        // a non-null colour.
        return null;
    }
    
    /**
     * The three channel accessors feed the hex colour strings; color must not be null.
     */
    private int getRedColorValue( Color color )
    {
        return color.getRed();
    }
        
    private int getGreenColorValue( Color color )
    {
        return color.getGreen();
    }
    
    private int getBlueColorValue( Color color )
    {
        return color.getBlue();
    }
    
    /**
     * Adds the watermark draw commands to the ImageMagick arguments.
     *
     * @param outputProfileDatas the profile datas as the output parameters
     * @param sourcePDF the source PDF
     * @param pagesNum The total pages number
     * @param currentPage The actual transformed page
     * @param args the arguments list for image magick execution
     * @return the filled ArrayList with all attribute for image magick
     */
    private ArrayList<String> addWatermark( OutputProfileDatas outputProfileDatas,
            String sourcePDF, int pagesNum, int currentPage, ArrayList<String> args )
    {
        // read all watermarks
        
        int watermarkNum = outputProfileDatas.getWatermarkProfile().getObjectList().size();

        // Watermarks are processed in profile order, so later ones are drawn on top of earlier
        // ones.
        if( watermarkNum > 0 ) {
            for( int i = 0; i < watermarkNum; i++ ) {
                WatermarkObjectProperties watermarkObjectProperties =
                    ( WatermarkObjectProperties ) outputProfileDatas.getWatermarkProfile().getObjectList().get( i );

                // A watermark is drawn only when visible and with opacity above 0; invisible ones
                // add nothing and get no temp image.
                if( watermarkObjectProperties.getObjectVisible() &&
                        ( watermarkObjectProperties.getObjectOpacity() > 0 ) ) {

                    // check the watermark image before making the temporary image
                    // only image watermarks need a readable source file

                    boolean makeImage = true;

                    // Only an image-type watermark needs its source file; when that file is
                    // missing or unreadable the watermark is skipped for this page. Other types
                    // are always built.
                    if( watermarkObjectProperties.getObjectType().toLowerCase().equals( "image" ) ) {
                        File test = new File( watermarkObjectProperties.getObjectImagePath() );

                        if( !test.exists() || !test.canRead() ) {
                            makeImage = false;
                        }
                    }
                    
                    // The temp image lives in the application temp folder under the name the
                    // watermark properties give it.
                    if( makeImage ) {
                        File watermark = new File( CALSALINToImageView.getTempPath() + System.getProperty( "file.separator" ) +
                                                watermarkObjectProperties.getObjectTempImagePath() );

                        // create the temporary watermark image if it does not exist yet
                        
                        if( !watermark.exists() ) {
                            // The temp image is made by constructing MakeWatermarkImage only when
                            // the file is missing, so static watermarks kept from an earlier page
                            // are reused; the per-page methods delete the non-static ones after
                            // each page.
                            new MakeWatermarkImage( sourcePDF, outputProfileDatas,
                                    watermarkObjectProperties, pagesNum, currentPage );
                        }

                        // add draw image command
                        
                        args.add( "-draw" );
                        // The opening quote here and the closing one on the path item make
                        // windowsCommandLine join the draw items into one argument, e.g. gravity
                        // southeast image srcover 20,20 0,0 'path'.
                        args.add( "\"gravity" );
                        args.add( watermarkObjectProperties.getObjectAlign() );
                        args.add( "image" );
                        args.add( "srcover" );

                        // if is watermark on margin, add this values to the vector output

                        // set the margins rules

                        int xOffset = 0;
                        int yOffset = 0;

                        WatermarkProfile watermarkProfile = outputProfileDatas.getWatermarkProfile();

                        // With margins on, the profile margin of the watermark's side is added:
                        // north edges use the top margin, south the bottom, west the left and east
                        // the right. Under gravity, ImageMagick measures an east offset from the
                        // right edge and a south offset from the bottom, so a positive value moves
                        // the mark inward. "center" and unknown names get no margin.
                        if( watermarkProfile.getUseMargins() ) {
                            if( watermarkObjectProperties.getObjectAlign().toLowerCase().equals( "northwest" ) ) {
                                xOffset = watermarkProfile.getLeftMargin();
                                yOffset = watermarkProfile.getTopMargin();
                            } else if( watermarkObjectProperties.getObjectAlign().toLowerCase().equals( "north" ) ) {
                                yOffset = watermarkProfile.getTopMargin();
                            } else if( watermarkObjectProperties.getObjectAlign().toLowerCase().equals( "northeast" ) ) {
                                xOffset = watermarkProfile.getRightMargin();
                                yOffset = watermarkProfile.getTopMargin();
                            } else if( watermarkObjectProperties.getObjectAlign().toLowerCase().equals( "west" ) ) {
                                xOffset = watermarkProfile.getLeftMargin();
                            } else if( watermarkObjectProperties.getObjectAlign().toLowerCase().equals( "east" ) ) {
                                xOffset = watermarkProfile.getRightMargin();
                            } else if( watermarkObjectProperties.getObjectAlign().toLowerCase().equals( "southwest" ) ) {
                                xOffset = watermarkProfile.getLeftMargin();
                                yOffset = watermarkProfile.getBottomMargin();
                            } else if( watermarkObjectProperties.getObjectAlign().toLowerCase().equals( "south" ) ) {
                                yOffset = watermarkProfile.getBottomMargin();
                            } else if( watermarkObjectProperties.getObjectAlign().toLowerCase().equals( "southeast" ) ) {
                                xOffset = watermarkProfile.getRightMargin();
                                yOffset = watermarkProfile.getBottomMargin();
                            }
                        }
                        
                        // compute real output density
                        
                        int realOutputDensity = outputProfileDatas.getDensity();

                        // As in the per-page methods, Flash, DHTML and GIF89a output is 72 dpi, so
                        // their offsets stay unscaled.
                        if( ( outputProfileDatas.getSpecialKind().equals( "Flash" ) ) ||
                            ( outputProfileDatas.getSpecialKind().equals( "DHTML" ) ) ||
                            ( outputProfileDatas.getSpecialKind().equals( "GIF89a" ) ) ) {
                            realOutputDensity = 72;
                        }
                        
                        // set additional watermark offset

                        xOffset += watermarkObjectProperties.getObjectRelativeXPos();
                        // The watermark's own relative position is added to the margin before
                        // scaling, e.g. left margin 10 plus relative x 5 gives 15 at 72 dpi and 31
                        // at 150 dpi.
                        yOffset += watermarkObjectProperties.getObjectRelativeYPos();

                        // normalize offset

                        xOffset = ( int ) ( xOffset * ( ( float ) realOutputDensity ) / 72 );
                        // Offsets are in 72-dpi units. They are multiplied by density/72 and the
                        // result truncated: at 150 dpi 10 becomes 20, at 100 dpi 13, at 36 dpi 5.
                        yOffset = ( int ) ( yOffset * ( ( float ) realOutputDensity ) / 72 );

                        // add offset

                        args.add( Integer.toString( xOffset ) +
                                    "," + Integer.toString( yOffset ) );

                        // watermark image ends

                        args.add( "0,0" );

                        // Size 0,0 draws the watermark at its own pixel size; the closing quote
                        // ends the argument opened at gravity.
                        args.add( "'" + watermark.toString() + "'\"" );

                    }
                }
            }
        }
        
        // The same list object is returned with the draw arguments appended, so callers may use
        // either the argument or the return value.
        return args;
    }

}
