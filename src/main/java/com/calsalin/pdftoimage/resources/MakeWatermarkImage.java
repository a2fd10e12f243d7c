/*
 * Renders one watermark object into a temporary image by building ImageMagick command lines and
 * running them as external processes. The constructor stores the conversion inputs and renders at
 * once. Text objects go through DoIMCommandGenerateTextImage and every other type through
 * DoIMCommandGenerateImageImage. The text path writes the parsed text to a UTF-8 file that the
 * label:@ argument reads back. When a background colour is set, it renders in two passes through
 * an intermediate PNG. Both paths scale for output density, lower alpha by the object's opacity,
 * delete any earlier result and write to the object's temp image path under the application's temp
 * folder.
 */
package com.calsalin.pdftoimage.resources;

import com.calsalin.pdftoimage.CALSALINToImageView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class MakeWatermarkImage {
	private String sourcePDF;
	private OutputProfileDatas outputProfileDatas;
	private WatermarkObjectProperties watermarkObjectProperties;
	private int pagesNum;
	private int currentPage;
	

	public MakeWatermarkImage(String sourcePDF,
			OutputProfileDatas outputProfileDatas,
			WatermarkObjectProperties watermarkObjectProperties, int pagesNum, int currentPage) {
		super();
		this.sourcePDF = sourcePDF;
		this.outputProfileDatas = outputProfileDatas;
		this.watermarkObjectProperties = watermarkObjectProperties;
		this.pagesNum = pagesNum;
		this.currentPage = currentPage;
		// The object type is compared case-insensitively. Only "text" selects the text path, so
		// any other value is rendered as an image file.
		if(watermarkObjectProperties.getObjectType().toLowerCase().equals("text"))
			DoIMCommandGenerateTextImage();
		else
			DoIMCommandGenerateImageImage();
	}
	
	
	public void DoIMCommandGenerateTextImage() {
		File textFile = new File(CALSALINToImageView.getTempPath() +  System.getProperty("file.separator") + watermarkObjectProperties.getObjectTextFilePath());
		ParseText parseText = new ParseText(watermarkObjectProperties, currentPage, pagesNum, sourcePDF);
		
		String pText = parseText.GetText();
		
		// Empty text writes no file. An IOException while writing is ignored, and rendering
		// continues either way.
		if(pText.length() > 0) {		// 텍스트 길이가 0일 경우 텍스트 파일을 생성하지 않는다.
			try {
		        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(textFile), Charset.forName("UTF-8")));
		        out.write(parseText.GetText());
		        out.flush();
		        out.close();
		    }
		    catch (IOException ex) {
		        // do nothing
		    }
		}
		
		// Density is in pixels per inch. The three special output kinds are forced to 72, which
		// makes every density/72 factor below equal 1.
		int realOutputDensity = outputProfileDatas.getDensity();
		// 만약 출력 결과물이 Flash나 DHTML GIF89a일 경우에는 Watermark를 72 density로 만들어 줍니다.
		if(outputProfileDatas.getSpecialKind().equals("Flash") || outputProfileDatas.getSpecialKind().equals("DHTML") || outputProfileDatas.getSpecialKind().equals("GIF89a")) 
			realOutputDensity = 72;
		
		// Stays null unless the background-colour branch creates an intermediate PNG. The cleanup
		// at the end deletes it only when it is set.
		String temp = null;

		ArrayList<String> arguments = new ArrayList<String>();
		// The executable and every path are wrapped in literal quotes so that a path containing
		// spaces stays one argument once the list becomes a single command line.
		arguments.add("\"" + CALSALINToImageView.getImageMagickPath() + "\"");
		
		arguments.add("-define");
		arguments.add("registry:temporary-path=\""+CALSALINToImageView.getTempPath()+"\"");
		
		arguments.add("-units");
		arguments.add("PixelsPerInch");

		arguments.add("-density");
		arguments.add(Integer.toString(realOutputDensity));
				
		arguments.add("-colorspace");
		arguments.add("rgb");

		// Background 색 지정 여부에 따라 다른 방식으로 이미지 생성
		if(watermarkObjectProperties.getObjectBackgroundColor().equals("")) {		// transparent가 default
			// An empty background colour string selects a single-pass render straight onto a
			// transparent canvas.
			arguments.add("-background");
			arguments.add("transparent");
			
					
			arguments.add("-bordercolor");
			arguments.add("transparent");
	
			arguments.add("-font");
			// Spaces in the font name become hyphens, e.g. "Times New Roman" becomes
			// "Times-New-Roman".
			arguments.add(watermarkObjectProperties.getObjectFontName().replaceAll(" ", "-"));
			
			arguments.add("-pointsize");
			arguments.add(Integer.toString(watermarkObjectProperties.getObjectFontSize()));
			
			arguments.add("-fill");
			// Spaces are stripped from the colour, e.g. "255, 0, 0" gives rgb(255,0,0).
			arguments.add("rgb("+watermarkObjectProperties.getObjectColor().replaceAll(" ", "")+")");
			
			arguments.add("-gravity");
			String gravity = watermarkObjectProperties.getObjectMultiLineAlign();

			// Multi-line alignment maps left to west and right to east, compared
			// case-insensitively. Any other value becomes center.
			if(gravity.toLowerCase().equals("left"))
				arguments.add("west");
			else if(gravity.toLowerCase().equals("right"))
				arguments.add("east");
			else
				arguments.add("center");
			
			arguments.add("-interline-spacing");
			arguments.add(Integer.toString(watermarkObjectProperties.getObjectInterLineSpacing()));
			
			arguments.add("-interword-spacing");
			arguments.add(Integer.toString(watermarkObjectProperties.getObjectInterWordSpacing()));

			// The @ prefix makes label: read its text from the file written above instead of
			// rendering the path itself.
			arguments.add("label:@\""+CALSALINToImageView.getTempPath()+System.getProperty("file.separator") + watermarkObjectProperties.getObjectTextFilePath()+"\""); // text
	
			arguments.add("-background");
			arguments.add("transparent");
	
			arguments.add("-rotate");
			arguments.add(Integer.toString(watermarkObjectProperties.getObjectRotate()));
			
			// -trim cuts the empty margin left around the rotated text, and +repage clears the
			// canvas offset so the result starts at 0,0.
			arguments.add("-trim");
			arguments.add("+repage");
		}
		else {								// Background 색 지정일 경우
			// With a background colour, this first command only builds a white rounded plate the
			// size of the bordered text. The real colours are applied by the second command, which
			// loads this plate.
			arguments.add("-background");
			arguments.add("white");
			
					
			arguments.add("-bordercolor");
			arguments.add("white");
	
			arguments.add("-font");
			arguments.add(watermarkObjectProperties.getObjectFontName().replaceAll(" ", "-"));
			
			arguments.add("-pointsize");
			arguments.add(Integer.toString(watermarkObjectProperties.getObjectFontSize()));
			
			arguments.add("-gravity");
			arguments.add("center");
			
			arguments.add("-interline-spacing");
			arguments.add(Integer.toString(watermarkObjectProperties.getObjectInterLineSpacing()));
			
			arguments.add("-interword-spacing");
			arguments.add(Integer.toString(watermarkObjectProperties.getObjectInterWordSpacing()));

			arguments.add("label:@\""+CALSALINToImageView.getTempPath()+System.getProperty("file.separator") + watermarkObjectProperties.getObjectTextFilePath()+"\""); // text
	
			arguments.add("-trim");
			arguments.add("+repage");
			
			
			// Fill out and border ...
			int border = (int)(watermarkObjectProperties.getObjectBorderWidth()*((float)realOutputDensity / 72));			

			// Border width is given at 72 dpi and scaled to the output. For example, width 5 at
			// density 144 gives (int)(5 * 2.0) = 10 pixels. The cast truncates, so width 1 at
			// density 100 gives 1.
			arguments.add("-border");
			arguments.add(Integer.toString(border));

			// Colorizing to 100% white turns the whole box, text and border alike, into a solid
			// white plate whose outline the mask then cuts.
			arguments.add("-fill");
			arguments.add("white");
			
			arguments.add("-colorize");
			arguments.add("100%");
			
			// The parenthesised group builds a rounded-corner mask from the image's alpha. One
			// corner of radius border is drawn black outside a white circle. It is then flipped
			// and flopped and multiplied in, so all four corners are cut.
			arguments.add("(");
			arguments.add("+clone");
			arguments.add("-alpha");
			arguments.add("extract");
			arguments.add("-draw");
			// The draw primitive is split over several arguments with a quote at each end. It
			// forms one -draw argument because ExecuteController.windowsCommandLine joins the list and
			// re-parses it as Windows does.
			arguments.add("\"fill");
			arguments.add("black");
			arguments.add("polygon");
			arguments.add("0,0");
			arguments.add("0," + border);
			arguments.add(border + ",0");
			arguments.add("fill");
			arguments.add("white");
			arguments.add("circle");
			arguments.add(border + "," + border);
			arguments.add(border + ",0\"");
			arguments.add("(");
			arguments.add("+clone");
			arguments.add("-flip");
			arguments.add(")");
			arguments.add("-compose");
			arguments.add("multiply");
			arguments.add("-composite");
			arguments.add("(");
			arguments.add("+clone");
			arguments.add("-flop" );
			arguments.add(")");
			arguments.add("-compose");
			arguments.add("multiply");
			arguments.add("-composite");
			arguments.add(")");
			// With alpha switched off, copyopacity uses the mask's grey levels as the plate's
			// opacity, so the black corners become transparent.
			arguments.add("-alpha");
			arguments.add("off");
			arguments.add("-compose");
			arguments.add("copyopacity");
			arguments.add("-composite");

			temp = CALSALINToImageView.getTempPath() + System.getProperty("file.separator");
			TextGenerator cryptText = new TextGenerator();
			// The intermediate PNG is named by TextGenerator.generateKey under the temp folder,
			// and it is deleted once the final command has run.
			temp = temp + cryptText.generateKey() +".png";			// 그림파일이 생성되는 위치 지정

			arguments.add("\""+temp+"\"");		// temp 파일 이름으로 이미지 생성(png 로 생성)
			
			String[] commandStringArray = new String[arguments.size()];
			arguments.toArray(commandStringArray);
			
			// ExecuteCommandLine waits for the process to exit, so the plate exists on disk before
			// the second command opens it as its input.
			ExecuteCommandLine(commandStringArray, null);
			
			
			
			//Font Settings......>
			arguments = new ArrayList<String>();
			// The second command repeats the common settings and loads the plate, so every colour
			// step below acts on it.
			arguments.add("\"" + CALSALINToImageView.getImageMagickPath() + "\"");
			
			arguments.add("-define");
			arguments.add("registry:temporary-path=\""+CALSALINToImageView.getTempPath()+"\"");
			
			arguments.add("-units");
			arguments.add("PixelsPerInch");
	
			arguments.add("-density");
			arguments.add(Integer.toString(realOutputDensity));
			
			// temp 파일 이름 넣는 부분
			arguments.add("\""+temp+"\"");
				
			
			// This test is on the text colour, not the background colour. A set text colour tints
			// the plate with the background colour and draws the text in the text colour. An empty
			// one takes the else branch.
			if (!watermarkObjectProperties.getObjectColor().equals("")) {
				
				arguments.add("-fill");
				arguments.add("rgb("+watermarkObjectProperties.getObjectBackgroundColor().replaceAll(" ", "")+")");
				
				arguments.add("-colorize");
				arguments.add("100%");
		
				arguments.add("-font");
				arguments.add(watermarkObjectProperties.getObjectFontName().replaceAll(" ", "-"));
				
				arguments.add("-pointsize");
				arguments.add(Integer.toString(watermarkObjectProperties.getObjectFontSize()));
	
				arguments.add("-background");
				arguments.add("transparent");

				arguments.add("-alpha");
				arguments.add("background");
				
			
				
				arguments.add("-fill");
				arguments.add("rgb("+watermarkObjectProperties.getObjectColor().replaceAll(" ", "")+")");
				
				String gravity = watermarkObjectProperties.getObjectMultiLineAlign();	
				
				arguments.add("-gravity");
				gravity = watermarkObjectProperties.getObjectMultiLineAlign();	
				if(gravity.toLowerCase().equals("left"))
					arguments.add("west");
				else if(gravity.toLowerCase().equals("right"))
					arguments.add("east");
				else
					arguments.add("center");
				
				arguments.add("-interline-spacing");
				arguments.add(Integer.toString(watermarkObjectProperties.getObjectInterLineSpacing()));
				
				arguments.add("-interword-spacing");
				arguments.add(Integer.toString(watermarkObjectProperties.getObjectInterWordSpacing()));
				
				
				arguments.add("label:@\""+CALSALINToImageView.getTempPath()+System.getProperty("file.separator") + watermarkObjectProperties.getObjectTextFilePath()+"\""); // text
		
				
				// This second gravity governs only -composite, which lays the label centred on the
				// plate. The earlier gravity aligned the lines inside the label.
				arguments.add("-gravity");
				arguments.add("center");
		
				
				arguments.add("-composite");
				
				arguments.add("-background");
				arguments.add("transparent");
				
				
				arguments.add("-rotate");
				arguments.add(Integer.toString(watermarkObjectProperties.getObjectRotate()));
				
				arguments.add("-trim");
				arguments.add("+repage");
				
				}
			 else {				// Backgound 색 지정, Text 색 지정이 없을 경우
				// With no text colour, the label is composited in the default fill. -alpha shape
				// then turns the result into an alpha shape, and the closing colorize paints it in
				// the background colour.
				arguments.add("-alpha");
				arguments.add("background");
				
				arguments.add("-font");
				arguments.add(watermarkObjectProperties.getObjectFontName().replaceAll(" ", "-"));
				
				arguments.add("-pointsize");
				arguments.add(Integer.toString(watermarkObjectProperties.getObjectFontSize()));
				
				String gravity = watermarkObjectProperties.getObjectMultiLineAlign();	
				
				arguments.add("-gravity");
				gravity = watermarkObjectProperties.getObjectMultiLineAlign();	
				if(gravity.toLowerCase().equals("left"))
					arguments.add("west");
				else if(gravity.toLowerCase().equals("right"))
					arguments.add("east");
				else
					arguments.add("center");
				
				arguments.add("-interline-spacing");
				arguments.add(Integer.toString(watermarkObjectProperties.getObjectInterLineSpacing()));
				
				arguments.add("-interword-spacing");
				arguments.add(Integer.toString(watermarkObjectProperties.getObjectInterWordSpacing()));
				
				
				arguments.add("label:@\""+CALSALINToImageView.getTempPath()+System.getProperty("file.separator") + watermarkObjectProperties.getObjectTextFilePath()+"\""); // text
		
				
				arguments.add("-gravity");
				arguments.add("center");
		
				
				arguments.add("-composite");
				
				arguments.add("-alpha");
				arguments.add("shape");
				
				arguments.add("-background");
				arguments.add("transparent");
				
				arguments.add("-rotate");
				arguments.add(Integer.toString(watermarkObjectProperties.getObjectRotate()));
				
				arguments.add("-fill");
				arguments.add("rgb("+watermarkObjectProperties.getObjectBackgroundColor().replaceAll(" ", "")+")");
				
				arguments.add("-colorize");
				arguments.add("100%");
				
				arguments.add("-trim");
				arguments.add("+repage");
				
			}	
		}

		// 최종 이미지의 불투명도 설정 지정
		arguments.add("-channel");
		// Both text branches end here, and only the alpha channel is lowered by the opacity
		// setting.
		arguments.add("alpha");			// alpha channel 선택
		
		arguments.add("-evaluate");
		arguments.add("subtract");
		// Opacity is a percentage, and 65535 - 655.35 * opacity is subtracted from alpha. For
		// example, 100 subtracts 0, while 40 subtracts about 39321, leaving a fully opaque pixel
		// at about 26214, which is 40% of 65535.
		arguments.add(Float.toString(65535 - (float)655.35 * watermarkObjectProperties.getObjectOpacity()));	// 투명도 설정

		
		arguments.add("\"" + CALSALINToImageView.getTempPath() + System.getProperty("file.separator") + watermarkObjectProperties.getObjectTempImagePath() + "\"" );	// TEMP_IMAGE (최종 결과물로 보여지는 이미지)의 이름을 지정

		File file = new File(CALSALINToImageView.getTempPath() +  System.getProperty("file.separator") + watermarkObjectProperties.getObjectTempImagePath());	
		// Any earlier image at the output path is removed first, so a file found there afterwards
		// comes from this command.
		file.delete();	// 이전에 같은 이름의 파일이 있을 경우 삭제작업 한다.

		String[] commandStringArray = new String[arguments.size()];
		arguments.toArray(commandStringArray);
	
		
		ExecuteCommandLine(commandStringArray, null);

		// 불필요한 파일들을 삭제한다.
		file = new File(CALSALINToImageView.getTempPath() + System.getProperty("file.separator") + watermarkObjectProperties.getObjectTextFilePath());
		file.delete();
		// Only the background-colour branch sets temp, so the transparent path has no intermediate
		// PNG to delete.
		if(temp != null) {					// background 색 지정이 되었을 경우
			file = new File(temp);
			file.delete();
		}
		textFile.delete();
	}

	/**
	 * 이미지쪽 인자 부분
	 */
	public void DoIMCommandGenerateImageImage() {
		// Image objects need one command, and density scaling goes into -resize instead of
		// -density.
		int realOutputDensity = outputProfileDatas.getDensity();
		// 만약 출력 결과물이 Flash나 DHTML GIF89a일 경우에는 Watermark를 72 density로 만들어 줍니다.
		if(outputProfileDatas.getSpecialKind().equals("Flash") || outputProfileDatas.getSpecialKind().equals("DHTML") || outputProfileDatas.getSpecialKind().equals("GIF89a")) 
			realOutputDensity = 72;

		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add("\"" + CALSALINToImageView.getImageMagickPath() + "\"");
		
		arguments.add("-define");
		arguments.add("registry:temporary-path=\""+CALSALINToImageView.getTempPath()+"\"");
		
		arguments.add("-units");
		arguments.add("PixelsPerInch");
		
		arguments.add("-resize");
		// The resize percentage is density/72 times the image scale. For example, density 144 and
		// scale 50 give 2.0 * 50 = 100.0%.
		arguments.add(Float.toString(((float)realOutputDensity / 72) * watermarkObjectProperties.getObjectImageScale()) + "%");

		arguments.add("-colorspace");
		arguments.add("rgb");
			
		arguments.add("-background");
		arguments.add("transparent");
		
		arguments.add("-rotate");
		arguments.add(Integer.toString(watermarkObjectProperties.getObjectRotate()));
	
		arguments.add("-channel");
		arguments.add("alpha");
		
		arguments.add("-evaluate");
		arguments.add("subtract");
		arguments.add(Float.toString(65535 - (float)655.35 * watermarkObjectProperties.getObjectOpacity()));
		
		// The source image path is used as stored, not joined to the temp folder as the output
		// path is.
		arguments.add("\"" + watermarkObjectProperties.getObjectImagePath() + "\"");
		arguments.add("\"" + CALSALINToImageView.getTempPath() + System.getProperty("file.separator") + watermarkObjectProperties.getObjectTempImagePath() + "\"" );

		File file = new File(CALSALINToImageView.getTempPath() +  System.getProperty("file.separator") + watermarkObjectProperties.getObjectTempImagePath());	
		file.delete();
		
		String[] commandStringArray = new String[arguments.size()];
		arguments.toArray(commandStringArray);
	
		ExecuteCommandLine(commandStringArray, null);
	}
	
	

	/**
	 * Runs the command and waits for it to finish. Returns the exit code, or -1 when the process
	 * could not start or the wait was interrupted.
	 */
	private int ExecuteCommandLine(String[] args, String outputInfoFileName) {
		int retValue = -1;
		
		try {
			ProcessBuilder pb = new ProcessBuilder(ExecuteController.windowsCommandLine(args));
		
			
			Process p = pb.start();
			// Standard output goes to a handler that also receives outputInfoFileName, which every
			// call in this class passes as null. Standard error gets its own handler with no file.
			ProcessHandler input = new ProcessHandler(p.getInputStream(), "INPUT", false,
											outputInfoFileName, true);
			
			ProcessHandler error = new ProcessHandler(p.getErrorStream(), "ERROR", false,
											null, false);
			
			
			// Both handlers are started before waitFor, which blocks this thread until the process
			// exits.
			input.start();
			error.start();
			
			retValue = p.waitFor();

			// exitValue returns the same code that waitFor already gave.
			retValue = p.exitValue();

		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
		
		
		return retValue;
	}
}
