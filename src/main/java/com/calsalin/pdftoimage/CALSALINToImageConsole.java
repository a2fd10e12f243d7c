package com.calsalin.pdftoimage;

/**
 * The console launcher: runs the application in command line mode with the user's arguments.
 */
public class CALSALINToImageConsole {

    public static void main(String[] args) throws Exception {
        String[] clArgs = new String[args.length + 2];
        clArgs[0] = "starter";
        clArgs[1] = "cl";
        System.arraycopy(args, 0, clArgs, 2, args.length);
        CALSALINToImage.main(clArgs);
    }
}
